package app.trip.adapter;

import android.content.Context;
import android.view.ViewGroup;

import b.n.d.a_2;
import b.n.d.c0;
import b.n.d.j0;
import b.n.d.l0;

import com.dev.tripexpensemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a fixed list of chart fragments; the page count is the size of that list.
 */
public class ChartPagerAdapter extends j0 {
    public List<b.n.d.m> fragments;
    public ArrayList<String> titles;
    public Context context;
    public String label;
    public ArrayList<Float> values;

    public ChartPagerAdapter(Context context, c0 fragmentManager, List<b.n.d.m> fragments,
                             ArrayList<String> titles, ArrayList<Float> values, String label) {
        super(fragmentManager, 1);
        this.fragments = fragments;
        this.context = context;
        this.titles = titles;
        this.values = values;
        this.label = label;
    }

    @Override
    public int c() {
        return this.fragments.size();
    }

    @Override
    public int d(Object object) {
        // Returns -2 for every object, whatever it is.
        return -2;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // Only positions at or past the fragment count are handled here. The object is cast to
        // b.n.d.m, so it must be one.
        if (position >= this.c()) {
            c0 manager = ((b.n.d.m) object).y_2;
            if (manager != null) {
                l0 trans = new a_2(manager);
                trans.e((b.n.d.m) object);
                trans.c();
            }
        }
    }

    @Override
    public CharSequence e(int position) {
        // Only pages 0 and 1 have titles; any other position gets an empty string.
        switch (position) {
            case 0:
                return context.getString(R.string.strPieChart);

            case 1:
                return context.getString(R.string.barChart);
        }
        return "";
    }
}
