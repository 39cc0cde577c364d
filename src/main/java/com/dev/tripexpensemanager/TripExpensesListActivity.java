/*
 * Shows one trip's expenses, read from the trip database, either as a flat card list or as a
 * tabbed pager grouped by payer, category or date, with deposit, expense and balance totals
 * underneath. Each onResume starts LoadExpensesTask, which reads members and expenses off the main
 * thread. On the main thread it then swaps them into the persons and expenses fields, refreshes
 * expenseAdapter and the totals, and regroups through showExpensesGrouped. Those two lists are the
 * state shared by the task, the adapter, the grouping and the delete path. Additions and edits
 * happen in other activities and show up through the reload on resume, while a deletion removes
 * the entry here directly.
 */
package com.dev.tripexpensemanager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.PopupMenu;

import app.BannerAdListener;
import app.export.DateFormats;
import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import app.model.Expense;
import app.model.TripMember;
import app.trip.adapter.TripExpensesPagerAdapter;
import com.google.gson.Gson;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class TripExpensesListActivity extends AppCompatActivity implements DateFormats {
    /**
     * Theme colour from preferences, falling back to colorPrimary; it paints the tab strip, the
     * details dialog header and icon, and the selected spinner entry, and it is handed to the
     * pager adapter.
     */
    public int themeColor;
    /**
     * Set from the TRIP_ID extra in onCreate; it stays 0 when the activity starts with no extras.
     * Every query, the currency lookup and the intents to the add and edit screens use it.
     */
    public int tripId;
    public String currencySymbol;
    /**
     * Created in onCreateOptionsMenu, so it is null until the menu exists; onResume and
     * onPostExecute check for that before regrouping.
     */
    public Spinner expenseSpinner;
    public ListView listView;
    public LinearLayout listLayout, bottomLayout, viewPagerLayout;
    public ProgressBar progressBar;
    public TextView noExpensesText;
    /**
     * Replaced wholesale by each LoadExpensesTask result and shrunk in place by deleteExpenseAt.
     * Row positions in the adapter, the popup menu and the dialogs are indexes into it, valid only
     * against the list as it was when the row was drawn.
     */
    public ArrayList<Expense> expenses = new ArrayList<>();
    /**
     * Trip members from the last load; its size decides when a shared-by value is shown as All.
     */
    public ArrayList<TripMember> persons = new ArrayList<>();
    public TripDatabaseHelper database;
    public ViewPager viewPager;
    public View bottomView;


    /**
     * Builds the prompt as HTML so the expense description and the amount, prefixed with the
     * currency symbol, appear in bold between the localized strings. Only Yes acts, calling
     * deleteExpenseAt with the same position; No just closes the dialog. The method is static but
     * works on one activity instance, reading that instance's expenses and currency.
     */
    public static void confirmDelete(TripExpensesListActivity context, int position){
        Spanned msg = Html.fromHtml(
                        context.getString(R.string.strAreYouSureYouWantToDelete)
                        .concat(" <b>")
                        .concat(context.expenses.get(position).description)
                        .concat("</b> ")
                        .concat(context.getString(R.string.strOf))
                        .concat(" <b>")
                        .concat(context.currencySymbol)
                        .concat(ExportUtils.formatAmount(Double.parseDouble(context.expenses.get(position).amount)))
                        .concat("</b> ")
                        .concat(context.getString(R.string.strFromExpenseList))
        );
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.strDelete));
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.yes, (dialogInterface, which) -> context.deleteExpenseAt(position, dialogInterface, which));
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    /**
     * Reloads members, expenses and their totals for tripId. The database work happens in
     * doInBackground, while onPreExecute and onPostExecute run on the main thread, the first
     * showing the progress bar and the second publishing the results. The String parameter and
     * result carry nothing.
     */
    public class LoadExpensesTask extends AsyncTask<String, Integer, String> {

        /**
         * Running sums of members' deposits and of expense amounts; both are reset at the start of
         * each run and read in onPostExecute for the summary bar.
         */
        public double totalExpenses = 0, totalDeposited = 0;
        // Read off the main thread into lists of the task's own; onPostExecute puts them in the
        // activity's fields, which the adapter reads, right before it is notified.
        public ArrayList<TripMember> loadedPersons = new ArrayList<>();
        public ArrayList<Expense> loadedExpenses = new ArrayList<>();

        @Override
        public String doInBackground(String... params) {
            // Any exception, such as an amount or shared id that is not a number, ends the read
            // early; the lists keep what was added so far and onPostExecute still publishes them.
            try{
                loadedPersons = new ArrayList<>();
                totalDeposited = 0;
                totalExpenses = 0;
                Cursor cursor = database.queryPersonsByTrip(tripId);
                if(cursor != null){
                    if(cursor.moveToFirst()){
                        do{
                            int personId = cursor.getInt(cursor.getColumnIndex("Person_Column_Id"));
                            String personName = cursor.getString(cursor.getColumnIndex("Person_Name"));
                            int isAdmin = cursor.getInt(cursor.getColumnIndex("Person_Is_Admin"));
                            String amountDeposited = cursor.getString(cursor.getColumnIndex("Person_Total_Amount_Deposited"));
                            // Deposits are stored as text and parsed per row; e.g. rows of 200 and
                            // 300 give totalDeposited 500.
                            totalDeposited += Double.parseDouble(amountDeposited);
                            loadedPersons.add(new TripMember(personId, personName,amountDeposited,isAdmin));
                        }while(cursor.moveToNext());
                    }
                    cursor.close();
                }

                loadedExpenses = new ArrayList<>();
                Cursor curExpense = database.queryExpensesByTrip(tripId);

                //Sort Expenses
                if (ExportUtils.getIntPreference(TripExpensesListActivity.this, "pref_expenses_sort_by", 0) == 1) {
                    curExpense.close();
                    curExpense = database.queryExpensesByTrip(tripId);
                } else if (ExportUtils.getIntPreference(TripExpensesListActivity.this,
                        "pref_expenses_sort_by", 0) == 2) {//HIGH TO LOW
                    curExpense.close();
                    curExpense = database.queryExpensesByTripSortedByAmount(tripId);
                } else if (ExportUtils.getIntPreference(TripExpensesListActivity.this,
                        "pref_expenses_sort_by", 0) == 3) {//LOW TO HIGH
                    curExpense.close();
                    curExpense = database.queryExpensesByTripSortedByAmount(tripId);
                }

                if(curExpense != null){
                    if(curExpense.moveToFirst()){
                        do{
                            int expenseId = curExpense.getInt(curExpense.getColumnIndex("Expense_Column_Id"));
                            String amount = curExpense.getString(curExpense.getColumnIndex("Expense_Amount"));
                            String description = curExpense.getString(curExpense.getColumnIndex("Expense_Description"));
                            String date = ExportUtils.toDisplayDate(curExpense.getString(curExpense.getColumnIndex("Expense_Date")));
                            String sharedBy = curExpense.getString(curExpense.getColumnIndex("Expense_Share_By_Person_Id"));
                            String expenseBy = curExpense.getString(curExpense.getColumnIndex("Expense_By_Person_Id"));
                            int categoryId = curExpense.getInt(curExpense.getColumnIndex("Expense_Category_Id"));

                            String categoryName = "";
                            String categoryIcon = "";
                            // Category and payer are each looked up with a query of their own per
                            // expense row; a missing row leaves the empty name and icon in place.
                            Cursor catCursor = database.queryCategoryById(categoryId);
                            if(catCursor != null){
                                if(catCursor.moveToFirst()){
                                    categoryName = catCursor.getString(catCursor.getColumnIndex("Category_Name"));
                                    categoryIcon = catCursor.getString(catCursor.getColumnIndex("Category_Icon_Name"));
                                }
                                catCursor.close();
                            }

                            String expenseByName = "";
                            // If the payer query returns several rows, the last one's name is
                            // kept.
                            Cursor payerCursor = database.queryPersonById(expenseBy);
                            if(payerCursor != null){
                                if(payerCursor.moveToFirst()){
                                    do{
                                        expenseByName = payerCursor.getString(payerCursor.getColumnIndex("Person_Name"));
                                    }while(payerCursor.moveToNext());
                                }
                                payerCursor.close();
                            }

                            // The shared-by column holds comma-separated member ids with any
                            // spacing around the commas; e.g. "2, 5,7" splits into 2, 5 and 7.
                            // Each id is matched against the members just read, ids with no member
                            // are skipped, and the names found are joined with commas, so with
                            // members 2 and 7 present but not 5 the result is those two names.
                            String[] sharedByIds = sharedBy.split("\\s*,\\s*") ;
                            ArrayList<String> names = new ArrayList<>();
                            for(String sharedById:sharedByIds){
                                for(TripMember member:loadedPersons){
                                    if(member.memberId == Integer.parseInt(sharedById)) {
                                        names.add(member.name);
                                        break;
                                    }
                                }
                            }
                            String sharedByName = TextUtils.join(",", names);
                            // Each expense's amount is added once to the total, however many share
                            // it; e.g. expenses of 120 and 30 give totalExpenses 150.
                            totalExpenses += Double.parseDouble(amount);
                            loadedExpenses.add(new Expense(expenseId, amount, description, date, sharedBy, sharedByName, categoryId, categoryName, categoryIcon, expenseBy, expenseByName));
                        } while(curExpense.moveToNext());
                    }
                    curExpense.close();
                }

                //Reverse List
                if (ExportUtils.getIntPreference(TripExpensesListActivity.this,
                        "pref_expenses_sort_by", 0) == 0) {//Date, newest first
                    // Reversing happens after the totals are summed, so it changes only the
                    // display order.
                    Collections.reverse(loadedExpenses);
                }else if (ExportUtils.getIntPreference(TripExpensesListActivity.this,
                        "pref_expenses_sort_by", 0) == 2) {//SORT BY High to Low
                    Collections.reverse(loadedExpenses);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // The lists are swapped in here on the main thread, right before the adapter is
                // set or notified, so the adapter never reads a list while it is still being
                // filled.
                persons = loadedPersons;
                expenses = loadedExpenses;
                // The sort menu handlers clear the adapter before reloading, which sends this
                // branch to setAdapter so the list is rebuilt from scratch; otherwise a notify
                // redraws the rows in place.
                if(listView.getAdapter() == null){
                    listView.setAdapter(expenseAdapter);
                }else{
                    expenseAdapter.notifyDataSetChanged();
                }
                TextView amountDeposited = findViewById(R.id.textViewAmountDeposited);
                TextView amountExpense = findViewById(R.id.textViewAmountExpense);
                TextView amountBalanceTag = findViewById(R.id.textViewAmountBalanceTag);
                TextView amountBalance = findViewById(R.id.textViewAmountBalance);
                // Balance is deposits minus expenses; e.g. 500 deposited and 650 spent gives -150,
                // coloured with colorDueOver, while zero or above uses colorDue.
                double balanceAmount = totalDeposited - totalExpenses;
                amountDeposited.setText(currencySymbol.concat(ExportUtils.formatAmount(totalDeposited)));
                amountExpense.setText(currencySymbol.concat(ExportUtils.formatAmount(totalExpenses)));
                amountBalance.setText(currencySymbol.concat(ExportUtils.formatAmount(balanceAmount)));
                if(balanceAmount < 0){
                    amountBalanceTag.setTextColor(ContextCompat.getColor(TripExpensesListActivity.this, R.color.colorDueOver));
                    amountBalance.setTextColor(ContextCompat.getColor(TripExpensesListActivity.this, R.color.colorDueOver));
                }else{
                    amountBalanceTag.setTextColor(ContextCompat.getColor(TripExpensesListActivity.this, R.color.colorDue));
                    amountBalance.setTextColor(ContextCompat.getColor(TripExpensesListActivity.this, R.color.colorDue));
                }
                progressBar.setVisibility(View.GONE);
                if (expenses.size() ==0) {
                    noExpensesText.setVisibility(View.VISIBLE);
                } else {
                    noExpensesText.setVisibility(View.GONE);
                }
                // Regroups so that the pager, when a grouping is selected, reflects the freshly
                // loaded lists.
                if (expenseSpinner != null) {
                    showExpensesGrouped(expenseSpinner.getSelectedItemPosition());
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The bar stays visible until onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws one card per entry of expenses, reading the field live so that swapping or shrinking
     * the list only needs a notify. getItem and getItemId return placeholders; callers work with
     * positions instead, which each row stores as tags on its menu button and card.
     */
    public BaseAdapter expenseAdapter = new BaseAdapter() {
        // Caches a row's child views so a recycled row skips the findViewById lookups.
        public class ExpenseViewHolder {
            public TextView description, amount, date, category, expenseBy, shareBy;
            public ImageView menuButton, circleIcon, categoryIcon;
            public CardView cardView;
        }
        @Override
        public int getCount() {
            return expenses.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExpenseViewHolder viewHolder;
            View rowView = convertView;
            // A null convertView means no row is available for reuse, so one is inflated and its
            // holder is stored as the tag. Otherwise the holder is read back from the tag, and
            // every field is overwritten below because a recycled row still shows its previous
            // expense.
            if (rowView == null) {
                viewHolder = new ExpenseViewHolder();
                rowView = LayoutInflater.from(TripExpensesListActivity.this)
                        .inflate(R.layout.activity_trip_expenses_list_list_items, parent, false);
                viewHolder.description = rowView.findViewById(R.id.textViewDescription);
                viewHolder.amount = rowView.findViewById(R.id.textViewAmount);
                viewHolder.date = rowView.findViewById(R.id.textViewDate);
                viewHolder.category = rowView.findViewById(R.id.textViewCategory);
                viewHolder.expenseBy = rowView.findViewById(R.id.textViewExpenseBy);
                viewHolder.shareBy = rowView.findViewById(R.id.textViewExpenseShareBy);
                viewHolder.menuButton = rowView.findViewById(R.id.imageViewMenu);
                viewHolder.circleIcon = rowView.findViewById(R.id.imageViewCircle);
                viewHolder.categoryIcon = rowView.findViewById(R.id.imageViewCatIcon);
                viewHolder.cardView = rowView.findViewById(R.id.cardView1);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ExpenseViewHolder) rowView.getTag();
            }
            viewHolder.menuButton.setColorFilter(ContextCompat.getColor(TripExpensesListActivity.this, R.color.textColorDark));
            viewHolder.description.setText(expenses.get(position).description);
            viewHolder.amount.setText(currencySymbol.concat(ExportUtils.formatAmount(Double.parseDouble(expenses.get(position).amount))));
            viewHolder.date.setText(expenses.get(position).date);
            viewHolder.category.setText(expenses.get(position).categoryName);
            viewHolder.expenseBy.setText(expenses.get(position).payerName);
            viewHolder.circleIcon.setColorFilter(ExportUtils.getCategoryColor(expenses.get(position).categoryIcon));
            viewHolder.categoryIcon.setImageResource(ExportUtils.getDrawableResId(TripExpensesListActivity.this, expenses.get(position).categoryIcon));
            viewHolder.categoryIcon.setColorFilter(ContextCompat.getColor(TripExpensesListActivity.this, R.color.colorWhite));

            // Shows All when the expense is split among at least as many ids as there are trip
            // members, otherwise the expense's sharedBy field; e.g. with 4 members, ids 1,2 show
            // the field while 1,2,3,4 show All.
            String allPersons = getString(R.string.strAll);
            String[] sharedByIds = expenses.get(position).sharedBy.split("\\s*,\\s*");
            List<String> sharedByPersons = Arrays.asList(sharedByIds);
            if(sharedByPersons.size() < persons.size()){
                allPersons = expenses.get(position).sharedBy;
            }
            viewHolder.shareBy.setText(allPersons);

            // The position goes on the button because showItemMenu, used as a method reference,
            // has only the clicked view to go on.
            viewHolder.menuButton.setTag(position);
            //Popup menu when the menu icon is clicked
            viewHolder.menuButton.setOnClickListener(this::showItemMenu);

            /*Show Expense Details Dialog*/
            viewHolder.cardView.setTag(position);
            // The lambda passes the position and the card's tag holds the same value;
            // showDetailsDialog reads the tag for most fields.
            viewHolder.cardView.setOnClickListener(view -> showDetailsDialog(position, view));
            return rowView;
        }

        // Opens the edit/delete popup for the row whose position is in the button's tag; the
        // choice is handled by onItemMenuSelected.
        public void showItemMenu(View view){
            final int position = (int) view.getTag();
            PopupMenu menu = new PopupMenu(TripExpensesListActivity.this, view);
            menu.inflate(R.menu.menu_edit_delete);
            menu.setOnMenuItemClickListener(item -> onItemMenuSelected(position, item));
            menu.show();
        }


        // Builds a full-width dialog with the expense's category icon, description, date, payer,
        // amount and sharers, coloured with themeColor. Edit sends the expense as Gson JSON plus
        // TRIP_ID to the edit screen, and Delete opens the confirmation. Both close this dialog,
        // while the confirmation stays open because it is a dialog of its own.
        public void showDetailsDialog(final int position, final View view){
            final int pos = (int) view.getTag();
            final Dialog detailsDialog = new Dialog(TripExpensesListActivity.this);
            detailsDialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
            detailsDialog.setContentView(R.layout.dialog_expense_transaction_details);
            if(detailsDialog.getWindow() != null) {
                detailsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            LinearLayout layoutTop = detailsDialog.findViewById(R.id.layTop);
            layoutTop.setBackgroundColor(themeColor);

            ImageView catIcon = detailsDialog.findViewById(R.id.imageViewCategoryIcon);
            ImageView greyIcon = detailsDialog.findViewById(R.id.imageViewTransGrey);
            greyIcon.setColorFilter(themeColor);

            ImageView closeButton = detailsDialog.findViewById(R.id.imageViewCloseDialog);
            TextView expCategoryName = detailsDialog.findViewById(R.id.textViewCategoryName);
            TextView expDescription = detailsDialog.findViewById(R.id.textViewDescription);
            TextView expDate = detailsDialog.findViewById(R.id.textViewDate);
            TextView expExpenseBy = detailsDialog.findViewById(R.id.textViewExpenseBy);
            TextView expShareBy = detailsDialog.findViewById(R.id.textViewShareBy);
            TextView expAmount = detailsDialog.findViewById(R.id.textViewAmount);
            TextView editExpense = detailsDialog.findViewById(R.id.textViewEdit);
            TextView deleteExpense = detailsDialog.findViewById(R.id.textViewDelete);

            closeButton.setOnClickListener(view1 -> detailsDialog.dismiss());

            editExpense.setOnClickListener(view12 -> {
                Intent intent = new Intent(TripExpensesListActivity.this, TripExpensesEditActivity.class);
                // The edit screen gets the whole expense serialised as JSON, not just its id; this
                // list picks up the change through the reload when the activity resumes.
                intent.putExtra("EXPENSE_DATA", new Gson().toJson(expenses.get(pos)));
                intent.putExtra("TRIP_ID", tripId);
                startActivity(intent);
                detailsDialog.dismiss();
            });

            deleteExpense.setOnClickListener(view1 -> {
                confirmDelete(TripExpensesListActivity.this, pos);
                detailsDialog.dismiss();
            });

            //CAT Icon
            catIcon.setColorFilter(ExportUtils.getCategoryColor(expenses.get(pos).categoryIcon));
            catIcon.setImageResource(ExportUtils.getDrawableResId(TripExpensesListActivity.this, expenses.get(pos).categoryIcon));
            catIcon.setBackgroundColor(ContextCompat.getColor(TripExpensesListActivity.this, R.color.colorWhite));

            //Show Details
            expCategoryName.setText(expenses.get(pos).categoryName);
            expDescription.setText(expenses.get(pos).description);
            expDate.setText(expenses.get(pos).date);
            expExpenseBy.setText(expenses.get(pos).payerName);
            expAmount.setText(currencySymbol.concat(ExportUtils.formatAmount(Double.parseDouble(expenses.get(pos).amount))));

            // Same All rule as the list rows: fewer ids than trip members shows the sharedBy field
            // instead.
            String allPersons = getString(R.string.strAll);
            String[] sharedByIds = expenses.get(pos).sharedBy.split("\\s*,\\s*");
            List<String> sharedByPersons = Arrays.asList(sharedByIds);
            if(sharedByPersons.size() < persons.size()){
                allPersons = expenses.get(position).sharedBy;
            }
            expShareBy.setText(allPersons);
            detailsDialog.show();
        }

        // Edit follows the same path as the details dialog's edit button, and Delete goes through
        // confirmDelete. Every item, matched or not, returns true, marking the click as handled.
        public boolean onItemMenuSelected(int position, MenuItem item) {
            switch (item.getItemId()) {

                case R.id.actionEdit: {
                    //Edit Selected Expense
                    Intent intent = new Intent(TripExpensesListActivity.this, TripExpensesEditActivity.class);
                    intent.putExtra("EXPENSE_DATA", new Gson().toJson(expenses.get(position)));
                    intent.putExtra("TRIP_ID", tripId);
                    startActivity(intent);
                    return true;
                }

                case R.id.actionDelete: {
                    confirmDelete(TripExpensesListActivity.this, position);
                    return true;
                }
            }
            return true;
        }
    };


    /**
     * Deletes from the database, marks the trip's updated flag with 0, then removes the same
     * position from the in-memory list instead of reloading, and refreshes the large widget. Only
     * the flat list's adapter is notified; the grouped pager is rebuilt the next time
     * showExpensesGrouped runs. Removing the last expense closes the activity.
     */
    public void deleteExpenseAt(int position, DialogInterface dialogInterface, int which) {
        // The id has to be read before remove, which drops the entry it comes from.
        database.deleteExpense(expenses.get(position).expenseId);
        database.updateTripUpdatedFlag(tripId, 0);
        expenses.remove(position);
        expenseAdapter.notifyDataSetChanged();
        ExportUtils.updateLargeWidget(TripExpensesListActivity.this);
        if (expenses.size() == 0) {
            finish();
        }
    }

    /*Expense Add Button Click*/
    public void openAddExpense(View view) {

        // Looks up the trip's admins; when several rows come back, the last one wins. The add
        // screen gets the admin's name and id only when a row with a non-empty name and an id of 0
        // or more was found; otherwise it gets only TRIP_ID.
        int adminId = -1;
        String adminName = "";
        Cursor curAdmin = database.queryAdminsByTrip(tripId);
        if(curAdmin != null){
            if(curAdmin.moveToFirst()){
                do{
                    adminId = curAdmin.getInt(curAdmin.getColumnIndex("Person_Column_Id"));
                    adminName = curAdmin.getString(curAdmin.getColumnIndex("Person_Name"));
                }while(curAdmin.moveToNext());
            }
            curAdmin.close();
        }

        Intent intent = new Intent(TripExpensesListActivity.this, TripExpensesAddActivity.class);
        intent.putExtra("TRIP_ID", tripId);
        if(!adminName.equals("") && adminId > -1){
            intent.putExtra("PERSON_NAME", adminName);
            intent.putExtra("PERSON_ID", adminId);
        }
        startActivity(intent);
    }


    /**
     * Spinner position 0 shows the flat list. 1 groups by the payer's name, 2 by
     * category name and 3 by the displayed date string. Any other value builds an empty pager.
     */
    public final void showExpensesGrouped(int position) {
        // The flat list and the pager swap visibility; the bottom layout and its view are hidden
        // in every mode.
        if (position == 0) {
            listLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
            viewPagerLayout.setVisibility(View.GONE);
        } else {
            String categoryName;
            String payerName;
            String dateKey;
            // idList records each key in first-seen order, while itemMap holds the same keys
            // sorted, and both go to the pager adapter. E.g. payers B, A, B give idList B, A and
            // itemMap with A holding the second expense and B the first and third.
            ArrayList<String> idList = new ArrayList<>();
            ArrayList<Expense> itemList;
            // The map compares keys exactly, as idList does, so keys that differ only in case get
            // an entry each.
            TreeMap<String, ArrayList<Expense>> itemMap = new TreeMap<>();

            // Within each group, expenses keep their order in the expenses list, so the chosen
            // sort applies inside every tab.
            for (int i = 0; i < expenses.size(); i++) {
                //Group by the person who paid
                if (position == 1) {
                    payerName = expenses.get(i).payerName;
                    if (!idList.contains(payerName)) {
                        itemList = new ArrayList<>();
                        itemList.add(expenses.get(i));
                        idList.add(payerName);
                    } else {
                        itemList = itemMap.get(payerName);
                        if (itemList == null) {
                            itemList = new ArrayList<>();
                        }
                        itemList.add(expenses.get(i));
                    }
                    itemMap.put(payerName, itemList);
                }//Group by Category
                else if (position == 2) {
                    categoryName = expenses.get(i).categoryName;
                    if (!idList.contains(categoryName)) {
                        itemList = new ArrayList<>();
                        itemList.add(expenses.get(i));
                        idList.add(categoryName);
                    } else {
                        itemList = itemMap.get(categoryName);
                        if (itemList == null) {
                            itemList = new ArrayList<>();
                        }
                        itemList.add(expenses.get(i));
                    }
                    itemMap.put(categoryName, itemList);
                } else if (position == 3) {
                    //Group by Date
                    dateKey = expenses.get(i).date;
                    // Dates group by their display string, so two expenses share a tab only when
                    // their formatted dates are identical text.
                    if (!idList.contains(dateKey)) {
                        itemList = new ArrayList<>();
                        itemList.add(expenses.get(i));
                        idList.add(dateKey);
                    } else {
                        itemList = itemMap.get(dateKey);
                        if (itemList == null) {
                            itemList = new ArrayList<>();
                        }
                        itemList.add(expenses.get(i));
                    }
                    itemMap.put(dateKey, itemList);
                }
            }

            //The map keeps its keys in String order
            TripExpensesPagerAdapter adapter = new TripExpensesPagerAdapter(this, itemMap, idList, persons, currencySymbol, tripId, themeColor);
            // A new pager adapter is built on every call from the current lists; nothing carries
            // over from the previous grouping.
            viewPager.setAdapter(adapter);
            listLayout.setVisibility(View.GONE);
            viewPagerLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme numbers 0 to 24 each pick a style, and any other value leaves the manifest theme.
        // setTheme has to run before setContentView for the inflated views to take on the style.
        int appThemeNum = ExportUtils.getIntPreference(this, "pref_app_theme_color_number", 0);
        if (appThemeNum == 0) setTheme(R.style.AppThemeForAll);
        if (appThemeNum == 1) setTheme(R.style.AppThemeForAll1);
        if (appThemeNum == 2) setTheme(R.style.AppThemeForAll2);
        if (appThemeNum == 3) setTheme(R.style.AppThemeForAll3);
        if (appThemeNum == 4) setTheme(R.style.AppThemeForAll4);
        if (appThemeNum == 5) setTheme(R.style.AppThemeForAll5);
        if (appThemeNum == 6) setTheme(R.style.AppThemeForAll6);
        if (appThemeNum == 7) setTheme(R.style.AppThemeForAll7);
        if (appThemeNum == 8) setTheme(R.style.AppThemeForAll8);
        if (appThemeNum == 9) setTheme(R.style.AppThemeForAll9);
        if (appThemeNum == 10) setTheme(R.style.AppThemeForAll10);
        if (appThemeNum == 11) setTheme(R.style.AppThemeForAll11);
        if (appThemeNum == 12) setTheme(R.style.AppThemeForAll12);
        if (appThemeNum == 13) setTheme(R.style.AppThemeForAll13);
        if (appThemeNum == 14) setTheme(R.style.AppThemeForAll14);
        if (appThemeNum == 15) setTheme(R.style.AppThemeForAll15);
        if (appThemeNum == 16) setTheme(R.style.AppThemeForAll16);
        if (appThemeNum == 17) setTheme(R.style.AppThemeForAll17);
        if (appThemeNum == 18) setTheme(R.style.AppThemeForAll18);
        if (appThemeNum == 19) setTheme(R.style.AppThemeForAll19);
        if (appThemeNum == 20) setTheme(R.style.AppThemeForAll20);
        if (appThemeNum == 21) setTheme(R.style.AppThemeForAll21);
        if (appThemeNum == 22) setTheme(R.style.AppThemeForAll22);
        if (appThemeNum == 23) setTheme(R.style.AppThemeForAll23);
        if (appThemeNum == 24) setTheme(R.style.AppThemeForAll24);

        setContentView(R.layout.activity_trip_expenses_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.strExpenseDetails));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tripId = extras.getInt("TRIP_ID");
        }
        database = new TripDatabaseHelper(TripExpensesListActivity.this);
        // Read once per creation and prefixed to every amount shown, in the rows, the dialogs and
        // the totals.
        currencySymbol = database.getTripCurrencySymbol(tripId);
        listView = findViewById(R.id.listViewTripExpenseList);
        listLayout = findViewById(R.id.layListView);
        progressBar = findViewById(R.id.progressBar1);
        noExpensesText = findViewById(R.id.textViewNoExpensesFound);
        viewPager = findViewById(R.id.viewPager);
        viewPagerLayout = findViewById(R.id.layViewPager);
        bottomLayout = findViewById(R.id.layBottom);
        bottomView = findViewById(R.id.viewBottom);

        FloatingActionButton addTransactionButton = findViewById(R.id.fabAddNewTransaction);
        addTransactionButton.setOnClickListener(this::openAddExpense);

        themeColor = ExportUtils.getIntPreference(this, "pref_app_theme_color", ContextCompat.getColor(TripExpensesListActivity.this, R.color.colorPrimary));
        int backColor = ContextCompat.getColor(TripExpensesListActivity.this, R.color.colorBackground);
        // The background colour is read directly from the sharedpreferences file, defaulting to
        // colorBackground.
        SharedPreferences sharedPreferences = getSharedPreferences("sharedpreferences", 0);
        int backgroundColor = sharedPreferences.getInt("pref_app_theme_color_background", backColor);
        LinearLayout layMain = findViewById(R.id.layMain);
        layMain.setBackgroundColor(backgroundColor);
        PagerTabStrip pagerTabStrip = findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setBackgroundColor(themeColor);

        // Ads are requested only when a network is available and the purchase preference is still
        // at its default; BannerAdListener is given the activity and the ad view.
        if(ExportUtils.isNetworkAvailable(this)
                && getSharedPreferences("sharedpreferences", 0).getString("pref_pro_app_purchased", "").equals("")){
            //Load the Ads
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest adRequest = adRequestBuilder.build();
            AdView adView = findViewById(R.id.adView);
            adView.loadAd(adRequest);
            adView.setAdListener(new BannerAdListener(TripExpensesListActivity.this, adView));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_expenses_list, menu);
        MenuItem sItem = menu.findItem(R.id.spExpenseDetails);
        // The spinner is the action view of a menu item, so it exists only after this method runs;
        // until then expenseSpinner stays null.
        expenseSpinner = (Spinner) sItem.getActionView();

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.arrMenuExpenses,
                R.layout.activity_trip_expenses_list_spinner_list_items);

        adapter.setDropDownViewResource(R.layout.activity_trip_expenses_list_spinner_list_items);
        expenseSpinner.setAdapter(adapter);
        expenseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A selection made in code before the spinner is laid out comes with no view.
                if (view != null) {
                ((TextView)view).setTextColor(ContextCompat.getColor(TripExpensesListActivity.this, R.color.colorWhite));
                view.setBackgroundColor(themeColor);
                }

                // Each selection regroups immediately from whatever lists are currently loaded.
                showExpensesGrouped(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Sets the flat list as the starting choice whenever the menu is built.
        expenseSpinner.setSelection(0);//Setting Spinner Item

        menu.findItem(R.id.actionSort).setVisible(true);
        MenuItem sortDateNewestFirst = menu.findItem(R.id.sortActionDateNF);
        MenuItem sortDateOldestFirst = menu.findItem(R.id.sortActionDateOF);
        MenuItem sortAmountHigherFirst = menu.findItem(R.id.sortActionAmountHF);
        MenuItem sortAmountLowerFirst = menu.findItem(R.id.sortActionAmountLF);
        // Checks the sort item matching the saved mode, 0 to 3; the same numbers decide the query
        // and the reversal in LoadExpensesTask.
        if(ExportUtils.getIntPreference(this, "pref_expenses_sort_by", 0) == 0){
            sortDateNewestFirst.setChecked(true);
        }else{
            SharedPreferences sharedPreferences = getSharedPreferences("sharedpreferences", 0);
            int sortMode = sharedPreferences.getInt("pref_expenses_sort_by", 0);
            if (sortMode == 1){
                sortDateOldestFirst.setChecked(true);
            }else if (sortMode == 2){
                sortAmountHigherFirst.setChecked(true);
            }else if (sortMode == 3){
                sortAmountLowerFirst.setChecked(true);
            }
        }

        // Each sort item saves its mode, checks itself, clears the list adapter so that
        // onPostExecute attaches it again, and calls onResume to start a new load. Returning false
        // leaves the click to the menu's usual handling as well, which reaches
        // onOptionsItemSelected.
        sortDateNewestFirst.setOnMenuItemClickListener((menuItem) -> {
            ExportUtils.saveIntPreference(TripExpensesListActivity.this, "pref_expenses_sort_by", 0);
            sortDateNewestFirst.setChecked(true);
            listView.setAdapter(null);
            onResume();
            return false;
        });
        sortDateOldestFirst.setOnMenuItemClickListener((menuItem) -> {
            ExportUtils.saveIntPreference(TripExpensesListActivity.this, "pref_expenses_sort_by", 1);
            sortDateOldestFirst.setChecked(true);
            listView.setAdapter(null);
            onResume();
            return false;
        });
        sortAmountHigherFirst.setOnMenuItemClickListener((menuItem) -> {
            ExportUtils.saveIntPreference(TripExpensesListActivity.this, "pref_expenses_sort_by", 2);
            sortAmountHigherFirst.setChecked(true);
            listView.setAdapter(null);
            onResume();
            return false;
        });
        sortAmountLowerFirst.setOnMenuItemClickListener((menuItem) -> {
            ExportUtils.saveIntPreference(TripExpensesListActivity.this, "pref_expenses_sort_by", 3);
            sortAmountLowerFirst.setChecked(true);
            listView.setAdapter(null);
            onResume();
            return false;
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Executes the AsyncTask
        new TripExpensesListActivity.LoadExpensesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // This regroups from the lists already held, before the new load ends; onPostExecute
        // regroups again with the fresh data.
        if (expenseSpinner != null) showExpensesGrouped(expenseSpinner.getSelectedItemPosition());
    }
}
