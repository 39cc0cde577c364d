/*
 * Records a new trip expense: it loads the trip's members and saved description suggestions from
 * the database, then lets the user pick a category on a separate screen, a date, the members who
 * share the cost, and one or more payer rows with amounts. Payer rows live in four parallel lists
 * whose index i matches child i of personsContainer, so rows must always be added to and removed
 * from all four together. The sharing choice is held in selectedPersonNames and edited in a dialog
 * on a pending copy that replaces it only on OK. Saving validates every field and then writes one
 * expense record per payer row.
 */
package com.dev.tripexpensemanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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

import androidx.appcompat.widget.AppCompatCheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.BannerAdListener;
import app.InterstitialAdListener;
import app.export.DateFormats;
import app.export.DecimalDigitsInputFilter;
import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import app.model.TripMember;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The text in dateView is both what the user sees and the value that gets saved; it is written and
 * parsed with dayMonthYearFormat from DateFormats and converted for storage only at save time.
 */
public class TripExpensesAddActivity extends AppCompatActivity implements DateFormats, View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Read from the TRIP_ID extra; Bundle.getInt yields 0 if the extra is absent, and it stays 0
     * if there are no extras at all.
     */
    public int tripId;
    /**
     * -1 means no category has been chosen yet; the save check blocks on it until onActivityResult
     * stores a real id.
     */
    public int categoryId = -1;
    public TripDatabaseHelper dbHelper;
    /**
     * On save, sharedByView's text is read back as data: the strAll string stands for every
     * member, and any other text is a comma-joined list of names.
     */
    public TextView categoryView, dateView,
            descriptionErrorView, categoryErrorView, amountSharedByErrorView,
            sharedByView;
    public AutoCompleteTextView descriptionInput;
    public Button saveButton;
    public int themeColor;
    public LinearLayout personsContainer;
    /**
     * Filled once in onCreate; list positions in both dialogs index straight into it, and names
     * are mapped back to member ids through it on save.
     */
    public ArrayList<TripMember> persons = new ArrayList<>();
    /**
     * Starts with every member's name, so by default an expense is shared by all.
     */
    public ArrayList<String> selectedPersonNames = new ArrayList<>();
    /**
     * personNameViews, amountInputs, personIds and amountErrorViews are parallel, one entry per
     * payer row, in the same order as the rows in personsContainer.
     */
    public ArrayList<TextView> personNameViews = new ArrayList<>();
    public ArrayList<EditText> amountInputs = new ArrayList<>();
    public ArrayList<TextView> amountErrorViews = new ArrayList<>();
    /**
     * Member ids kept as strings; an empty string means the row has no payer chosen yet.
     */
    public ArrayList<String> personIds = new ArrayList<>();
    /**
     * Working copy of the sharing choice while the dialog is open; toggles change only this list.
     */
    public ArrayList<String> pendingPersonNames = new ArrayList<>();
    public InterstitialAd interstitialAd;

    /**
     * Feeds the multi-select sharing dialog; each checkbox shows whether its member's name is in
     * pendingPersonNames, so the list redraws from that list rather than from the checkbox's own
     * state.
     */
    public BaseAdapter personCheckBoxAdapter = new BaseAdapter() {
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
            CheckBoxHolder holder;
            // Recycled rows keep their holder in the view tag, so the checkbox is looked up only
            // once per inflated row.
            if (convertView == null) {
                holder = new CheckBoxHolder();
                LayoutInflater inflater = LayoutInflater.from(TripExpensesAddActivity.this);
                convertView = inflater.inflate(R.layout.dialog_person_list_view_list_items_checkbox, parent, false);
                holder.checkBox = convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);
            } else {
                holder = (CheckBoxHolder) convertView.getTag();
            }
            holder.checkBox.setText(persons.get(position).name);
            // Both branches are needed because a recycled row still carries the checked state of
            // whichever member it showed before.
            if (pendingPersonNames.contains(persons.get(position).name)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

        public class CheckBoxHolder {
            public AppCompatCheckBox checkBox;
        }
    };

    /**
     * Feeds the single-choice payer picker, showing one name per member in the same order as
     * persons.
     */
    public BaseAdapter personPickerAdapter = new BaseAdapter() {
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
            TextViewHolder holder;
            if (convertView == null) {
                holder = new TextViewHolder();
                LayoutInflater inflater = LayoutInflater.from(TripExpensesAddActivity.this);

                convertView = inflater.inflate(R.layout.dialog_person_list_view_list_items_textview, parent, false);
                holder.textView = convertView.findViewById(R.id.textView1);
                convertView.setTag(holder);
            } else {
                holder = (TextViewHolder) convertView.getTag();
            }

            holder.textView.setText(persons.get(position).name);
            return convertView;
        }

        public class TextViewHolder {
            public TextView textView;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView inflates the layout; values 0 to 24 each
        // select one style, and any other value leaves the default theme in place.
        int appThemeNumber = ExportUtils.getIntPreference(TripExpensesAddActivity.this, "pref_app_theme_color_number", 0);
        if (appThemeNumber == 0) setTheme(R.style.AppThemeForAll);
        if (appThemeNumber == 1) setTheme(R.style.AppThemeForAll1);
        if (appThemeNumber == 2) setTheme(R.style.AppThemeForAll2);
        if (appThemeNumber == 3) setTheme(R.style.AppThemeForAll3);
        if (appThemeNumber == 4) setTheme(R.style.AppThemeForAll4);
        if (appThemeNumber == 5) setTheme(R.style.AppThemeForAll5);
        if (appThemeNumber == 6) setTheme(R.style.AppThemeForAll6);
        if (appThemeNumber == 7) setTheme(R.style.AppThemeForAll7);
        if (appThemeNumber == 8) setTheme(R.style.AppThemeForAll8);
        if (appThemeNumber == 9) setTheme(R.style.AppThemeForAll9);
        if (appThemeNumber == 10) setTheme(R.style.AppThemeForAll10);
        if (appThemeNumber == 11) setTheme(R.style.AppThemeForAll11);
        if (appThemeNumber == 12) setTheme(R.style.AppThemeForAll12);
        if (appThemeNumber == 13) setTheme(R.style.AppThemeForAll13);
        if (appThemeNumber == 14) setTheme(R.style.AppThemeForAll14);
        if (appThemeNumber == 15) setTheme(R.style.AppThemeForAll15);
        if (appThemeNumber == 16) setTheme(R.style.AppThemeForAll16);
        if (appThemeNumber == 17) setTheme(R.style.AppThemeForAll17);
        if (appThemeNumber == 18) setTheme(R.style.AppThemeForAll18);
        if (appThemeNumber == 19) setTheme(R.style.AppThemeForAll19);
        if (appThemeNumber == 20) setTheme(R.style.AppThemeForAll20);
        if (appThemeNumber == 21) setTheme(R.style.AppThemeForAll21);
        if (appThemeNumber == 22) setTheme(R.style.AppThemeForAll22);
        if (appThemeNumber == 23) setTheme(R.style.AppThemeForAll23);
        if (appThemeNumber == 24) setTheme(R.style.AppThemeForAll24);

        setContentView(R.layout.activity_trip_expenses_add);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.strAddExpense));
        dbHelper = new TripDatabaseHelper(this);

        Bundle extras = getIntent().getExtras();
        String prePersonName = "";
        String prePersonId = "";
        if (extras != null) {
            tripId = extras.getInt("TRIP_ID");
            prePersonName = extras.getString("PERSON_NAME", "");
            // If PERSON_ID is missing, getInt gives 0, so the preset id becomes "0" even when no
            // person was passed.
            prePersonId = String.valueOf(extras.getInt("PERSON_ID"));
        }
        descriptionInput = findViewById(R.id.editTextDescription);
        categoryView = findViewById(R.id.textViewTransactionCategory);
        dateView = findViewById(R.id.textViewTransactionDate);
        descriptionErrorView = findViewById(R.id.textViewPleaseEnterDescription);
        categoryErrorView = findViewById(R.id.textViewPleaseSelectCategory);
        amountSharedByErrorView = findViewById(R.id.textViewPleaseSelectAmountSharedBy);
        LinearLayout layTransactionCategory = findViewById(R.id.layTransactionCategory);
        LinearLayout layTransactionDate = findViewById(R.id.layTransactionDate);
        saveButton = findViewById(R.id.btnSaveExpense);

        layTransactionCategory.setOnClickListener(this);
        layTransactionDate.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        LinearLayout laySelectExpenseSharedByPersons = findViewById(R.id.laySelectExpenseSharedByPersons);
        laySelectExpenseSharedByPersons.setOnClickListener(this);
        sharedByView = findViewById(R.id.textViewExpenseSharedByPersons);

        // Shows today's date by default; the date picker later overwrites this text.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, 0);
        dateView.setText(dayMonthYearFormat.format(calendar.getTime()));

        personsContainer = findViewById(R.id.layListOfExpensesPaidBy);
        ImageView addButton = findViewById(R.id.imageViewAddPersonPaidBy);
        addButton.setColorFilter(ContextCompat.getColor(this, R.color.textColorDark));
        addButton.setOnClickListener(this);
        // Reset before loading so the list holds only this trip's members.
        persons = new ArrayList<>();

        // Each member row becomes a TripMember, and its name is also added to selectedPersonNames,
        // which makes "all members" the starting share.
        Cursor cursor = dbHelper.queryPersonsByTrip(tripId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int membId = cursor.getInt(cursor.getColumnIndex("Person_Column_Id"));
                    String membName = cursor.getString(cursor.getColumnIndex("Person_Name"));
                    int membIsAdmin = cursor.getInt(cursor.getColumnIndex("Person_Is_Admin"));
                    String membTotalDeposited = cursor.getString(cursor.getColumnIndex("Person_Total_Amount_Deposited"));
                    persons.add(new TripMember(membId, membName, membTotalDeposited, membIsAdmin));
                    selectedPersonNames.add(membName);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Matches the all-members state built by the loop above.
        sharedByView.setText(getString(R.string.strAll));
        // This must run after persons is loaded, because a first row with no preset name defaults
        // to persons.get(0); with no extras, both arguments are empty and that default applies.
        addPersonRow(prePersonName, prePersonId);

        int defaultDarkColor = ContextCompat.getColor(this, R.color.colorPrimary);
        SharedPreferences prefsAppTheme = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
        // Reused to color the save button and the OK and Cancel labels in the sharing dialog.
        themeColor = prefsAppTheme.getInt("pref_app_theme_color", defaultDarkColor);

        int defaultBackgroundColor = ContextCompat.getColor(this, R.color.colorBackground);
        SharedPreferences prefsAppThemeColorBackground = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
        int userChosenBackgroundColour = prefsAppThemeColorBackground.getInt("pref_app_theme_color_background", defaultBackgroundColor);
        LinearLayout layMain = findViewById(R.id.layMain);
        layMain.setBackgroundColor(userChosenBackgroundColour);
        saveButton.setBackgroundColor(themeColor);
        ArrayList<String> descriptionsList = new ArrayList<>();
        // Every description saved earlier is offered as an autocomplete suggestion; with a
        // threshold of 1, suggestions appear after the first typed character.
        Cursor cursorAutoCompleteDescription = dbHelper.getReadableDatabase().rawQuery("select * from Suggestion_Description_Table",
                null);
        if (cursorAutoCompleteDescription != null) {
            if (cursorAutoCompleteDescription.moveToFirst()) {
                do {
                    descriptionsList.add(cursorAutoCompleteDescription.getString(cursorAutoCompleteDescription.getColumnIndex("Suggestion_Description_Name")));
                } while (cursorAutoCompleteDescription.moveToNext());
            }
            cursorAutoCompleteDescription.close();
        }
        ArrayAdapter<String> adapterAddPersonAutoComplete = new ArrayAdapter<>(this,
                R.layout.dialog_add_person_suggestion_textview, descriptionsList);
        descriptionInput.setThreshold(1);
        descriptionInput.setAdapter(adapterAddPersonAutoComplete);
        // Ads load only when the network is available and the purchase preference still has its
        // empty default.
        if (ExportUtils.isNetworkAvailable(this) && getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getString("pref_pro_app_purchased", "").equals("")) {
            AdRequest AdRequestBanner = new AdRequest.Builder().build();
            AdView mAdView = findViewById(R.id.adView);
            mAdView.loadAd(AdRequestBanner);
            mAdView.setAdListener(new BannerAdListener(this, mAdView));
            // The counter is stored under pref_ads_main_activity: starting from 0, two opens raise
            // it to 1 and then 2, and the third open resets it to 0 and loads an interstitial.
            if (getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_ads_main_activity", 0) >= 2) {
                ExportUtils.saveIntPreference(TripExpensesAddActivity.this, "pref_ads_main_activity", 0);
                AdRequest AdRequestMBuilder = new AdRequest.Builder().build();
                InterstitialAd.load(TripExpensesAddActivity.this, getString(R.string.strAdIDInterstitial), AdRequestMBuilder, new InterstitialAdListener(TripExpensesAddActivity.this));
            } else {
                int backClick = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_ads_main_activity", 0);
                ExportUtils.saveIntPreference(TripExpensesAddActivity.this, "pref_ads_main_activity", backClick + 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks on the category row, date row, save button, add-payer icon and shared-by
        // row.
        int id = v.getId();
        switch (id) {
            case R.id.layTransactionCategory:
                // Request code 1 is the one onActivityResult checks for the category result.
                Intent intent = new Intent(this, TripExpensesCategorySelectActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.layTransactionDate:
                // The picker is seeded from the date currently shown, so reopening it starts at
                // the last date chosen.
                String date = dateView.getText().toString();
                int year = ExportUtils.getYearOfDate(date);
                int month = ExportUtils.getMonthOfDate(date);
                int day = ExportUtils.getDayOfMonth(date);

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, year, month, day);
                int defaultColor = ContextCompat.getColor(this, R.color.colorPrimary);
                SharedPreferences prefsAppTheme = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
                int userChosenColour = prefsAppTheme.getInt("pref_app_theme_color", defaultColor);
                datePickerDialog.setAccentColor(userChosenColour);
                datePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");
                break;
            case R.id.btnSaveExpense:
                // Every check runs and updates its own error label before anything is saved, so
                // one tap shows all the problems at once.
                String desc = descriptionInput.getText().toString();
                String expenseDate = dateView.getText().toString();
                boolean validForm = true;
                if (desc.equals("")) {
                    descriptionErrorView.setVisibility(View.VISIBLE);
                    validForm = false;
                } else {
                    descriptionErrorView.setVisibility(View.GONE);
                }
                if (categoryId == -1) {
                    categoryErrorView.setVisibility(View.VISIBLE);
                    validForm = false;
                } else {
                    categoryErrorView.setVisibility(View.GONE);
                }
                // Expands the strAll label into the full comma-joined name list; if the trip has
                // no members, this gives an empty string, which the next check rejects.
                String sharedByPeoplePriorCheck = sharedByView.getText().toString();
                if (sharedByPeoplePriorCheck.equals(getString(R.string.strAll))) {
                    ArrayList<String> list = new ArrayList<>();
                    for (TripMember member : persons) {
                        list.add(member.name);
                    }
                    sharedByPeoplePriorCheck = TextUtils.join(",", list);
                }
                if (sharedByPeoplePriorCheck.equals("")) {
                    amountSharedByErrorView.setVisibility(View.VISIBLE);
                    validForm = false;
                } else {
                    amountSharedByErrorView.setVisibility(View.GONE);
                }
                // With zero payer rows this loop does nothing and passes, which is why the save
                // step below checks separately for at least one row.
                for (int i = 0; i < amountInputs.size(); i++) {
                    String amount = amountInputs.get(i).getText().toString();
                    if (amount.equals("")) {
                        amount = "0";
                    }
                    // A blank amount counts as 0 and fails; when the payer is also missing, the
                    // "select person" message takes priority over the amount message.
                    if (Double.parseDouble(amount) <= 0 || personIds.get(i).equals("")) {
                        amountErrorViews.get(i).setVisibility(View.VISIBLE);
                        if (personIds.get(i).equals("")) {
                            amountErrorViews.get(i).setText(getString(R.string.strPleaseSelectPerson));
                        } else {
                            amountErrorViews.get(i).setText(getString(R.string.strPleaseEnterAmount));
                        }
                        validForm = false;
                    } else {
                        amountErrorViews.get(i).setVisibility(View.GONE);
                    }
                }
                if (validForm) {
                    // Reached when every payer row has been deleted.
                    if (personIds.size() == 0) {
                        ExportUtils.showNotice(this, getString(R.string.strPleaseAddAtLeastOneExpenseBy));
                    } else {
                        // The split pattern allows spaces around commas; each name maps to the id
                        // of the first member with that name, and names with no match are dropped,
                        // so "Ann, Bob" with Ann as id 3 and Bob as id 7 gives "3,7".
                        String[] split = sharedByPeoplePriorCheck.split("\\s*,\\s*");

                        ArrayList<String> list = new ArrayList<>();
                        for (String name : split) {
                            for (TripMember member : persons) {
                                if (member.name.equals(name)) {
                                    list.add(String.valueOf(member.memberId));
                                    break;
                                }
                            }
                        }
                        String sharedByIds = TextUtils.join(",", list);

                        // Saves one expense per payer row, all with the same sharedByIds. finish() does
                        // not stop this loop, so every row is still inserted.
                        for (int i = 0; i < personIds.size(); i++) {
                            String amount = amountInputs.get(i).getText().toString();
                            String payerId = personIds.get(i);
                            // A description is stored as a suggestion only once, and later visits
                            // offer it through autocomplete.
                            if (!dbHelper.suggestionDescriptionExists(desc)) {
                                dbHelper.insertSuggestionDescription(desc);
                            }
                            // Each payer row keeps its own amount and payer id, while the
                            // description, date, category, trip and sharing ids are the same
                            // across rows.
                            dbHelper.insertExpense(amount, desc, ExportUtils.toStorageDate(expenseDate), sharedByIds, payerId, categoryId, tripId);
                            dbHelper.updateTripUpdatedFlag(tripId, 0);
                            Toast.makeText(this, getString(R.string.strTransactionSuccessfullySaved), Toast.LENGTH_SHORT).show();
                            ExportUtils.updateLargeWidget(this);
                            finish();
                        }
                    }
                }
                break;
            case R.id.imageViewAddPersonPaidBy:
                // Later rows start with no payer; only the first row gets the automatic default
                // inside addPersonRow.
                addPersonRow("", "");
                break;
            case R.id.laySelectExpenseSharedByPersons:
                // Multi-select dialog that chooses who shares the expense.
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_person_list_view);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                ListView listview = dialog.findViewById(R.id.listView1);
                TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
                TextView textViewCancel = dialog.findViewById(R.id.textViewCancel);
                TextView textViewOK = dialog.findViewById(R.id.textViewOK);
                textViewOK.setTextColor(themeColor);
                textViewCancel.setTextColor(themeColor);

                textViewTitle.setText(getString(R.string.strSelectPersons));
                listview.setAdapter(personCheckBoxAdapter);
                // Edits go to a copy, so Cancel discards them, and the copy is rebuilt from the
                // saved choice each time the dialog opens.
                pendingPersonNames = new ArrayList<>(selectedPersonNames);
                textViewOK.setOnClickListener(v1 -> {
                    // At least one sharer is required before OK is accepted.
                    if (pendingPersonNames.size() == 0) {
                        Toast.makeText(TripExpensesAddActivity.this, getString(R.string.strPleaseSelectAtLeastOnePerson), Toast.LENGTH_SHORT).show();
                    } else {
                        selectedPersonNames = new ArrayList<>(pendingPersonNames);
                        pendingPersonNames = new ArrayList<>();
                        // When every member is selected again, the label goes back to strAll,
                        // which save expands to all names.
                        if (selectedPersonNames.size() == persons.size()) {
                            sharedByView.setText(getString(R.string.strAll));
                        } else {
                            sharedByView.setText(TextUtils.join(",", selectedPersonNames));
                        }
                        dialog.dismiss();
                    }
                });
                textViewCancel.setOnClickListener(v12 -> dialog.dismiss());
                // Tapping a row toggles that member in the pending list, and redrawing the list
                // refreshes the checkboxes from it.
                listview.setOnItemClickListener((parent, view, position, id1) -> {
                    if (pendingPersonNames.contains(persons.get(position).getName())) {
                        pendingPersonNames.remove(persons.get(position).getName());
                    } else {
                        pendingPersonNames.add(persons.get(position).getName());
                    }
                    personCheckBoxAdapter.notifyDataSetChanged();
                });
                dialog.show();
                break;
        }
    }

    /**
     * Inflates one payer row, wires its remove and choose-payer controls, and appends its views
     * and id to the parallel lists in the same order as the container.
     */
    public final void addPersonRow(String name, String personId) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (vi != null) {
            View inflatedLayout = vi.inflate(R.layout.activity_trip_expenses_add_person_list_items, null);
            LinearLayout laySelectPerson = inflatedLayout.findViewById(R.id.laySelectPerson);
            TextView personNameView = inflatedLayout.findViewById(R.id.personName);
            if (!name.equals("")) personNameView.setText(name);

            EditText amountValue = inflatedLayout.findViewById(R.id.editTextPersonAmount);
            amountValue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});
            ImageView updateButton = inflatedLayout.findViewById(R.id.imageViewSelectPerson);
            ImageView deleteButton = inflatedLayout.findViewById(R.id.imageViewRemovePerson);
            TextView amountError = inflatedLayout.findViewById(R.id.textViewIncorrectAmount);
            amountError.setVisibility(View.GONE);

            updateButton.setColorFilter(ContextCompat.getColor(TripExpensesAddActivity.this, R.color.textColorDark));
            deleteButton.setColorFilter(ContextCompat.getColor(TripExpensesAddActivity.this, R.color.textColorDark));

            // The row's index is found by walking up from the button to the row root, whose
            // position in personsContainer is also its index in all four lists; removing that
            // index from every list keeps them aligned.
            deleteButton.setOnClickListener(v -> {
                LinearLayout internalLayout = (LinearLayout) v.getParent();
                LinearLayout parentLayout = (LinearLayout) internalLayout.getParent();
                int pos = personsContainer.indexOfChild(parentLayout);
                personsContainer.removeViewAt(pos);
                personNameViews.remove(pos);
                amountInputs.remove(pos);
                personIds.remove(pos);
                amountErrorViews.remove(pos);
            });
            // The position is worked out at click time rather than captured when the row is built,
            // because deleting earlier rows shifts every later index.
            laySelectPerson.setOnClickListener(v -> {
                LinearLayout internalLayout = (LinearLayout) v.getParent();
                LinearLayout parentLayout = (LinearLayout) internalLayout.getParent();
                int pos = personsContainer.indexOfChild(parentLayout);
                showPersonPicker(personNameViews.get(pos), pos);
            });
            amountInputs.add(amountValue);
            personNameViews.add(personNameView);
            personIds.add(personId);
            amountErrorViews.add(amountError);
            // The first row without a preset person defaults to the first trip member
            if (personIds.size() <= 1 && name.equals("")) {
                personNameView.setText(persons.get(0).name);
                personIds.set(0, String.valueOf(persons.get(0).memberId));
            }
            // The view is added after the lists are appended, so the new row's container index
            // equals its list index.
            personsContainer.addView(inflatedLayout);
        }
    }

    /**
     * Single-choice dialog with no OK or Cancel; tapping a member writes the name into the row's
     * view and the id into personIds at pos, then closes.
     */
    public final void showPersonPicker(TextView nameInput, int pos) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_person_list_view);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ListView listview = dialog.findViewById(R.id.listView1);
        TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
        TextView textViewCancel = dialog.findViewById(R.id.textViewCancel);
        TextView textViewOK = dialog.findViewById(R.id.textViewOK);
        textViewCancel.setVisibility(View.GONE);
        textViewOK.setVisibility(View.GONE);

        textViewTitle.setText(getString(R.string.strSelectPerson));
        listview.setAdapter(personPickerAdapter);
        listview.setOnItemClickListener((parent, view, position, id1) -> {
            nameInput.setText(persons.get(position).getName());
            personNameViews.set(pos, nameInput);
            // Stored as a string to match the other personIds entries, which the save loop passes
            // on to insertExpense.
            personIds.set(pos, String.valueOf(persons.get(position).getMemberId()));
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String catName = data.getStringExtra("CAT_NAME");
                // A missing CAT_COLUMN_ID gives -1, which leaves the form in its no-category
                // state.
                categoryId = data.getIntExtra("CAT_COLUMN_ID", -1);
                categoryView.setText(catName);
                categoryErrorView.setVisibility(View.GONE);
            }
            if (resultCode == RESULT_CANCELED) {
                Log.d("RESULT", "CANCELLED");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        Date chosenDate = calendar.getTime();
        String dateOfTransaction = dayMonthYearFormat.format(chosenDate);
        dateView.setText(dateOfTransaction);
    }
}
