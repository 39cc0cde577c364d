/*
 * Shows one page per date key, each with the sum of that day's expense amounts and a list of the
 * expenses built by TripExpenseAdapter. The constructor sorts the caller's dates list in place,
 * and every page lookup goes through that sorted list into expensesByDate. Page count comes from
 * the map while pages are indexed by the list, so both must hold the same keys in the same number.
 */
package app.trip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.model.Expense;
import app.model.TripMember;
import app.export.ExportUtils;

import com.dev.tripexpensemanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

public class TripExpensesPagerAdapter extends PagerAdapter {

    public ArrayList<String> dates;
    /**
     * Maps each date key to its expenses; getCount uses this map's size.
     */
    public TreeMap<String, ArrayList<Expense>> expensesByDate;
    public Context context;
    public ArrayList<TripMember> members;
    public String currencySymbol;
    public int tripId, themeColor;

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    public TripExpensesPagerAdapter(Context context, TreeMap<String, ArrayList<Expense>> expensesByDate, ArrayList<String> dates, ArrayList<TripMember> members, String currencySymbol, int tripId, int themeColor) {
        this.context = context;
        this.expensesByDate = expensesByDate;
        this.dates = dates;
        // This sorts the caller's list in place: date pages by the date they stand for, other pages
        // in string order.
        Collections.sort(dates, (first, second) -> sortKey(first).compareTo(sortKey(second)));
        this.members = members;
        this.currencySymbol = currencySymbol;
        this.tripId = tripId;
        this.themeColor = themeColor;
    }

    /** A date page's key ("dd MMM yyyy") sorts as the "yyyy-MM-dd" it stands for. */
    private static String sortKey(String key) {
        // Example: a key of two digits, a space, three letters, a space and four digits is
        // converted by ExportUtils.toStorageDate so it sorts by year, month and day; any other key
        // sorts by its own text.
        return key.matches("\\d{2} \\w{3} \\d{4}") ? ExportUtils.toStorageDate(key) : key;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater
                .inflate(
                        R.layout.activity_trip_expenses_list_pager_adapter_list_items,
                        container, false);
        TextView textViewExpense = layout.findViewById(R.id.textViewAmountExpense);

        // Each amount is parsed as a double, so a non-numeric amount throws NumberFormatException;
        // a key with no list gives a total of 0.
        double totalAmount = 0;
        ArrayList<Expense> expenses = expensesByDate.get(dates.get(position));
        if (expenses != null) {
            for (Expense expense : expenses) {
                totalAmount += Double.parseDouble(expense.amount);
            }
        }
        textViewExpense.setText(currencySymbol.concat(ExportUtils.formatAmount(totalAmount)));

        ListView listView = layout.findViewById(R.id.listView1);
        // The same list, possibly null, is handed to the row adapter for this page.
        listView.setAdapter(new TripExpenseAdapter(context, expensesByDate.get(dates.get(position)), members, currencySymbol, tripId, themeColor));
        // The list view is tagged with its date key so it can be matched to its page's date.
        listView.setTag(dates.get(position));
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's root view must be a LinearLayout, or this cast throws ClassCastException.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return expensesByDate.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String pageTitle;
        ArrayList<Expense> expenses = expensesByDate.get(dates.get(position));
        if (expenses == null) {
            // The title is the date key followed by the expense count in brackets, for example a
            // key K with three expenses gives "K (3)", and a key with no list gives "K (0)".
            pageTitle = dates.get(position).concat(" (0)");
        } else {
            pageTitle = dates.get(position).concat(" (").concat(String.valueOf(expenses.size())).concat(")");
        }
        return pageTitle;
    }
}
