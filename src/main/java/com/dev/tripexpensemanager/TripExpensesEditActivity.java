/*
 * Lets the user change or delete one saved expense of a trip. onCreate decodes the expense passed
 * as JSON in the launching intent and loads the trip's members from the database. It then fills
 * the description, category, date, shared-by label and one paid-by row from that expense, and
 * routes taps on the selectable areas to onClick. The shared-by choice is held in personNames and
 * edited through a checkbox dialog, while the paid-by row is tracked in four parallel lists that
 * addPaidByRow fills and selectPersonForRow updates. Saving validates the inputs, turns names into
 * member ids and updates the expense row by its id; deleting goes through a confirmation dialog,
 * and both paths reset the trip's updated flag, refresh the widget and finish.
 */
package com.dev.tripexpensemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.model.TripMember;
import app.model.Expense;
import app.export.DateFormats;
import app.export.DecimalDigitsInputFilter;
import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import app.BannerAdListener;
import app.InterstitialAdListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.google.gson.Gson;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnDateSetListener so the date picker reports back through onDateSet, and
 * OnClickListener so a single onClick switch serves the category, date, save, shared-by and
 * add-person views registered in onCreate.
 */
public class TripExpensesEditActivity extends AppCompatActivity implements DateFormats, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Container of the inflated paid-by rows; the position of each child matches the index of its
     * entries in the four paidBy lists below.
     */
    public LinearLayout paidByListLayout;
    public TextView descriptionErrorView, categoryErrorView, sharedByErrorView;
    public AutoCompleteTextView descriptionEdit;
    public TextView categoryView, dateView, sharedByView;
    public Button saveButton;
    public TripDatabaseHelper dbHelper;
    /**
     * -1 means no category chosen and fails save validation. onCreate overwrites it from the
     * expense, and onActivityResult sets it from the category picker, falling back to -1 if the
     * result carries no id.
     */
    public int categoryId=-1, tripId;
    /**
     * Names the expense is shared by. It first collects every member name from the cursor, then
     * onCreate replaces it with the names split from the stored expense, and the shared-by dialog
     * replaces it again on OK.
     */
    public List<String> personNames = new ArrayList<>();
    /**
     * Trip members in cursor order; a list position in either dialog adapter is an index into this
     * list.
     */
    public ArrayList<TripMember> persons = new ArrayList<>();
    /**
     * Decoded from the "EXPENSE_DATA" extra; onCreate and addPaidByRow read its fields directly,
     * so the launching intent has to carry it.
     */
    public Expense expenseData;
    public InterstitialAd interstitialAd;
    /**
     * Set in onCreate from preferences; used for the save button and for the button texts of the
     * shared-by dialog.
     */
    public int themeColor;
    /**
     * Working copy of the checked names while the shared-by dialog is open. It is copied from
     * personNames on open and copied back only on OK, so Cancel leaves personNames as it was.
     */
    public ArrayList<String> selectedNames = new ArrayList<>();

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored theme index has to be applied before setContentView so the layout inflates
        // with that theme; an index outside 0 to 24 matches none of the checks below and keeps the
        // default theme.
        int currentAppTheme = ExportUtils.getIntPreference(this, "pref_app_theme_color_number", 0);
        if(currentAppTheme == 0) setTheme(R.style.AppThemeForAll);if(currentAppTheme == 1) setTheme(R.style.AppThemeForAll1);if(currentAppTheme == 2) setTheme(R.style.AppThemeForAll2);if(currentAppTheme == 3) setTheme(R.style.AppThemeForAll3);if(currentAppTheme == 4) setTheme(R.style.AppThemeForAll4);if(currentAppTheme == 5) setTheme(R.style.AppThemeForAll5);if(currentAppTheme == 6) setTheme(R.style.AppThemeForAll6);if(currentAppTheme == 7) setTheme(R.style.AppThemeForAll7);if(currentAppTheme == 8) setTheme(R.style.AppThemeForAll8);if(currentAppTheme == 9) setTheme(R.style.AppThemeForAll9);if(currentAppTheme == 10) setTheme(R.style.AppThemeForAll10);if(currentAppTheme == 11) setTheme(R.style.AppThemeForAll11);if(currentAppTheme == 12) setTheme(R.style.AppThemeForAll12);if(currentAppTheme == 13) setTheme(R.style.AppThemeForAll13);if(currentAppTheme == 14) setTheme(R.style.AppThemeForAll14);if(currentAppTheme == 15) setTheme(R.style.AppThemeForAll15);if(currentAppTheme == 16) setTheme(R.style.AppThemeForAll16);if(currentAppTheme == 17) setTheme(R.style.AppThemeForAll17);if(currentAppTheme == 18) setTheme(R.style.AppThemeForAll18);if(currentAppTheme == 19) setTheme(R.style.AppThemeForAll19);if(currentAppTheme == 20) setTheme(R.style.AppThemeForAll20);if(currentAppTheme == 21) setTheme(R.style.AppThemeForAll21); if(currentAppTheme == 22) setTheme(R.style.AppThemeForAll22);if(currentAppTheme == 23) setTheme(R.style.AppThemeForAll23);if(currentAppTheme == 24) setTheme(R.style.AppThemeForAll24);
        // Reuses the add-expense layout; the edit behaviour comes from the title, the hidden
        // add-person icon and the values copied in from expenseData.
        setContentView(R.layout.activity_trip_expenses_add);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.strEditExpense));
        dbHelper = new TripDatabaseHelper(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt yields 0 when "TRIP_ID" is absent, so a missing extra queries the
            // members of trip 0.
            tripId = extras.getInt("TRIP_ID");

            final String expenseDataString = getIntent().getStringExtra("EXPENSE_DATA");
            final Gson gson = new Gson();
            expenseData = gson.fromJson(expenseDataString, Expense.class);
        }
        descriptionEdit = (AutoCompleteTextView) findViewById(R.id.editTextDescription);
        categoryView = (TextView) findViewById(R.id.textViewTransactionCategory);
        dateView = (TextView) findViewById(R.id.textViewTransactionDate);
        descriptionErrorView = (TextView) findViewById(R.id.textViewPleaseEnterDescription);
        categoryErrorView = (TextView) findViewById(R.id.textViewPleaseSelectCategory);
        sharedByErrorView = (TextView) findViewById(R.id.textViewPleaseSelectAmountSharedBy);
        LinearLayout laySelectCategory = (LinearLayout) findViewById(R.id.layTransactionCategory);
        LinearLayout laySelectDate = (LinearLayout) findViewById(R.id.layTransactionDate);
        saveButton = (Button) findViewById(R.id.btnSaveExpense);
        laySelectCategory.setOnClickListener(this);
        laySelectDate.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        LinearLayout laySelectExpenseSharedByPersons = (LinearLayout) findViewById(R.id.laySelectExpenseSharedByPersons);
        laySelectExpenseSharedByPersons.setOnClickListener(this);
        sharedByView = (TextView) findViewById(R.id.textViewExpenseSharedByPersons);
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.DATE, 0);
        // Shows today's date as a starting value; adding 0 days leaves the calendar unchanged, and
        // the text is replaced by the expense's own date a few steps later.
        dateView.setText(DateFormats.dayMonthYearFormat.format(calendar.getTime()));
        paidByListLayout = (LinearLayout) findViewById(R.id.layListOfExpensesPaidBy);
        final ImageView imageViewAddPerson = (ImageView) findViewById(R.id.imageViewAddPersonPaidBy);
        // Hiding the add icon keeps the screen to the single paid-by row created below; the
        // listener is still attached, but a GONE view receives no taps.
        imageViewAddPerson.setVisibility(View.GONE);
        int themeDarkTextColor = ContextCompat.getColor(this, R.color.textColorDark);
        imageViewAddPerson.setColorFilter(themeDarkTextColor);
        imageViewAddPerson.setOnClickListener(this);
        persons = new ArrayList<>();
        // Each member row becomes a TripMember and its name is appended to personNames, both in
        // cursor order, which fixes the positions used by the dialog adapters.
        Cursor personListCursor=dbHelper.queryPersonsByTrip(tripId);
        if (personListCursor != null) {
        if (personListCursor.moveToFirst ()) {
            do {
                int personId = personListCursor.getInt(personListCursor.getColumnIndex("Person_Column_Id"));
                String personName = personListCursor.getString(personListCursor.getColumnIndex("Person_Name"));
                int personIsAdmin=personListCursor.getInt(personListCursor.getColumnIndex("Person_Is_Admin"));
                String totalAmount = personListCursor.getString(personListCursor.getColumnIndex("Person_Total_Amount_Deposited"));
                persons.add(new TripMember(personId, personName, totalAmount, personIsAdmin));
                personNames.add(personName);
            } while (personListCursor.moveToNext());
        }
        personListCursor.close();
        }
        // Placeholder label; it is recomputed from the stored shared-by names right after the
        // expense fields are copied in.
        sharedByView.setText(getString(R.string.strAll));
        categoryId = expenseData.categoryId;
        descriptionEdit.setText(expenseData.description);
        categoryView.setText(expenseData.categoryName);
        dateView.setText(expenseData.date);
        // Splits on commas with any surrounding whitespace, so "Ann , Bob,Cid" gives [Ann, Bob,
        // Cid]. Arrays.asList returns a fixed-size list; later code replaces personNames instead
        // of adding to it.
        personNames = Arrays.asList(expenseData.sharedBy.split("\\s*,\\s*"));
            // Only the counts are compared: three stored names in a trip of three members show the
            // "All" label, otherwise the stored comma list is shown as it is.
            if (personNames.size() == persons.size()) {
                sharedByView.setText(getString(R.string.strAll));
            }
            else {
                sharedByView.setText(expenseData.sharedBy);
            }
        // Adds the one paid-by row, filled with the expense's payer name, payer id and amount.
        addPaidByRow();
        int defaultThemeColor = ContextCompat.getColor(this, R.color.colorPrimary);
        themeColor = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_app_theme_color", defaultThemeColor);
        int defaultThemeColorBackground = ContextCompat.getColor(this, R.color.colorBackground);
        int themeColorBackground = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_app_theme_color_background", defaultThemeColorBackground);
        LinearLayout layMain = (LinearLayout) findViewById(R.id.layMain);
        layMain.setBackgroundColor(themeColorBackground);
        saveButton.setBackgroundColor(themeColor);
        List<String> suggestionList = new ArrayList<>();
        // Loads every stored description suggestion for the autocomplete field; the save path adds
        // new descriptions to this table.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from Suggestion_Description_Table",null);
        if (cursor != null) {
            if (cursor.moveToFirst ()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("Suggestion_Description_Name"));
                    suggestionList.add(name);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                R.layout.dialog_add_person_suggestion_textview, suggestionList);
        // A threshold of 1 makes suggestions appear after the first typed character.
        descriptionEdit.setThreshold(1);
        descriptionEdit.setAdapter(dataAdapter);
        // Ads load only with a network connection and while the purchase preference is missing or
        // empty.
        if((ExportUtils.isNetworkAvailable(this)) && (getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getString("pref_pro_app_purchased", "").equals(""))) {
            AdRequest adRequest = new AdRequest.Builder().build();
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(adRequest);
            adView.setAdListener(new BannerAdListener(this, adView));

            // The counter makes the interstitial load on every third qualifying open: stored
            // values 0 and 1 are incremented to 1 and 2, and at 2 it resets to 0 and loads the ad.
            if (getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt( "pref_ads_main_activity", 0) >= 2 ) {
                ExportUtils.saveIntPreference(this, "pref_ads_main_activity", 0);
                adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(this, getString(R.string.strAdIDInterstitial), adRequest, new InterstitialAdListener(this));
            }
            else {
                ExportUtils.saveIntPreference(this, "pref_ads_main_activity", getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt( "pref_ads_main_activity", 0) + 1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.layTransactionCategory:
                // Request code 1 is the one onActivityResult matches to read the chosen category.
                final Intent categoryIntent = new Intent(this, TripExpensesCategorySelectActivity.class);
                startActivityForResult(categoryIntent, 1);
                break;
            case R.id.layTransactionDate: {
                String format_date = dateView.getText().toString();
                // The picker opens on the date currently shown, parsed back from the label text by
                // the ExportUtils helpers, and takes its accent from the stored theme color.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, ExportUtils.getYearOfDate(format_date), ExportUtils.getMonthOfDate(format_date), ExportUtils.getDayOfMonth(format_date));
                int defaultThemeColor = ContextCompat.getColor(this, R.color.colorPrimary);
                int accentColor = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_app_theme_color", defaultThemeColor);
                datePickerDialog.setAccentColor(accentColor);
                datePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");
                break;
            }
            case R.id.btnSaveExpense: {
                // Each check below runs regardless of earlier failures, so one tap updates every
                // error label before validateFlag decides whether to save.
                boolean validateFlag=true;
                String description = descriptionEdit.getText().toString();
                String date = dateView.getText().toString();
                // Only a completely empty description is rejected; text of spaces alone passes.
                if (description.equals("")) {
                    descriptionErrorView.setVisibility(View.VISIBLE);
                    validateFlag = false;
                }
                else descriptionErrorView.setVisibility(View.GONE);
                if (categoryId == -1) {
                    categoryErrorView.setVisibility(View.VISIBLE);
                    validateFlag = false;
                }
                else categoryErrorView.setVisibility(View.GONE);
               String sharedBy = sharedByView.getText().toString();
                // The "All" label is expanded to every member name joined by commas, e.g.
                // "Ann,Bob,Cid", so the id mapping below sees real names.
                if (sharedBy.equals(getString(R.string.strAll))) {
                    ArrayList<String> listOfNames= new ArrayList<>();
                    for(TripMember person: persons){
                        listOfNames.add(person.name);
                    }
                    sharedBy= TextUtils.join(",",listOfNames);
                }
                if (sharedBy.equals("")) {
                    sharedByErrorView.setVisibility(View.VISIBLE);
                    validateFlag = false;
                }
                else sharedByErrorView.setVisibility(View.GONE);
                // A blank amount counts as 0. A row fails when its amount is not above 0 or it has
                // no person id; the person message takes priority, so "0" with a chosen payer
                // shows the enter-amount message.
                for (int i = 0; i < paidByAmountEdits.size(); i++) {
                    String tmpAmount = paidByAmountEdits.get(i).getText().toString();
                    if (tmpAmount.equals("")) tmpAmount = "0";
                    if (Double.parseDouble(tmpAmount) <= 0 || paidByPersonIds.get(i).equals("")) {
                        validateFlag = false;
                        paidByErrorViews.get(i).setVisibility(View.VISIBLE);
                        if (paidByPersonIds.get(i).equals(""))
                            paidByErrorViews.get(i).setText(getString(R.string.strPleaseSelectPerson));
                        else paidByErrorViews.get(i).setText(getString(R.string.strPleaseEnterAmount));
                    }
                    else paidByErrorViews.get(i).setVisibility(View.GONE);
                }
                    if (validateFlag) {
                        // Guards the case where the row list is empty, showing a notice and
                        // leaving the screen open.
                        if (paidByPersonIds.size() == 0) {
                            ExportUtils.showNotice(this, getString(R.string.strPleaseAddAtLeastOneExpenseBy));
                            break;
                        }
                        // Each name is matched to the first member with an equal name and replaced
                        // by that member's id; names without a match are dropped. With Ann as 4
                        // and Cid as 9, "Ann,Cid" becomes "4,9".
                        String[] sharedByNames = sharedBy.split("\\s*,\\s*");
                        ArrayList<String> selectedMemberIdList = new ArrayList<>();
                        for (String s : sharedByNames) {
                            for (int j = 0; j < persons.size(); j++) {
                                if (persons.get(j).name.equals(s)) {
                                    selectedMemberIdList.add(String.valueOf(persons.get(j).memberId));
                                    break;
                                }
                            }
                        }
                        String sharedByIds = TextUtils.join(",", selectedMemberIdList);
                        // Every pass updates the same expense id and then finishes the activity;
                        // onCreate adds one row and the add and remove icons are hidden, so the
                        // loop normally runs once.
                        final int count = paidByPersonIds.size();
                        for (int i = 0; i < count; i++) {
                            String amount = paidByAmountEdits.get(i).getText().toString();
                            String description1 = description;
                            String paidBy = paidByPersonIds.get(i);
                            String sharedBy1 = sharedByIds;
                            // Stores a description the first time it is used so the autocomplete
                            // offers it on later visits.
                            if (!dbHelper.suggestionDescriptionExists(description)) {
                                dbHelper.insertSuggestionDescription(description1);
                            }
                            // Converts the displayed date to the storage format before writing it.
                            String dateValue = ExportUtils.toStorageDate(date);
                            int category = categoryId;
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            // Commas are stripped from the amount, so "1,250.50" is stored as
                            // "1250.50".
                            values.put("Expense_Amount", amount.replace(",", ""));
                            values.put("Expense_Description", description1);
                            values.put("Expense_Date", dateValue);
                            values.put("Expense_Share_By_Person_Id", sharedBy1);
                            values.put("Expense_By_Person_Id", paidBy);
                            values.put("Expense_Category_Id", category);
                            values.put("Trip_Column_Id", tripId);
                            db.update("Expense_Table", values, "Expense_Column_Id = ? ",
                                    new String[]{String.valueOf(expenseData.expenseId)});
                            // Resets the trip's updated flag to 0, as deleteExpense also does
                            // after changing the trip's expenses.
                            dbHelper.updateTripUpdatedFlag(tripId, 0);
                            Toast.makeText(this, getString(R.string.strTransactionSuccessfullyUpdated), Toast.LENGTH_SHORT).show();
                            ExportUtils.updateLargeWidget(TripExpensesEditActivity.this);
                            finish();
                        }
                    }
                break;
            }
            // Appends another paid-by row; the icon is hidden in onCreate.
            case R.id.imageViewAddPersonPaidBy:
                addPaidByRow();
                break;
            case R.id.laySelectExpenseSharedByPersons: {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_person_list_view);
                if(dialog.getWindow() != null)dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
                final TextView titleView = (TextView) dialog.findViewById(R.id.textViewTitle);
                final TextView cancelButtonText = (TextView) dialog.findViewById(R.id.textViewCancel);
                final TextView okButtonText = (TextView) dialog.findViewById(R.id.textViewOK);
                okButtonText.setTextColor(themeColor);
                cancelButtonText.setTextColor(themeColor);
                titleView.setText(getString(R.string.strSelectPersons));
                listView.setAdapter(checkBoxAdapter);
                // The dialog opens with the current shared-by names checked; edits go to this copy
                // until OK.
                selectedNames = new ArrayList<>(personNames);
                okButtonText.setOnClickListener(v -> {
                    // OK needs at least one checked name. It copies the selection into personNames
                    // and shows "All" when every member is picked, otherwise the names joined by
                    // commas in the order they were toggled.
                    if (selectedNames.size() == 0) Toast.makeText(TripExpensesEditActivity.this, getString(R.string.strPleaseSelectAtLeastOnePerson), Toast.LENGTH_SHORT).show();
                    else {
                        personNames=new ArrayList<>(selectedNames);
                        selectedNames=new ArrayList<>();
                        if (personNames.size() == persons.size()) sharedByView.setText(getString(R.string.strAll));
                        else sharedByView.setText(TextUtils.join(",", personNames));
                        dialog.dismiss();
                    }
                });
                cancelButtonText.setOnClickListener(v -> dialog.dismiss());
                // Toggles the tapped member by name. The adapter derives each checkbox state from
                // selectedNames, so it has to be refreshed for the change to appear.
                listView.setOnItemClickListener((parent, view1, position, id) -> {
                    if (selectedNames.contains(persons.get(position).getName()))
                        selectedNames.remove(persons.get(position).getName());
                    else selectedNames.add(persons.get(position).getName());
                    checkBoxAdapter.notifyDataSetChanged();
                });
                dialog.show();
                break;
            }
            default:
                break;
        }

    }

    /**
     * Caches the checkbox of a row so a recycled row skips findViewById.
     */
    class CheckBoxHolder {
        AppCompatCheckBox checkBox;
    }

    /**
     * One checkbox row per trip member, labelled with the member name and checked when that name
     * is in selectedNames.
     */
    public BaseAdapter checkBoxAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return persons.size();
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
            View row = convertView;
            CheckBoxHolder holder;
            if (row == null) {
                holder = new CheckBoxHolder();
                LayoutInflater inflater = LayoutInflater.from(TripExpensesEditActivity.this);
                row = inflater.inflate(R.layout.dialog_person_list_view_list_items_checkbox, parent, false);
                holder.checkBox = (AppCompatCheckBox) row.findViewById(R.id.checkBox1);
                row.setTag(holder);
            } else {
                holder = (CheckBoxHolder) row.getTag();
            }
            holder.checkBox.setText(persons.get(position).name);
            // Both states are set because a recycled row still carries the checked state of the
            // member it showed before.
            if (selectedNames.contains(persons.get(position).name)) holder.checkBox.setChecked(true);
            else holder.checkBox.setChecked(false);
            return row;
        }
    };

    /**
     * Builds one paid-by row, pre-filled from expenseData, and appends it to the container and to
     * the four parallel lists at the same index.
     */
    public final void addPaidByRow() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) return;
        // Inflated without a parent; the container supplies the layout params when addView
        // attaches the row.
        View layExpenseRow = layoutInflater.inflate(R.layout.activity_trip_expenses_add_person_list_items, null);
        LinearLayout laySelectPerson = (LinearLayout) layExpenseRow.findViewById(R.id.laySelectPerson);
        TextView  personName = (TextView) layExpenseRow.findViewById(R.id.personName);
        EditText amount = (EditText) layExpenseRow.findViewById(R.id.editTextPersonAmount);
        amount.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(12, 2)});
        ImageView imageViewSelectPerson = (ImageView) layExpenseRow.findViewById(R.id.imageViewSelectPerson);
        ImageView imageViewRemovePerson = (ImageView) layExpenseRow.findViewById(R.id.imageViewRemovePerson);
        TextView txtViewIncorrectAmount = (TextView) layExpenseRow.findViewById(R.id.textViewIncorrectAmount);
        txtViewIncorrectAmount.setVisibility(View.GONE);
        int themeDarkTextColor = ContextCompat.getColor(this, R.color.textColorDark);
        imageViewSelectPerson.setColorFilter(themeDarkTextColor);
        imageViewRemovePerson.setColorFilter(themeDarkTextColor);
        imageViewRemovePerson.setVisibility(View.GONE);
        // The tapped icon sits two levels below the row root. Its index in the container is used
        // to remove that entry from all four lists, keeping them aligned with the views.
        imageViewRemovePerson.setOnClickListener(v -> {
            LinearLayout parentRow = (LinearLayout) v.getParent();
            LinearLayout mainRow = (LinearLayout) parentRow.getParent();
            int index = paidByListLayout.indexOfChild(mainRow);
            paidByListLayout.removeViewAt(index);
            paidByNameViews.remove(index);
            paidByAmountEdits.remove(index);
            paidByPersonIds.remove(index);
            paidByErrorViews.remove(index);
        });
        // Finds the row's index the same way and opens the member chooser for that row.
        laySelectPerson.setOnClickListener(v -> {
            LinearLayout parentRow = (LinearLayout) v.getParent();
            LinearLayout mainRow = (LinearLayout) parentRow.getParent();
            int index = paidByListLayout.indexOfChild(mainRow);
            selectPersonForRow(paidByNameViews.get(index), index);
        });
        // Copies the payer and amount from the stored expense; the four lists are appended before
        // addView, so the new row's index equals its child position.
        personName.setText(expenseData.payerName);
        amount.setText(expenseData.amount);
        paidByNameViews.add(personName);
        paidByAmountEdits.add(amount);
        paidByPersonIds.add(expenseData.payerId);
        paidByErrorViews.add(txtViewIncorrectAmount);
        paidByListLayout.addView(layExpenseRow);

    }

    /**
     * Parallel lists: index i in each refers to the i-th row of paidByListLayout. Person ids are
     * kept as strings, and an empty id means no payer is chosen for that row.
     */
    public ArrayList<TextView> paidByNameViews = new ArrayList<>();
    public ArrayList<EditText> paidByAmountEdits = new ArrayList<>();
    public ArrayList<TextView> paidByErrorViews = new ArrayList<>();
    public ArrayList<String> paidByPersonIds = new ArrayList<>();

    /**
     * Single-choice member picker without OK or Cancel: tapping a member writes that member's name
     * into the row's label and the member's id into paidByPersonIds at the row's index, then
     * closes the dialog.
     */
    public final void selectPersonForRow (final TextView personNameView, final int index)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_person_list_view);
        if(dialog.getWindow() != null)dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
        final TextView titleView = (TextView) dialog.findViewById(R.id.textViewTitle);
        final TextView cancelButtonText = (TextView) dialog.findViewById(R.id.textViewCancel);
        final TextView okButtonText = (TextView) dialog.findViewById(R.id.textViewOK);
        cancelButtonText.setVisibility(View.GONE);
        okButtonText.setVisibility(View.GONE);
        titleView.setText(getString(R.string.strSelectPerson));
        listView.setAdapter(textViewAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            personNameView.setText(persons.get(position).getName());
            paidByNameViews.set(index, personNameView);
            paidByPersonIds.set(index, String.valueOf(persons.get(position).getMemberId()));
            dialog.dismiss();
        });
        dialog.show();
    }

    class TextViewHolder {
        TextView textView;
    }

    /**
     * One text row per trip member showing the member name; its positions map directly to persons,
     * as the chooser's click handler expects.
     */
    public BaseAdapter textViewAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return persons.size();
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
            View row = convertView;
            TextViewHolder holder;
            if (row == null) {
                holder = new TextViewHolder();
                LayoutInflater inflater = LayoutInflater.from(TripExpensesEditActivity.this);
                row = inflater.inflate(R.layout.dialog_person_list_view_list_items_textview, parent, false);
                holder.textView = (TextView) row.findViewById(R.id.textView1);
                row.setTag(holder);
            } else {
                holder = (TextViewHolder) row.getTag();
            }
            holder.textView.setText(persons.get(position).name);
            return row;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the category picker from onClick; on success the category's name
            // and column id replace the current ones, and a cancel only logs.
            case 1:
                if(resultCode == Activity.RESULT_OK) {

                    String catName = data.getStringExtra("CAT_NAME");
                    categoryId = data.getIntExtra("CAT_COLUMN_ID", -1);
                    categoryView.setText(catName);
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d("RESULT", "CANCELLED");
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Adds the delete action to the toolbar for this expense.
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionDeleteExpense:
                Spanned msg;
                msg=Html.fromHtml(getString(R.string.strAreYouSureYouWantToDeleteThisExpenseTransaction));
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.strDelete));
                builder.setMessage(msg);
                // The method reference fits DialogInterface.OnClickListener, so confirming runs
                // deleteExpense; the negative button only closes the dialog.
                builder.setPositiveButton(android.R.string.yes, this::deleteExpense);
                builder.setNegativeButton(android.R.string.no, null);
                builder.show();
                return true;
            case android.R.id.home:
                // The toolbar Up arrow behaves like Back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Deletes the expense by its id, resets the trip's updated flag, refreshes the home-screen
     * widget and closes the screen; its parameters only match the dialog callback signature.
     */
    public void deleteExpense (DialogInterface dialog, int id)
    {
        dbHelper.deleteExpense(expenseData.expenseId);
        dbHelper.updateTripUpdatedFlag(tripId, 0);
        ExportUtils.updateLargeWidget(TripExpensesEditActivity.this);
        finish();
    }

    @Override
    public void onDateSet(DatePickerDialog fragment, int year, int month, int dayOfMonth) {
        Calendar mCal = Calendar.getInstance();
        mCal.set(Calendar.YEAR, year);
        mCal.set(Calendar.MONTH, month);
        mCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        Date date = mCal.getTime();
        String newDate = DateFormats.dayMonthYearFormat.format(date);
        dateView.setText(newDate);
    }
}
