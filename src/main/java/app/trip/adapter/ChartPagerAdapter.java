/*
 * Feeds a ViewPager with chart fragments that the caller supplies, giving each one the same
 * labels, values and total expense in its arguments, and titles the first two pages as the pie and
 * bar charts. Because getItemPosition returns POSITION_NONE for every page, each
 * notifyDataSetChanged makes the pager drop and rebuild its pages. destroyItem removes pages whose
 * position is past the end of a shortened fragments list.
 */
package app.trip.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.dev.tripexpensemanager.R;

import java.util.ArrayList;
import java.util.List;

public class ChartPagerAdapter extends FragmentStatePagerAdapter {
    public List<Fragment> fragments;
    public ArrayList<String> titles;
    public Context context;
    public String totalExpense;
    public ArrayList<Float> values;

    public ChartPagerAdapter(Context context, FragmentManager fragmentManager, List<Fragment> fragments,
                             ArrayList<String> titles, ArrayList<Float> values, String totalExpense) {
        // Only the fragment on the current page is resumed; the other pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.context = context;
        this.titles = titles;
        this.values = values;
        this.totalExpense = totalExpense;
    }

    @Override
    public int getCount() {
        // The page count follows the fragments list, so changing that list and then notifying the
        // pager changes the pages.
        return this.fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns POSITION_NONE for every object, whatever it is.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Positions at or past the fragment count are removed here; the others go to the base
        // class, which removes the fragment too. The object must be a Fragment.
        if (position >= this.getCount()) {
            // The cast assumes every page object is a Fragment; a fragment with no manager is not
            // removed here.
            FragmentManager manager = ((Fragment) object).getFragmentManager();
            if (manager != null) {
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove((Fragment) object);
                trans.commit();
            }
        } else {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Hands the fragment at this position the labels, values and total it draws.
     */
    @Override
    public Fragment getItem(int position) {
        // The same fragment instance is returned on every call, and its arguments are replaced by
        // a new bundle each time.
        Fragment fragment = fragments.get(position);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("TEXT", titles);
        bundle.putSerializable("VALUES", values);
        bundle.putString("TOTAL_EXPENSE", totalExpense);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position past 1 gets an empty title.
        switch (position) {
            case 0:
                return context.getString(R.string.strPieChart);

            case 1:
                return context.getString(R.string.barChart);
        }
        return "";
    }
}
