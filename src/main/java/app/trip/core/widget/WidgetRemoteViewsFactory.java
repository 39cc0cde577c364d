/*
 * Supplies a collection widget's list rows from the local trip database. The factory takes its
 * widget id from the service intent. On each onDataSetChanged it reads that widget's chosen trip
 * id from preferences, then loads the trip's currency symbol, members and expenses. For every
 * expense it resolves the category, the payer's name and the names of those who share it, then
 * swaps the finished list in. getCount and getViewAt read only that list, building one row per
 * expense.
 */
package app.trip.core.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import app.model.Expense;
import app.model.TripMember;

import com.dev.tripexpensemanager.R;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Rows of the large widget's expense list: one row per expense of the trip chosen for the widget.
 * Each row's fill-in intent carries TRIP_ID and EXPENSE_DATA (the Expense as JSON), which
 * ActionReceiver passes on to TripExpensesEditActivity.
 */
public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    public Context context;
    /**
     * Stays INVALID_APPWIDGET_ID when the intent carries no id, and the preference key is then
     * built from that value.
     */
    public int widgetId;
    /**
     * Set on each reload and written into every row's fill-in intent.
     */
    public int tripId;
    /**
     * Put in front of every amount shown; stays empty until the first reload.
     */
    public String currencySymbol = "";
    /**
     * Never filled in place: a reload builds a separate list and assigns it here at the end.
     */
    public ArrayList<Expense> expenses = new ArrayList<>();

    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * Nothing to prepare here; all loading is done in onDataSetChanged.
     */
    @Override
    public void onCreate() {
    }

    /**
     * Reloads the trip chosen for the widget and its expenses, as the expense list screen loads them.
     */
    @Override
    public void onDataSetChanged() {
        // Same key and default as MyWidgetProviderLarge, so the list shows the trip the widget shows.
        tripId = ExportUtils.getIntPreference(context, widgetId + "pref_widget_trip_id", 1);
        // Rows are gathered here and become visible only on the assignment at the end. If a query
        // throws partway, the rows finished before it are still published.
        ArrayList<Expense> loaded = new ArrayList<>();
        TripDatabaseHelper database = new TripDatabaseHelper(context);
        try {
            currencySymbol = database.getTripCurrencySymbol(tripId);
            ArrayList<TripMember> persons = new ArrayList<>();
            // Members are read once, up front, so each expense's shared-by ids can be turned into
            // names without a query per id.
            Cursor cursor = database.queryPersonsByTrip(tripId);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // A missing column makes getColumnIndex return -1 and the getter throw,
                        // which the outer catch turns into an early end of the load.
                        int personId = cursor.getInt(cursor.getColumnIndex("Person_Column_Id"));
                        String personName = cursor.getString(cursor.getColumnIndex("Person_Name"));
                        int isAdmin = cursor.getInt(cursor.getColumnIndex("Person_Is_Admin"));
                        String amountDeposited = cursor.getString(cursor.getColumnIndex("Person_Total_Amount_Deposited"));
                        persons.add(new TripMember(personId, personName, amountDeposited, isAdmin));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            Cursor curExpense = database.queryExpensesByTrip(tripId);
            if (curExpense != null) {
                if (curExpense.moveToFirst()) {
                    do {
                        int expenseId = curExpense.getInt(curExpense.getColumnIndex("Expense_Column_Id"));
                        String amount = curExpense.getString(curExpense.getColumnIndex("Expense_Amount"));
                        String description = curExpense.getString(curExpense.getColumnIndex("Expense_Description"));
                        // The stored date is converted here, so the Expense sent as EXPENSE_DATA
                        // carries the display form.
                        String date = ExportUtils.toDisplayDate(curExpense.getString(curExpense.getColumnIndex("Expense_Date")));
                        String sharedBy = curExpense.getString(curExpense.getColumnIndex("Expense_Share_By_Person_Id"));
                        String expenseBy = curExpense.getString(curExpense.getColumnIndex("Expense_By_Person_Id"));
                        int categoryId = curExpense.getInt(curExpense.getColumnIndex("Expense_Category_Id"));

                        String categoryName = "";
                        String categoryIcon = "";
                        // If there is no matching category, the name and icon stay empty strings.
                        Cursor catCursor = database.queryCategoryById(categoryId);
                        if (catCursor != null) {
                            if (catCursor.moveToFirst()) {
                                categoryName = catCursor.getString(catCursor.getColumnIndex("Category_Name"));
                                categoryIcon = catCursor.getString(catCursor.getColumnIndex("Category_Icon_Name"));
                            }
                            catCursor.close();
                        }

                        String expenseByName = "";
                        // When several rows match, the loop keeps the last one's name; when none
                        // match, the name stays empty.
                        Cursor expCursor = database.queryPersonById(expenseBy);
                        if (expCursor != null) {
                            if (expCursor.moveToFirst()) {
                                do {
                                    expenseByName = expCursor.getString(expCursor.getColumnIndex("Person_Name"));
                                } while (expCursor.moveToNext());
                            }
                            expCursor.close();
                        }

                        // The shared-by ids become the members' names, as on the expense list.
                        ArrayList<String> items = new ArrayList<>();
                        // Splits on commas with any surrounding spaces, so "3, 5" gives 3 and 5.
                        // Each id takes the first member with that id, and unknown ids are
                        // dropped. An empty or non-numeric id throws NumberFormatException, but
                        // only once there is a member to compare it with.
                        for (String e : sharedBy.split("\\s*,\\s*")) {
                            for (TripMember p : persons) {
                                if (p.memberId == Integer.parseInt(e)) {
                                    items.add(p.name);
                                    break;
                                }
                            }
                        }
                        // Names are joined with a bare comma and no space.
                        String sharedByName = TextUtils.join(",", items);
                        loaded.add(new Expense(expenseId, amount, description, date, sharedBy, sharedByName, categoryId, categoryName, categoryIcon, expenseBy, expenseByName));
                    } while (curExpense.moveToNext());
                }
                curExpense.close();
            }
        } catch (Exception e) {
            // The failure is only logged; the list is still replaced by the rows built so far.
            e.printStackTrace();
        }
        expenses = loaded;
    }

    @Override
    public void onDestroy() {
        // Empties whichever list the last reload produced.
        expenses.clear();
    }

    @Override
    public int getCount() {
        return expenses.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        // An out-of-range position gets the bare layout instead of an IndexOutOfBoundsException.
        if (position < 0 || position >= expenses.size()) {
            return row;
        }
        Expense expense = expenses.get(position);
        row.setTextViewText(R.id.textViewWidgetDescription, expense.description);
        String amountText = expense.amount;
        try {
            // An amount that Double.parseDouble rejects, such as "1,200.50" with a thousands
            // separator, or a null one is shown as stored; the exception is only logged.
            amountText = ExportUtils.formatAmount(Double.parseDouble(expense.amount));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The symbol and amount are joined with no space between them.
        row.setTextViewText(R.id.textViewWidgetAmount, currencySymbol + amountText);
        row.setTextViewText(R.id.textViewWidgetDate, expense.date);
        row.setTextViewText(R.id.textViewWidgetCategory, expense.categoryName);
        row.setTextViewText(R.id.textViewWidgetPaidBy, expense.payerName);

        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("TRIP_ID", tripId);
        // The whole Expense is sent, including its display date and the resolved names.
        fillInIntent.putExtra("EXPENSE_DATA", new Gson().toJson(expense));
        // On a click, the fill-in intent is merged into the pending-intent template set on the
        // list; the click target is the row layout.
        row.setOnClickFillInIntent(R.id.layWidgetRow, fillInIntent);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single widget_list_item layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move whenever an expense is added or removed.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Kept false because ids come from positions.
        return false;
    }
}
