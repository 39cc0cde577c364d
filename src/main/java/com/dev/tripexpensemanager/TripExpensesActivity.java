/*
 * Shows one trip's people with what each paid, shared, deposited and owes, and lets the user add,
 * edit, promote or delete people, edit or delete the trip, open the trip's other screens and
 * export an Excel report. onCreate applies the stored theme, wires the views and reads the trip
 * id; onResume then loads the trip row, counts expenses to enable the sections and calls
 * reloadPersons. reloadPersons rebuilds the persons map and personIds list, which the list
 * adapter, the person dialogs and the export task all read. Export runs from the menu item to a
 * document picker, then onActivityResult starts ExportReportTask, which gathers expenses in the
 * background and writes and copies an XLS file on the main thread. Every change to people resets
 * the trip's updated flag in the database and reloads the list.
 */
package com.dev.tripexpensemanager;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.BannerAdListener;
import app.TripImageCallback;
import app.model.CategoryTotal;
import app.model.ExpenseRecord;
import app.model.Expense;
import app.model.Trip;
import app.export.DateFormats;
import app.export.TripDatabaseHelper;
import app.export.DecimalDigitsInputFilter;
import app.export.ExportUtils;
import app.export.ExcelUtils;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.dev.tripexpensemanager.utils.NonScrollListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.Workbook;

/**
 * Implements View.OnClickListener so the four section layouts share one onClick handler. Fields
 * are public because the static showPersonDetails and the inner adapter and export task read them
 * directly.
 */
public class TripExpensesActivity extends AppCompatActivity implements DateFormats, View.OnClickListener {
    // Declarations
    public TripDatabaseHelper databaseHelper;
    public NonScrollListView personListView;
    public ImageView tripImageView;
    public ProgressBar progressBar;
    public TextView tripNameView;
    public TextView tripDescriptionView;
    /**
     * Trip id read from the launching intent's "TRIP_ID" extra; it stays 0 when the intent carries
     * no extras, and every query on this screen is keyed by it.
     */
    public int tripId;
    /**
     * Id of the person whose admin flag is 1, set while reloadPersons reads the rows; -1 until
     * such a row is seen. makeAdmin clears the admin flag of this id after promoting someone else.
     */
    public int adminId;
    /**
     * Number of expense rows for the trip, recounted on every onResume; the export menu item shows
     * a notice instead of exporting while it is 0.
     */
    public int expenseCount;
    /**
     * Built in onResume from the trip row. The adapter, the dialogs, reloadPersons and the export
     * task read its currency symbol, id, name and dates, so it is null until the first onResume
     * has run.
     */
    public Trip trip;
    public LinearLayout mainLayout;
    public LinearLayout expenseDetailsLayout;
    public LinearLayout expenseReportLayout;
    public LinearLayout chartsLayout;
    /**
     * File name suggested to the document picker; the export task reuses it for the local XLS file
     * in the app's external files directory.
     */
    public String exportFileName;
    /**
     * Passed to ExportUtils.showExportDialog after writing; the export menu item resets it to
     * false before each export.
     */
    public boolean openAfterExport;
    /**
     * Theme color from preferences, applied to dialog buttons, headers and section icons.
     */
    public int themeColor;
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, ExpenseRecord> persons = new HashMap<>();
    /**
     * Person ids in the order the person cursor returned them; a list position indexes this list,
     * and the id found there indexes persons.
     */
    public ArrayList<Integer> personIds = new ArrayList<>();

    // Constructor method
    public TripExpensesActivity() {
        // -1 marks that no admin has been found yet; the other fields get their defaults before
        // onCreate runs.
        adminId = -1;
        expenseCount = 0;
        exportFileName = "";
        openAfterExport = false;
    }

    // PersonsAdapter Class
    public BaseAdapter personsAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The row count follows personIds, so the list shows exactly the people loaded by the
            // last reloadPersons call.
            return personIds.size();
        }

        @Override
        public Object getItem(int i) {
            // No item or id is exposed; click handlers find their person through the position
            // stored in view tags instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PersonViewHolder holder;
            View view;

            // A recycled row already holds its view holder in the tag, so findViewById runs only
            // when a new row is inflated.
            if (convertView == null) {
                view = LayoutInflater.from(TripExpensesActivity.this).inflate(R.layout.activity_trip_expenses_persons_list_items, parent, false);
                holder = new PersonViewHolder();
                holder.circleImage = view.findViewById(R.id.imageViewCircle);
                holder.addExpenseImage = view.findViewById(R.id.imageViewAddExpense);
                holder.nameView = view.findViewById(R.id.textViewPersonName);
                holder.amountSpentView = view.findViewById(R.id.textViewAmountSpent);
                holder.amountDueView = view.findViewById(R.id.textViewAmountDue);
                holder.mainLayout = view.findViewById(R.id.layMain);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PersonViewHolder) convertView.getTag();
            }

            // Show custom person details
            ExpenseRecord record = persons.get(personIds.get(position));
            // When no record is found the row keeps whatever text the recycled view had; the click
            // tags below are still set.
            if (record != null) {
                // Create color icon with person first letter
                ColorGenerator generator = ColorGenerator.MATERIAL;
                // Avatar built from the first character of the name, upper-cased, with a color
                // derived from the name so the same name always gets the same color; substring(0,
                // 1) needs a non-empty name, which savePerson enforces for names entered on this
                // screen.
                TextDrawable drawable = TextDrawable.builder().beginConfig().bold().toUpperCase().endConfig().buildRound(record.name.substring(0, 1), generator.getColor(record.name));

                // Set circle image
                holder.circleImage.setImageDrawable(drawable);

                // Set name, amount spent and amount due
                if (record.isAdmin == 1) {
                    // The admin gets the localized admin label appended after a space.
                    holder.nameView.setText(
                            record.name
                                    .concat(" ")
                                    .concat(getString(R.string.strAdmin))
                    );
                } else {
                    holder.nameView.setText(
                            record.name
                    );
                }
                // Amount paid by this person, prefixed with the trip's currency symbol.
                holder.amountSpentView.setText(
                        trip.currencySymbol.concat(ExportUtils.formatAmount(record.totalSpent))
                );
                // Zero or positive due is shown as " (+symbol amount)" in the due color; a
                // negative one shows its absolute value as " (-symbol amount)" in the over color,
                // e.g. -12.5 with "$" gives " (-$" + formatAmount(12.5) + ")".
                double amountDue = record.totalDue;

                if (amountDue >= 0) {
                    holder.amountDueView.setText(" (+".concat(
                            trip.currencySymbol.concat(ExportUtils.formatAmount(amountDue))
                    ).concat(")"));
                    holder.amountDueView.setTextColor(
                            ContextCompat.getColor(TripExpensesActivity.this, R.color.colorDue));
                } else {
                    holder.amountDueView.setText(" (-".concat(
                            trip.currencySymbol.concat(ExportUtils.formatAmount(Math.abs(amountDue)))
                    ).concat(")"));
                    holder.amountDueView.setTextColor(
                            ContextCompat.getColor(TripExpensesActivity.this, R.color.colorDueOver));
                }
            }

            // Position is stored as the tag so the shared listener knows which row was tapped;
            // listeners are set again on every bind because rows are recycled for other positions.
            holder.mainLayout.setTag(position);
            holder.mainLayout.setOnClickListener(v -> showPersonDetails(TripExpensesActivity.this, (int) v.getTag()));

            // The add icon carries the same position tag for openAddExpense.
            holder.addExpenseImage.setTag(position);
            holder.addExpenseImage.setOnClickListener(this::openAddExpense);

            return view;
        }

        // Open Add Expense Activity
        public void openAddExpense(View v) {
            // Starts the add-expense screen with the trip id and, when the tapped row's record
            // exists, that person's name and id.
            Intent intent = new Intent(TripExpensesActivity.this, TripExpensesAddActivity.class);
            intent.putExtra("TRIP_ID", trip.id);
            // The tag set in getView gives the position, which is looked up through personIds to
            // reach the record.
            int position = (int) v.getTag();
            ExpenseRecord record = persons.get(personIds.get(position));
            if (record != null) {
                intent.putExtra("PERSON_NAME", record.name);
                intent.putExtra("PERSON_ID", record.recordId);
            }
            startActivity(intent);
        }

        // Person View Holder
        public class PersonViewHolder {
            /**
             * Holds the row's child views so a recycled row skips the view lookups.
             */
            public ImageView circleImage;
            public ImageView addExpenseImage;
            public TextView nameView;
            public TextView amountSpentView;
            public TextView amountDueView;
            public LinearLayout mainLayout;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call the super class onCreate to complete the creation of activity like
        // the view hierarchy
        super.onCreate(savedInstanceState);

        // Apply theme
        int theme_position = ExportUtils.getIntPreference(this,"pref_app_theme_color_number",0);
        // Preference index 0 to 24 picks one of 25 themes; setTheme must run before setContentView
        // to take effect, and any other index leaves the activity's default theme.
        if (theme_position == 0){setTheme(R.style.AppThemeForAll);}
        if (theme_position == 1){setTheme(R.style.AppThemeForAll1);}
        if (theme_position == 2){setTheme(R.style.AppThemeForAll2);}
        if (theme_position == 3){setTheme(R.style.AppThemeForAll3);}
        if (theme_position == 4){setTheme(R.style.AppThemeForAll4);}
        if (theme_position == 5){setTheme(R.style.AppThemeForAll5);}
        if (theme_position == 6){setTheme(R.style.AppThemeForAll6);}
        if (theme_position == 7){setTheme(R.style.AppThemeForAll7);}
        if (theme_position == 8){setTheme(R.style.AppThemeForAll8);}
        if (theme_position == 9){setTheme(R.style.AppThemeForAll9);}
        if (theme_position == 10){setTheme(R.style.AppThemeForAll10);}
        if (theme_position == 11){setTheme(R.style.AppThemeForAll11);}
        if (theme_position == 12){setTheme(R.style.AppThemeForAll12);}
        if (theme_position == 13){setTheme(R.style.AppThemeForAll13);}
        if (theme_position == 14){setTheme(R.style.AppThemeForAll14);}
        if (theme_position == 15){setTheme(R.style.AppThemeForAll15);}
        if (theme_position == 16){setTheme(R.style.AppThemeForAll16);}
        if (theme_position == 17){setTheme(R.style.AppThemeForAll17);}
        if (theme_position == 18){setTheme(R.style.AppThemeForAll18);}
        if (theme_position == 19){setTheme(R.style.AppThemeForAll19);}
        if (theme_position == 20){setTheme(R.style.AppThemeForAll20);}
        if (theme_position == 21){setTheme(R.style.AppThemeForAll21);}
        if (theme_position == 22){setTheme(R.style.AppThemeForAll22);}
        if (theme_position == 23){setTheme(R.style.AppThemeForAll23);}
        if (theme_position == 24){setTheme(R.style.AppThemeForAll24);}

        // Inflate the layout for this activity
        setContentView(R.layout.activity_trip_expenses);

        // Show back button in ActionBar
        if (getSupportActionBar() != null) {
            // Shows the up arrow; a tap arrives in onOptionsItemSelected as android.R.id.home and
            // goes back.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Database helper instance
        databaseHelper = new TripDatabaseHelper(this);

        // Get reference to each view
        personListView = findViewById(R.id.listViewTripPersonList);
        // Views reused by onResume and the image callback.
        tripImageView = findViewById(R.id.imageViewTripImage);
        progressBar = findViewById(R.id.progressBar1);
        tripNameView = findViewById(R.id.textViewTripName);
        tripDescriptionView = findViewById(R.id.textViewTripDescription);

        // Get bundle from intent
        Bundle bundle = getIntent().getExtras();
        // Trip id comes only from the intent extras; with no extras tripId keeps its default.
        if (bundle != null) {
            // Trip id from intent
            tripId = bundle.getInt("TRIP_ID");
        }

        // The three expense sections are kept as fields so onResume can enable or disable them;
        // the places layout stays always clickable.
        expenseDetailsLayout = findViewById(R.id.layExpenseDetails);
        expenseReportLayout = findViewById(R.id.layExpenseReport);
        chartsLayout = findViewById(R.id.layCharts);
        LinearLayout placesToVisitLayout = findViewById(R.id.layPlacesToVisit);

        // All four layouts route to this activity's onClick, which tells them apart by view id.
        expenseDetailsLayout.setOnClickListener(this);
        expenseReportLayout.setOnClickListener(this);
        chartsLayout.setOnClickListener(this);
        placesToVisitLayout.setOnClickListener(this);

        // Stored theme color, falling back to the app's primary color when no preference is saved.
        themeColor = ExportUtils.getIntPreference(this, "pref_app_theme_color", ContextCompat.getColor(this, R.color.colorPrimary));

        // Background color of the main layout
        int defColorForBackground = ContextCompat.getColor(TripExpensesActivity.this, R.color.colorBackground);
        // Background color comes from the same shared preferences file, with the app background
        // color as default.
        SharedPreferences sharedPreferences = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
        int backgroundColor = sharedPreferences.getInt("pref_app_theme_color_background",defColorForBackground);
        mainLayout = findViewById(R.id.layMain);
        mainLayout.setBackgroundColor(backgroundColor);

        // Internet check
        boolean connected = ExportUtils.isNetworkAvailable(this);

        // If purchased Pro version then no ads will be shown
        SharedPreferences purchaseReferenceData
                = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
        String isProVersionPurchased = purchaseReferenceData.getString("pref_pro_app_purchased", "");
        // Banner ads load only when the network is available and the stored purchase string is
        // empty; any non-empty value hides them.
        if (connected && isProVersionPurchased.equals("")) {
            // Ad Request object
            AdRequest request = new AdRequest.Builder().build();
            // Ad view
            AdView adView = findViewById(R.id.adView);
            // Load banner ad
            adView.loadAd(request);
            // The listener gets the activity and the ad view to react to ad load events.
            adView.setAdListener(new BannerAdListener(this, adView));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are told apart by item id; unknown items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.actionAddNewPerson: {
                showAddPersonDialog(null);
                return true;
            }
            case R.id.actionExportToXLS: {
                // Uses the count from the last onResume, so export is refused when the trip had no
                // expenses at that time.
                if (expenseCount == 0) {
                    ExportUtils.showNotice(this, getString(R.string.strNoTransactionsFound));
                } else {
                    openAfterExport = false;
                    // The system document picker lets the user choose where the file goes; its
                    // result returns to onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("application/excel");
                    // Timestamp made of day, month, year, hour, minute, second and millisecond
                    // digits with no separators; Locale.ENGLISH keeps Western digits, and the app
                    // name has spaces turned into underscores before the ".xls" suffix.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmssSSS", Locale.ENGLISH);
                    String dateString = dateFormat.format(new Date());
                    exportFileName = getString(R.string.app_name)
                            .replace(" ", "_")
                            .concat("_").concat(dateString).concat(".xls");
                    intent.putExtra(Intent.EXTRA_TITLE, exportFileName);
                    // Request code 12 is the value onActivityResult checks before starting the
                    // export task.
                    startActivityForResult(intent, 12);
                }
                return true;
            }
            case R.id.actionDeleteTrip: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.strAlert));
                builder.setMessage(getString(R.string.strAreYouSureYouWantToDeleteThisTripAndItsData));
                // No only closes the alert; Yes deletes the trip and its data.
                builder.setNegativeButton(getString(R.string.strNo), (dialog, which) -> dialog.cancel());
                builder.setPositiveButton(getString(R.string.strYes), this::deleteTrip);
                builder.show();
                return true;
            }
            case R.id.actionEditTrip: {
                Intent intent = new Intent(this, TripEditActivity.class);
                // The whole current trip object is serialized to JSON with Gson and passed as a
                // string extra to the edit screen.
                String tripData = new Gson().toJson(trip);
                intent.putExtra("TRIP_DATA", tripData);
                startActivity(intent);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    // Add Person Dialog
    public final void showAddPersonDialog(ExpenseRecord record) {
        // Dialog object
        Dialog dialog = new Dialog(this);
        // Set dialog no title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set content view on the dialog
        dialog.setContentView(R.layout.dialog_add_person);
        // Set dialog width and height
        if (dialog.getWindow() != null) {
            // Opens the add or edit person dialog: a null record means add, otherwise the fields
            // are filled from the record and saving updates it. The window is stretched to full
            // width.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Setup suggestions
        ArrayList<String> suggestions = new ArrayList<>();
        // Every stored suggestion name feeds the autocomplete list; the cursor is closed after
        // reading.
        Cursor queryData = databaseHelper.queryAllSuggestions();
        if (queryData != null) {
            if (queryData.moveToFirst()) {
                do {
                    String suggestionName = queryData.getString(queryData.getColumnIndex("Suggestion_Name"));
                    suggestions.add(suggestionName);
                } while (queryData.moveToNext());
            }
            queryData.close();
        }

        // Dialog components
        AutoCompleteTextView personNameView = dialog.findViewById(R.id.editTextPersonName);
        // The deposited amount field gets a DecimalDigitsInputFilter built with 12 and 2.
        EditText personAmountDepositedView = dialog.findViewById(R.id.editTextPersonDepositedAmount);
        // Set decimal digit input filter on amount
        personAmountDepositedView.setFilters(new InputFilter[]{
                new DecimalDigitsInputFilter(12, 2)
        });
        ArrayAdapter<String> customAdapter = new ArrayAdapter<>(this, R.layout.dialog_add_person_suggestion_textview, suggestions);
        // A threshold of 1 shows suggestions after the first typed character.
        personNameView.setThreshold(1);
        personNameView.setAdapter(customAdapter);

        // Update
        int recordId = -1;
        // recordId -1 tells savePerson to insert; the original name lets an edit keep its own name
        // past the duplicate check.
        String name = "";
        if (record != null) {
            name = record.name;
            recordId = record.recordId;
            // Set name and amount deposited
            personNameView.setText(name);
            // The double is shown with String.valueOf, so 50 appears as "50.0".
            personAmountDepositedView.setText(String.valueOf(record.amountDeposited));
        }

        // Error view
        TextView errorView = dialog.findViewById(R.id.textViewPleaseEnterPersonName);
        // Buttons views
        TextView buttonSave = dialog.findViewById(R.id.textViewOK);
        TextView buttonCancel = dialog.findViewById(R.id.textViewCancel);
        // Set text color on the buttons
        buttonSave.setTextColor(themeColor);
        buttonCancel.setTextColor(themeColor);
        // Save person on the database
        String finalName = name;
        // Effectively final copies are needed for capture by the save lambda.
        int finalRecordId = recordId;
        // savePerson validates and keeps the dialog open on error; only a successful save
        // dismisses it.
        buttonSave.setOnClickListener(v -> savePerson(personNameView, personAmountDepositedView, errorView,
                finalName, finalRecordId, dialog, v));
        // Close the dialog without saving
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
        // Show dialog
        dialog.show();
    }

    // Save or Update Person
    public void savePerson(AutoCompleteTextView personNameView, EditText personAmountDepositedView, TextView errorView, String name, int recordId, Dialog dialog, View v) {
        // Reads both fields; an empty amount is saved as "0" so the stored value still parses as a
        // number in reloadPersons.
        String personName = personNameView.getText().toString();
        String personDepositedAmount = personAmountDepositedView.getText().toString();
        if (personDepositedAmount.isEmpty()) {
            personDepositedAmount = "0";
        }

        // Check for duplicate
        boolean isDuplicate = false;
        // Case-insensitive compare against every loaded person, including the one being edited.
        for (ExpenseRecord person : persons.values()) {
            if (person.name.toLowerCase().equals(personName.toLowerCase())) {
                isDuplicate = true;
            }
        }

        // final person name
        if (personName.isEmpty()) {
            errorView.setText(getString(R.string.strPleaseEnterPersonName));
            errorView.setVisibility(View.VISIBLE);
        } else if (isDuplicate && !name.equals(personName)) {
            errorView.setText(getString(R.string.strThisPersonAlreadyAddedPleaseAddDifferentName));
            errorView.setVisibility(View.VISIBLE);
        } else {
            // Hide error view on the dialog
            errorView.setVisibility(View.GONE);

            // Insert person in the database table
            if (recordId == -1) {
                // New people are always inserted with admin flag 0.
                databaseHelper.insertPerson(personName, personDepositedAmount, 0, tripId);
            } else {
                // Update person in the database table
                databaseHelper.updatePerson(recordId, personName, personDepositedAmount, persons.get(recordId).isAdmin, tripId);
            }

            // Reset the trip update flag
            databaseHelper.updateTripUpdatedFlag(tripId, 0);

            // Reload the persons and all expenses
            reloadPersons();

            // Hide keyboard
            hideKeyboard(personNameView);
            // Hides the keyboard for both fields before the dialog closes.
            hideKeyboard(personAmountDepositedView);

            // Dismiss dialog
            dialog.dismiss();
        }

    }

    // Show Person Details
    public static void showPersonDetails(TripExpensesActivity activity, int pos) {
        // Static but driven by the activity passed in; pos is a list position resolved through
        // activity.personIds.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_person_details);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        ImageView personImage = dialog.findViewById(R.id.imageViewPerson);
        ImageView closeDialog = dialog.findViewById(R.id.imageViewCloseDialog);
        TextView nameView = dialog.findViewById(R.id.textViewPersonName);
        TextView amountSpentView = dialog.findViewById(R.id.textViewAmountSpent);
        TextView amountSharedByView = dialog.findViewById(R.id.textViewAmountSharedBy);
        TextView amountDepositedView = dialog.findViewById(R.id.textViewAmountDeposited);
        TextView amountDueView = dialog.findViewById(R.id.textViewAmountDueRefund);
        TextView buttonEdit = dialog.findViewById(R.id.textViewEdit);
        TextView buttonMakeAdmin = dialog.findViewById(R.id.textViewMakeAdmin);
        TextView buttonDelete = dialog.findViewById(R.id.textViewDelete);

        // Set color to the text
        buttonEdit.setTextColor(activity.themeColor);
        buttonMakeAdmin.setTextColor(activity.themeColor);
        buttonDelete.setTextColor(activity.themeColor);

        // Set background color header
        LinearLayout topHeader = dialog.findViewById(R.id.layTop);
        topHeader.setBackgroundColor(activity.themeColor);

        // The record shown comes from the last reloadPersons, so its amounts are the ones computed
        // there.
        ExpenseRecord record = activity.persons.get(activity.personIds.get(pos));
        if (record != null) {
            // Edit person
            buttonEdit.setOnClickListener(v1 -> {
                // Editing closes this details dialog and reopens the person form filled with the
                // record.
                activity.showAddPersonDialog(record);
                dialog.dismiss();
            });

            // Make admin
            buttonMakeAdmin.setOnClickListener(v2 -> activity.confirmMakeAdmin(dialog, record, v2));

            // Delete person
            buttonDelete.setOnClickListener(v3 -> activity.confirmDeletePerson(dialog, record, v3));

            // Set name and amounts
            String currencySymbol = activity.trip.currencySymbol;

            // Delete is allowed only for a non-admin with no expenses, where expenseCount is the
            // shared plus paid count computed in reloadPersons.
            if (record.isAdmin != 1 && record.expenseCount <= 0) {
                // Delete option is allowed
                buttonDelete.setEnabled(true);
                buttonDelete.setTextColor(activity.themeColor);
            } else {
                // Delete option is not allowed
                buttonDelete.setEnabled(false);
                buttonDelete.setTextColor(ContextCompat.getColor(activity, R.color.textColorGrey));
            }

            // The current admin cannot be made admin again, so the button is greyed out.
            if (record.isAdmin == 1) {
                // Make admin is not allowed
                buttonMakeAdmin.setEnabled(false);
                buttonMakeAdmin.setTextColor(ContextCompat.getColor(activity, R.color.textColorGrey));
            } else {
                buttonMakeAdmin.setEnabled(true);
                buttonMakeAdmin.setTextColor(activity.themeColor);
            }

            // Create color icon with person first letter
            ColorGenerator generator = ColorGenerator.MATERIAL;

            // Same avatar rule as the list rows: first character upper-cased, color derived from
            // the name.
            personImage.setImageDrawable(TextDrawable.builder().beginConfig().bold().toUpperCase().endConfig().buildRound(record.name.substring(0, 1), generator.getColor(record.name)));
            if (record.isAdmin == 1) {
                nameView.setText(
                        record.name
                                .concat(" ")
                                .concat(activity.getString(R.string.strAdmin))
                );
            } else {
                nameView.setText(
                        record.name
                );
            }

            amountSpentView.setText(
                    currencySymbol.concat(ExportUtils.formatAmount(record.totalSpent)));

            // Amount shared is the sum of this person's equal parts of every expense they share.
            amountSharedByView.setText(
                    currencySymbol.concat(ExportUtils.formatAmount(record.amountSharedBy)));

            amountDepositedView.setText(
                    currencySymbol.concat(ExportUtils.formatAmount(record.amountDeposited)));

            // This plain text is replaced by the signed version set just below.
            amountDueView.setText(
                    currencySymbol.concat(ExportUtils.formatAmount(record.totalDue)));

            double amountDue = record.totalDue;
            // Zero or positive due is shown as "+symbol amount" in the due color; a negative one
            // as "-symbol" plus its absolute value in the over color.
            if (amountDue >= 0) {
                amountDueView.setText("+".concat(
                        currencySymbol.concat(ExportUtils.formatAmount(amountDue))
                ));
                amountDueView.setTextColor(
                        ContextCompat.getColor(activity, R.color.colorDue));
            } else {
                amountDueView.setText("-".concat(
                        currencySymbol.concat(ExportUtils.formatAmount(Math.abs(amountDue)))
                ));
                amountDueView.setTextColor(
                        ContextCompat.getColor(activity, R.color.colorDueOver));
            }
        }

        // Close dialog on close icon click
        closeDialog.setOnClickListener(v -> dialog.dismiss());

        // Show dialog
        dialog.show();
    }

    // Confirm Make Admin
    public void confirmMakeAdmin(Dialog dialog, ExpenseRecord record, View v) {
        // Dismiss details dialog
        dialog.dismiss();

        // Show confirmation alert message
        Spanned message = Html.fromHtml(
                getString(R.string.strAreYouSureYouWantToMake)
                        .concat(" <b>")
                        .concat(record.name)
                        .concat("</b> ")
                        .concat(getString(R.string.strAsTripAdmin))
        );
        // The confirmation text is HTML with the person's name in bold between two localized
        // parts; Yes calls makeAdmin.
        AlertDialog.Builder confirmAlertDialog = new AlertDialog.Builder(this);
        confirmAlertDialog.setTitle(getString(R.string.strAlert));
        confirmAlertDialog.setMessage(message);
        confirmAlertDialog.setNegativeButton(getString(R.string.strNo), (dialog1, which) -> dialog1.cancel());
        // Only Yes changes data; No just closes the alert.
        confirmAlertDialog.setPositiveButton(getString(R.string.strYes),
                (dialog2, which) -> makeAdmin(record, dialog2, which));
        confirmAlertDialog.show();
    }

    // Make Admin
    public void makeAdmin(ExpenseRecord record, DialogInterface dialog, int which) {
        // Update admin in person table
        databaseHelper.updatePersonAdminFlag(record.recordId, 1);
        // Promotes the chosen person first, then clears the flag on the previous admin id; the
        // details dialog disables this action for the current admin, so the two ids differ when it
        // runs.
        databaseHelper.updatePersonAdminFlag(adminId, 0);

        // Reset the trip update flag
        databaseHelper.updateTripUpdatedFlag(tripId, 0);

        // Reload the persons and all expenses
        reloadPersons();
        // Reload runs before the alert closes, so the list already shows the new admin.
        dialog.cancel();
    }

    // Confirm Delete Person
    public void confirmDeletePerson(Dialog dialog, ExpenseRecord record, View v) {
        // Dismiss details dialog
        dialog.dismiss();

        // Show alert message
        Spanned message = Html.fromHtml(
                getString(R.string.strAreYouSureYouWantToDelete)
                        .concat(" <b>")
                        .concat(record.name)
                        .concat("</b> ")
                        .concat(getString(R.string.strFromThisTrip))
        );
        // Same confirmation pattern as for admin; Yes calls deletePerson.
        AlertDialog.Builder confirmAlertDialog = new AlertDialog.Builder(this);
        confirmAlertDialog.setTitle(getString(R.string.strAlert));
        confirmAlertDialog.setMessage(message);
        confirmAlertDialog.setNegativeButton(getString(R.string.strNo), (dialog1, which) -> dialog1.cancel());
        // The person to delete is the one captured when the details dialog was opened.
        confirmAlertDialog.setPositiveButton(getString(R.string.strYes),
                (dialog2, which) -> deletePerson(record, dialog2, which));
        confirmAlertDialog.show();
    }

    // Delete person
    public void deletePerson(ExpenseRecord record, DialogInterface dialog, int which) {
        // Delete person from trip person table
        databaseHelper.deletePerson(record.recordId);

        // Reset the trip update flag
        databaseHelper.updateTripUpdatedFlag(tripId, 0);

        // Reload the persons and all expenses
        reloadPersons();
        // After the reload the deleted person is gone from persons and personIds, so no stale row
        // stays.
        dialog.cancel();
    }

    // Delete trip and its data
    public void deleteTrip(DialogInterface dialog, int which) {
        // Removes the trip row by id, then its places, persons and expenses, and finishes the
        // activity since nothing is left to show.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("Trip_Table", "Trip_Column_Id = ? ",
                new String[]{String.valueOf(tripId)});
        databaseHelper.deletePlacesByTrip(tripId);
        databaseHelper.deletePersonsByTrip(tripId);
        databaseHelper.deleteExpensesByTrip(tripId);
        // Closes this screen and returns to the previous one.
        finish();
    }

    // Reload persons and all expenses
    @SuppressLint("UseSparseArrays")
    public final void reloadPersons() {
        // Clear persons
        persons = new HashMap<>();
        // Fresh collections replace the old ones; the adapter reads these fields on every call, so
        // it sees the new data.
        personIds = new ArrayList<>();

        // First pass builds one record per person with amounts at zero, then the expense pass
        // fills paid and shared sums, and a last pass derives each due amount.
        Cursor personCursor = databaseHelper.queryPersonsByTrip(tripId);

        // Sum of deposits made by non-admin people; the admin's own deposit is left out of it.
        double totalDepositedByOthers = 0;
        if (personCursor != null) {
            if (personCursor.moveToFirst()) {
                do {
                    // Each row gives id, name, admin flag and deposit; the deposit is stored as a
                    // string and parsed as a double.
                    int personId = personCursor.getInt(personCursor.getColumnIndex("Person_Column_Id"));
                    String name = personCursor.getString(personCursor.getColumnIndex("Person_Name"));
                    int personIsAdmin = personCursor.getInt(personCursor.getColumnIndex("Person_Is_Admin"));
                    String depositedAmount = personCursor.getString(personCursor.getColumnIndex("Person_Total_Amount_Deposited"));

                    // An admin row adds nothing to the deposit sum and records its id in adminId;
                    // if several rows were flagged, the last one read wins.
                    if (personIsAdmin == 1) {
                        totalDepositedByOthers += 0;
                        adminId = personId;
                    } else {
                        totalDepositedByOthers += Double.parseDouble(depositedAmount);
                    }

                    // Find calculations
                    Cursor sharedByCursor = databaseHelper.queryExpensesSharedByPersonInTrip(personId, trip.id);
                    // Counts rows only: expenses this person shares plus expenses they paid, so
                    // one they both paid and share counts twice; the total decides whether the
                    // person can be deleted.
                    int totalExpenseSharedBy = sharedByCursor.getCount();
                    sharedByCursor.close();
                    Cursor paidByCursor = databaseHelper.queryExpensesByPerson(personId);
                    int totalExpensePaidBy = paidByCursor.getCount();
                    paidByCursor.close();
                    // This count goes into the record as its expense count; the three amount
                    // fields start at 0.
                    int totalExpense = totalExpenseSharedBy + totalExpensePaidBy;

                    // Add person
                    persons.put(personId, new ExpenseRecord(personId, name, Double.parseDouble(depositedAmount),
                            personIsAdmin, 0, 0, 0, totalExpense));
                    // Keeps cursor order for the list positions.
                    personIds.add(personId);

                } while (personCursor.moveToNext());
            }
            personCursor.close();
        }

        // Second pass: each expense adds its full amount to the payer and an equal part to each
        // sharer.
        Cursor expenseCursor = databaseHelper.queryExpensesByTrip(tripId);
        if (expenseCursor != null) {
            if (expenseCursor.moveToFirst()) {
                do {
                    String amount = expenseCursor.getString(expenseCursor.getColumnIndex("Expense_Amount"));
                    String shareByPersonIds = expenseCursor.getString(expenseCursor.getColumnIndex("Expense_Share_By_Person_Id"));
                    String paidByPersonId = expenseCursor.getString(expenseCursor.getColumnIndex("Expense_By_Person_Id"));

                    // Add paid amount to person
                    ExpenseRecord paidPerson = persons.get(Integer.parseInt(paidByPersonId));
                    // Skipped when the payer id is not among this trip's loaded people.
                    if (paidPerson != null) {
                        paidPerson.totalSpent = Double.parseDouble(amount) + paidPerson.totalSpent;
                    }

                    // Get shared by persons in array
                    String[] sharedByIds = shareByPersonIds.split("\\s*,\\s*");
                    // The list is split on commas with any surrounding spaces; e.g. 90 shared by
                    // "1, 2,3" gives three ids and 30 added to each person's shared amount.
                    double totalShareBy = Double.parseDouble(amount);
                    double amountShareByForEach = totalShareBy / sharedByIds.length;
                    for (String personId : sharedByIds) {
                        // Add share by amount by persons
                        ExpenseRecord sharedPerson = persons.get(Integer.parseInt(personId));
                        // Ids not found among loaded people are skipped, and their part is not
                        // given to anyone else.
                        if (sharedPerson != null) {
                            sharedPerson.amountSharedBy += amountShareByForEach;
                        }
                    }
                } while (expenseCursor.moveToNext());
            }
            expenseCursor.close();
        }

        // Find total due amount for each person
        for (int id : persons.keySet()) {
            // Third pass works out each person's due from the sums above.
            ExpenseRecord person = persons.get(id);

            if (person != null) {
                double depositedAmount = person.amountDeposited;
                double amountSpent = person.totalSpent;
                double amountSharedBy = person.amountSharedBy;
                // Admin due = paid - (shared + deposits by others); non-admin due = deposited +
                // paid - shared. E.g. an admin who paid 300, shares 100 and holds 150 deposited by
                // others gets 50; a non-admin who deposited 150, paid nothing and shares 100 gets
                // +50.
                if (person.isAdmin == 1) {
                    // If admin, total due amount for adjusted
                    amountSpent = amountSpent - (amountSharedBy + totalDepositedByOthers);
                    // The admin's own deposit plays no part in the admin's due amount.
                    person.totalDue = amountSpent;
                } else {
                    double totalDue = depositedAmount + amountSpent - amountSharedBy;
                    // Positive means the person is owed money or holds credit, negative means they
                    // owe.
                    person.totalDue = totalDue;
                }
            }
        }

        // Set list adapter
        personListView.setAdapter(personsAdapter);
    }

    // onResume
    @Override
    public void onResume() {
        // Runs on first show and on every return, so changes made on other screens are reloaded
        // here.
        super.onResume();

        // Section icons and texts
        ImageView imgTransactions = findViewById(R.id.imageViewTransactions);
        ImageView imgReport = findViewById(R.id.imageViewReports);
        ImageView imgCharts = findViewById(R.id.imageViewCharts);
        ImageView imgPlacesToVisit = findViewById(R.id.imageViewPlacesToVisit);
        ImageView imgReport2 = findViewById(R.id.imageViewReports2);
        ImageView imgTransactions2 = findViewById(R.id.imageViewTransactions2);
        ImageView imgCharts2 = findViewById(R.id.imageViewCharts2);
        TextView textTransactions = findViewById(R.id.textViewTransactions);
        TextView textTotalExpenses = findViewById(R.id.textViewTripTotalExpenseTillNow);
        TextView textReports =  findViewById(R.id.textViewReports);
        TextView textCharts = findViewById(R.id.textViewCharts);
        float transparency;
        // Dark text color for the secondary icons and the section labels.
        int color = ContextCompat.getColor(this, R.color.textColorDark);

        // Counts the trip's expenses; with none, the three expense sections are disabled and drawn
        // at half opacity.
        Cursor expenseCountCursor = databaseHelper.queryExpensesByTrip(tripId);
        expenseCount = expenseCountCursor.getCount();
        expenseCountCursor.close();
        if (expenseCount == 0) {
            // No any expense for the trip
            expenseDetailsLayout.setEnabled(false);
            expenseReportLayout.setEnabled(false);
            chartsLayout.setEnabled(false);
            // Half opacity marks the disabled sections; it is also the test for hiding the
            // secondary icons below.
            transparency = 0.5f;
        } else {
            expenseDetailsLayout.setEnabled(true);
            expenseReportLayout.setEnabled(true);
            chartsLayout.setEnabled(true);
            transparency = 1.0f;
        }

        // Set section icons theme color
        imgTransactions.setColorFilter(themeColor);
        // Section icons take the theme color; only the three expense sections are faded.
        imgReport.setColorFilter(themeColor);
        imgCharts.setColorFilter(themeColor);
        imgPlacesToVisit.setColorFilter(themeColor);

        // Set transparency on icons and text
        imgTransactions.setAlpha(transparency);
        imgReport.setAlpha(transparency);
        imgCharts.setAlpha(transparency);

        // Secondary section icons
        imgTransactions2.setColorFilter(color);
        imgReport2.setColorFilter(color);
        imgCharts2.setColorFilter(color);

        // Transparency below 1 happens only when expenseCount is 0.
        if (transparency < 1) {
            // Secondary icons hidden when no expenses are added
            imgTransactions2.setVisibility(View.GONE);
            imgReport2.setVisibility(View.GONE);
            imgCharts2.setVisibility(View.GONE);
        } else {
            // Secondary icons visible when expenses are added
            imgTransactions2.setVisibility(View.VISIBLE);
            imgReport2.setVisibility(View.VISIBLE);
            imgCharts2.setVisibility(View.VISIBLE);
        }

        // Set text color
        textTransactions.setTextColor(color);
        // Labels use the dark color; only the three expense labels are faded.
        textTotalExpenses.setTextColor(color);
        textReports.setTextColor(color);
        textCharts.setTextColor(color);
        textTransactions.setAlpha(transparency);
        textReports.setAlpha(transparency);
        textCharts.setAlpha(transparency);

        // Initialize trip using trip id
        Cursor cursor = databaseHelper.queryTripById(tripId);
        // Builds the trip from its row; the title is set from each row read, and if several rows
        // came back the last one would be kept.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("Trip_Column_Id"));
                    String name = cursor.getString(cursor.getColumnIndex("Trip_Name"));
                    setTitle(name);
                    String description = cursor.getString(cursor.getColumnIndex("Trip_Description"));
                    // Start and end dates are stored in one format and turned into display form by
                    // ExportUtils.toDisplayDate.
                    String startDate = ExportUtils.toDisplayDate(cursor.getString(cursor.getColumnIndex("Trip_Start_Date")));
                    String endDate = ExportUtils.toDisplayDate(cursor.getString(cursor.getColumnIndex("Trip_End_Date")));
                    String currencySymbol = cursor.getString(cursor.getColumnIndex("Trip_Currency_Symbol"));
                    String currencyName = cursor.getString(cursor.getColumnIndex("Trip_Currency_Name"));
                    String budget = cursor.getString(cursor.getColumnIndex("Trip_Budget"));
                    String imageUri = cursor.getString(cursor.getColumnIndex("Trip_Image"));
                    // The trip's own expense counter is set to 0 when the trip object is built
                    // here.
                    String timeStamp = cursor.getString(cursor.getColumnIndex("Trip_Created_Time_Stamp"));
                    trip = new Trip(id, name, description, startDate, endDate, currencySymbol,
                            currencyName, imageUri, budget, 0, timeStamp);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The code below reads trip, so it relies on the trip row having been found above.
        tripNameView.setText(trip.name);
        tripDescriptionView.setText(trip.description);
        String imageUri = trip.image;
        // Picasso loads the image only when the URI's path exists as a file; a missing file or
        // empty value hides the progress bar and shows the default image.
        if (imageUri != null && !imageUri.equals("")) {
            // Checks the URI's path on disk before handing the URI to Picasso.
            File tripImageFile = new File(Uri.parse(trip.image).getPath());
            if (tripImageFile.exists()) {
                Uri uri = Uri.parse(trip.image);
                RequestCreator requestCreator = Picasso.get().load(uri);
                // The default image serves as both placeholder and error image; the callback gets
                // this activity to act when loading ends.
                requestCreator.placeholder(R.drawable.ic_trip_default_image).error(R.drawable.ic_trip_default_image);
                requestCreator.into(tripImageView, new TripImageCallback(this));
            } else {
                progressBar.setVisibility(View.GONE);
                tripImageView.setImageResource(R.drawable.ic_trip_default_image);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            tripImageView.setImageResource(R.drawable.ic_trip_default_image);
        }

        // Reload persons and all expenses
        reloadPersons();

        // Trip total expense
        double tripTotalExpense = 0;
        // Sums every expense amount of the trip in one query to show the total spent so far.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        String query = "SELECT SUM(Expense_Amount) as Total FROM Expense_Table WHERE Trip_Column_Id='" + tripId + "'";
        Cursor qCursor = db.rawQuery(query, null);
        if (qCursor != null) {
            if (qCursor.moveToFirst()) {
                tripTotalExpense = qCursor.getDouble(qCursor.getColumnIndex("Total"));
            }
            qCursor.close();
        }

        // Set trip expense until now
        String formatAmount = ExportUtils.formatAmount(tripTotalExpense);
        // Shown as "(symbol amount)" next to the expenses label.
        textTotalExpenses.setText("(".concat(trip.currencySymbol.concat(formatAmount.concat(")"))));
        // The budget string is parsed as a double; while the total exceeds it, every resume shows
        // the over-budget snackbar.
        if (tripTotalExpense > Double.parseDouble(trip.budget)) {
            Snackbar.make(mainLayout,
                    getString(R.string.strBeCarefulYouAreOverBudget),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    // onClick
    @Override
    public void onClick(View view) {
        Intent intent;
        // The clicked layout's id picks the target screen; each one receives the trip id.
        switch (view.getId()) {
            case R.id.layExpenseDetails: {
                intent = new Intent(this, TripExpensesListActivity.class);
                break;
            }
            case R.id.layExpenseReport: {
                intent = new Intent(this, TripExpenseSummaryActivity.class);
                break;
            }
            case R.id.layCharts: {
                intent = new Intent(this, TripExpensesChartsActivity.class);
                break;
            }
            case R.id.layPlacesToVisit: {
                intent = new Intent(this, TripPlacesToVisitActivity.class);
                break;
            }
            default: {
                // Ids not handled here start nothing.
                return;
            }
        }
        // All four screens receive only the trip id.
        intent.putExtra("TRIP_ID", tripId);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only the export request with returned data continues; a cancelled picker starts nothing.
        if (requestCode == 12 && resultData != null) {
            Uri uri = resultData.getData();
            if (uri != null) {
                // Raw AsyncTask, so the URI travels as the first element of an Object array.
                new ExportReportTask().execute(new Uri[]{uri});
            }
        }
    }

    // Export to Excel
    public final class ExportReportTask extends AsyncTask {
        // Declarations
        public double totalExpenses = 0;
        /**
         * Sum of all people's deposits for the trip, admin included.
         */
        public double totalDeposited = 0;
        /**
         * Expenses in the order they are written to the sheet.
         */
        public ArrayList<Expense> expenses = new ArrayList<>();
        /**
         * Keyed by category name, so rows for the same name are merged and the summary is written
         * in name order.
         */
        public TreeMap<String, CategoryTotal> categoryTotals = new TreeMap<>();
        public ProgressDialog progressDialog;
        /**
         * Target document chosen in the picker; the local XLS file is copied into it.
         */
        public Uri fileUri = null;

        // OnPreExecute
        @Override
        public void onPreExecute() {
            // Blocks the screen with a non-cancelable progress dialog until onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(TripExpensesActivity.this);
            progressDialog.setMessage(getString(R.string.strPleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // Do in background
        @Override
        public Object doInBackground(Object[] objects) {
            // Get file URI object at first
            fileUri = ((Uri[]) objects)[0];

            // Clear expenses and category total list
            expenses = new ArrayList<>();
            // Reset on each run so a task never carries rows from an earlier run.
            categoryTotals = new TreeMap<>();

            // Get only total deposit amount
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // Deposit total covers every person of the trip, unlike the non-admin sum used in
            // reloadPersons.
            String query = "SELECT SUM(Person_Total_Amount_Deposited) as Total FROM Person_Table WHERE Person_Trip_Id='"
                    + tripId + "'";
            Cursor qCursor = db.rawQuery(query, null);
            if (qCursor != null) {
                if (qCursor.moveToFirst()) {
                    totalDeposited = qCursor.getDouble(qCursor.getColumnIndex("Total"));
                }
                qCursor.close();
            }

            // Get all expenses for the trip
            Cursor eCursor = databaseHelper.queryExpensesByTrip(tripId);
            if (eCursor != null) {
                // Starts at the last row and steps back with moveToPrevious, so expenses are
                // listed in reverse of the query order.
                if (eCursor.moveToLast()) {
                    do {
                        int id = eCursor.getInt(eCursor.getColumnIndex("Expense_Column_Id"));
                        String amount = eCursor.getString(eCursor.getColumnIndex("Expense_Amount"));
                        String title = eCursor.getString(eCursor.getColumnIndex("Expense_Description"));
                        String date = ExportUtils.toDisplayDate(eCursor.getString(eCursor.getColumnIndex("Expense_Date")));
                        String shareByPersonIds = eCursor.getString(eCursor.getColumnIndex("Expense_Share_By_Person_Id"));
                        String paidByPersonId = eCursor.getString(eCursor.getColumnIndex("Expense_By_Person_Id"));
                        int categoryId = eCursor.getInt(eCursor.getColumnIndex("Expense_Category_Id"));
                        // The running total adds every expense amount and becomes the total
                        // expense cell.
                        totalExpenses += Double.parseDouble(amount);

                        // Category Details
                        Cursor cCursor = databaseHelper.queryCategoryById(categoryId);
                        // Empty name and icon remain when the category row is missing, and such
                        // expenses are grouped under the empty name.
                        String categoryName = "";
                        String categoryIcon = "";
                        if (cCursor != null) {
                            if (cCursor.moveToFirst()) {
                                categoryName = cCursor.getString(cCursor.getColumnIndex("Category_Name"));
                                categoryIcon = cCursor.getString(cCursor.getColumnIndex("Category_Icon_Name"));
                            }
                            cCursor.close();
                        }

                        // Add total amount for each category
                        CategoryTotal categoryTotal = categoryTotals.get(categoryName);
                        // The first expense of a category creates its total with count 1 and a
                        // color from the icon name; later ones add their amount and increase the
                        // count.
                        if (categoryTotal == null) {
                            categoryTotal =
                                    new CategoryTotal(categoryId, ExportUtils.getCategoryColor(categoryIcon),
                                            categoryName, categoryIcon, Double.parseDouble(amount), 1);
                        } else {
                            categoryTotal.total = Double.parseDouble(amount) + categoryTotal.total;
                            categoryTotal.count++;
                        }
                        // Putting the same object back is harmless for an existing key and adds
                        // new ones.
                        categoryTotals.put(categoryName, categoryTotal);

                        // Get paid by person name
                        String personName = "";
                        // Payer name from the person row; stays empty when no row is found.
                        Cursor pCursor = databaseHelper.queryPersonById(paidByPersonId);
                        if (pCursor != null) {
                            if (pCursor.moveToFirst()) {
                                do {
                                    personName = pCursor.getString(pCursor.getColumnIndex("Person_Name"));
                                } while (pCursor.moveToNext());
                            }
                            pCursor.close();
                        }

                        // Get all share by persons
                        String[] sharedByIds = shareByPersonIds.split("\\s*,\\s*");
                        // Share ids are resolved to names through the persons map from the last
                        // reloadPersons; ids without a match are dropped.
                        ArrayList<String> sharedBy = new ArrayList<>();
                        for (String personId : sharedByIds) {
                            for (ExpenseRecord person : TripExpensesActivity.this.persons.values()) {
                                if (person.recordId == Integer.parseInt(personId)) {
                                    sharedBy.add(person.name);
                                    break;
                                }
                            }
                        }

                        // When every person shares the expense, show "All" instead of the names
                        String sharedByPersons = TextUtils.join(",", sharedBy);
                        // Compares counts only, so when the resolved names number the same as all
                        // loaded people, the localized "All" is written instead.
                        if (sharedBy.size() == TripExpensesActivity.this.persons.size()) {
                            sharedByPersons = getString(R.string.strAll);
                        }

                        // Add new expense
                        Expense expense = new Expense(id, amount, title, date, shareByPersonIds, sharedByPersons,
                                categoryId, categoryName, categoryIcon, paidByPersonId, personName);
                        // Each expense keeps both the raw share ids and the display names.
                        expenses.add(expense);
                    } while (eCursor.moveToPrevious());
                }
                eCursor.close();
            }
            return "Done";
        }

        // OnPostExecute
        @Override
        public void onPostExecute(Object s) {
            // Runs on the main thread; with no expenses it shows a notice and writes no file.
            if (expenses.size() == 0) {
                // No recorded transactions found
                ExportUtils.showNotice(TripExpensesActivity.this, getString(R.string.strNoTransactionsFound));
            } else {
                // Header text is the trip name, a line break, then "start - end" in display dates.
                String header = trip.name
                        .concat("\n".concat(
                                trip.startDate
                                        .concat(" - ".concat(trip.endDate)))
                        );

                // Create XLS file in the app's external files directory
                ExcelUtils.amountPrefix = trip.currencySymbol;
                File[] dirs = ContextCompat.getExternalFilesDirs(TripExpensesActivity.this, null);
                // The workbook is first written into the first external files directory under the
                // name chosen for export.
                File xlsFile = new File(dirs[0].getPath() + "/" + exportFileName);
                // Balance is deposits minus expenses; e.g. 500 deposited and 620 spent gives -120,
                // written as "-" + prefix + formatAmount(120).
                double balance = totalDeposited - totalExpenses;
                WorkbookSettings settings = new WorkbookSettings();
                try {
                    WritableWorkbook workbook = Workbook.createWorkbook(xlsFile, settings);
                    // A single sheet at index 0 named with the localized expense record title.
                    WritableSheet sheet = workbook.createSheet(getString(R.string.strExpenseRecord), 0);
                    try {
                        // Report header and totals
                        sheet.addCell(new Label(0, 0, getString(R.string.app_name)));
                        sheet.addCell(new Label(0, 3, getString(R.string.strReportFor)));
                        sheet.addCell(new Label(1, 3, header));
                        sheet.addCell(new Label(0, 5, getString(R.string.strDeposit)));
                        sheet.addCell(new Label(1, 5, ExcelUtils.amountPrefix + ExportUtils.formatAmount(totalDeposited)));
                        sheet.addCell(new Label(2, 5, getString(R.string.strTotalExpense)));
                        sheet.addCell(new Label(3, 5, ExcelUtils.amountPrefix + ExportUtils.formatAmount(totalExpenses)));
                        sheet.addCell(new Label(4, 5, getString(R.string.strBalance)));
                        // A negative balance puts the minus sign before the currency prefix and
                        // shows the absolute amount.
                        sheet.addCell(balance < 0
                                ? new Label(5, 5, "-" + ExcelUtils.amountPrefix + ExportUtils.formatAmount(Math.abs(balance)))
                                : new Label(5, 5, ExcelUtils.amountPrefix + ExportUtils.formatAmount(balance)));

                        // Category totals
                        sheet.addCell(new Label(0, 7, getString(R.string.strCategoryName)));
                        // Category headings sit at row 7 and one row per category follows from row
                        // 8.
                        sheet.addCell(new Label(1, 7, getString(R.string.strNumberOfTransactions)));
                        sheet.addCell(new Label(2, 7, getString(R.string.strAmount)));
                        int row = 8;
                        for (CategoryTotal categoryTotal : categoryTotals.values()) {
                            ExcelUtils.addSummaryRows(sheet, row, categoryTotal, TripExpensesActivity.this);
                            row++;
                        }

                        // Expenses, after one empty row
                        row++;
                        // With three categories filling rows 8 to 10, row reaches 11 after the
                        // loop, becomes 12 here for the headings, and expenses start at row 13.
                        sheet.addCell(new Label(0, row, getString(R.string.strDate2)));
                        sheet.addCell(new Label(1, row, getString(R.string.strCategoryName)));
                        sheet.addCell(new Label(2, row, getString(R.string.strAmountSharedBy)));
                        sheet.addCell(new Label(3, row, getString(R.string.strDescription)));
                        sheet.addCell(new Label(4, row, getString(R.string.strAmount)));
                        // Expense rows follow the headings one per row, in the list's reverse
                        // query order.
                        row++;
                        for (int index = 0; index < expenses.size(); index++) {
                            ExcelUtils.addExpenseRows(sheet, row, expenses.get(index));
                            row++;
                        }
                    } catch (WriteException e) {
                        // A failed cell write skips the remaining cells, but the workbook is still
                        // written and closed.
                        e.printStackTrace();
                    }
                    // The workbook must be written before it is closed, or the file holds no sheet
                    // data.
                    workbook.write();
                    try {
                        workbook.close();
                    } catch (WriteException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Copy the XLS file into the document chosen by the user
                try {
                    // Opens the chosen document for writing and copies the local XLS bytes into
                    // it.
                    ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(fileUri, "w");
                    if (descriptor != null) {
                        FileOutputStream documentStream = new FileOutputStream(descriptor.getFileDescriptor());
                        // The whole file is read into memory; its length is cast to int.
                        int length = (int) xlsFile.length();
                        byte[] bytes = new byte[length];
                        byte[] buffer = new byte[length];
                        try (FileInputStream inputStream = new FileInputStream(xlsFile)) {
                            // One read may return fewer bytes than asked; the loop reads the rest
                            // into buffer and copies each chunk to offset length - remaining, e.g.
                            // 1000 bytes with 600 read first puts the next chunk at offset 600.
                            int read = inputStream.read(bytes, 0, length);
                            if (read < length) {
                                int chunk;
                                for (int remaining = length - read; remaining > 0; remaining -= chunk) {
                                    chunk = inputStream.read(buffer, 0, remaining);
                                    System.arraycopy(buffer, 0, bytes, length - remaining, chunk);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Writes the whole array in one call to the chosen document, then closes
                        // the stream and the descriptor.
                        documentStream.write(bytes);
                        documentStream.close();
                        descriptor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog gets the local file rather than the chosen document, along with the
                // open flag.
                ExportUtils.showExportDialog(TripExpensesActivity.this, xlsFile, openAfterExport);
            }

            // Dismiss progress
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    // Hide Keyboard
    public final void hideKeyboard(EditText input) {
        // Hides the soft keyboard using the field's window token; nothing happens if the service
        // is unavailable.
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    // Create Options Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The trip menu supplies the add person, export, delete and edit items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_trip, menu);
        return true;
    }
}
