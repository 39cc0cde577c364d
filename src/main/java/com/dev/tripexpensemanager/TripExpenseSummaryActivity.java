/*
 * Builds an expense report for one trip, from the trip id passed in the intent extras. onCreate
 * applies the saved theme and reads the trip, its persons and its expenses through
 * TripDatabaseHelper. It totals each person's spending, deposit and share, and their due or
 * refund, in a map keyed by person id. It then fills five parallel column layouts, each with a
 * header, one row per person and a closing total row. The options menu captures the export layout
 * as an image and offers it to share targets, or switches between forced landscape and portrait
 * orientation.
 */
package com.dev.tripexpensemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.BannerAdListener;
import app.export.DateFormats;
import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import app.model.ExpenseRecord;
import app.model.Trip;
import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.HashMap;

//This activity shows expense summary of trip 
public class TripExpenseSummaryActivity extends AppCompatActivity implements DateFormats {
    /**
     * Read from the "TRIP_ID" extra; it stays 0 when the intent carries no extras.
     */
    public int tripId;
    /**
     * Set only inside the trip cursor loop; the row-building code reads its currencySymbol, so it
     * relies on the trip query returning a row.
     */
    public Trip thisTrip;

    /**
     * Theme colors read from preferences in onCreate, after setContentView, and applied to the
     * title, the main background and every header row.
     */
    public int myColorPrimary;
    public int myColorBackground;
    public TextView textViewTitle;

    //Declare expense summary different view 
    public LinearLayout layoutPersons;
    /**
     * The five column layouts are filled in the same loop, one row each per person, so row n of
     * every column belongs to the same person.
     */
    public LinearLayout laySpent;
    public LinearLayout layDeposit;
    public LinearLayout layOSharedBy;
    public LinearLayout layDue;
    /**
     * The container captured as a bitmap when the share action runs.
     */
    public LinearLayout layToExport;

    public TripDatabaseHelper databaseHelper;
    /**
     * The two orientation items are kept so each can hide itself and reveal the other when
     * selected.
     */
    public MenuItem menuItemPortrait;
    public MenuItem menuItemLandscape;

    /**
     * Inflates the bold row that has a background and appends it to the given column. It is used
     * for both the column titles and the closing total row; the total row passes empty strings for
     * columns without a total, so every column keeps the same number of rows.
     */
    public final void addHeaderToAll(LinearLayout linearLayout, String strHeader) {
        View rowView = LayoutInflater.from(this).inflate(R.layout.activity_trip_expense_summary_textview_bold_with_background, linearLayout, false);

        LinearLayout linearLayout1 = (LinearLayout) rowView.findViewById(R.id.layMain);
        // The background and text colors come from the fields set in onCreate, so this must only
        // be called after those fields are assigned.
        linearLayout1.setBackgroundColor(myColorBackground);

        TextView textViewSummary = (TextView) rowView.findViewById(R.id.textView1);
        textViewSummary.setTextColor(myColorPrimary);
        textViewSummary.setText(strHeader);

        View view = (View) rowView.findViewById(R.id.view1);
        // view1 is forced visible here; the plain row in addSummaryRow never touches it.
        view.setVisibility(View.VISIBLE);

        linearLayout.addView(rowView);
    }

    /**
     * Appends one plain text row to a column. Passing the parent to inflate with attachToRoot
     * false keeps its layout params, and addView attaches the row.
     */
    public final void addSummaryRow(LinearLayout linearLayout, String strRowSummary) {
        View rowView = LayoutInflater.from(this).inflate(R.layout.activity_trip_expense_summary_textview1, linearLayout, false);

        TextView textViewSummary = (TextView) rowView.findViewById(R.id.textView1);
        textViewSummary.setText(strRowSummary);

        linearLayout.addView(rowView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored theme number picks one of 25 styles, 0 to 24; any other value leaves the
        // activity's default theme. setTheme only takes effect because it runs before
        // setContentView.
        int tempInt = ExportUtils.getIntPreference(TripExpenseSummaryActivity.this, "pref_app_theme_color_number", 0);

        if (tempInt == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (tempInt == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (tempInt == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (tempInt == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (tempInt == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (tempInt == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (tempInt == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (tempInt == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (tempInt == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (tempInt == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (tempInt == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (tempInt == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (tempInt == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (tempInt == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (tempInt == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (tempInt == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (tempInt == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (tempInt == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (tempInt == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (tempInt == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (tempInt == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (tempInt == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (tempInt == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (tempInt == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (tempInt == 24) {
            setTheme(R.style.AppThemeForAll24);
        }

        setContentView(R.layout.activity_trip_expense_summary);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle(getString(R.string.strExpenseReport));

        //Create instance of DatabaseHelper class to access database
        databaseHelper = new TripDatabaseHelper(this);

        // Without extras, tripId keeps its default of 0 and all three queries run with that id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getInt("TRIP_ID");
        }

        layoutPersons = (LinearLayout) findViewById(R.id.layPersons);
        laySpent = (LinearLayout) findViewById(R.id.laySpent);
        layDeposit = (LinearLayout) findViewById(R.id.layDeposit);
        layOSharedBy = (LinearLayout) findViewById(R.id.layShareBy);
        layDue = (LinearLayout) findViewById(R.id.layDue);
        layToExport = (LinearLayout) findViewById(R.id.layToExport);

        textViewTitle = (TextView) findViewById(R.id.textViewTripTitle);

        Cursor myCursorTrip = databaseHelper.queryTripById(tripId);

        if (myCursorTrip != null) {
            if (myCursorTrip.moveToFirst()) {
                // If the query returned several rows, the last row wins for both the title and
                // thisTrip.
                do {
                    //Get all column data from cursor 
                    int tid = myCursorTrip.getInt(myCursorTrip.getColumnIndex("Trip_Column_Id"));
                    String tName = myCursorTrip.getString(myCursorTrip.getColumnIndex("Trip_Name"));
                    String tDescription = myCursorTrip.getString(myCursorTrip.getColumnIndex("Trip_Description"));
                    String tStartDate = myCursorTrip.getString(myCursorTrip.getColumnIndex("Trip_Start_Date"));
                    // Both dates go through toDisplayDate before they are shown or stored in
                    // thisTrip.
                    tStartDate = ExportUtils.toDisplayDate(tStartDate);

                    String tEndDate = myCursorTrip.getString(myCursorTrip.getColumnIndex("Trip_End_Date"));
                    tEndDate = ExportUtils.toDisplayDate(tEndDate);

                    String tCurrencySymbol = myCursorTrip.getString(myCursorTrip.getColumnIndex("Trip_Currency_Symbol"));
                    String tCurrencyName = myCursorTrip.getString(myCursorTrip.getColumnIndex("Trip_Currency_Name"));
                    String tBudget = myCursorTrip.getString(myCursorTrip.getColumnIndex("Trip_Budget"));
                    String tImage = myCursorTrip.getString(myCursorTrip.getColumnIndex("Trip_Image"));
                    String tCreationDate = myCursorTrip.getString(myCursorTrip.getColumnIndex("Trip_Created_Time_Stamp"));

                    // The title reads as name (start - end), built from the converted dates.
                    textViewTitle.setText(tName.concat(" (".concat(tStartDate.concat(" - ".concat(tEndDate.concat(")"))))));

                    // Argument order differs from the cursor read order: the image comes before
                    // the budget here, and a fixed 0.0 is passed before the creation timestamp.
                    thisTrip = new Trip(tid, tName, tDescription, tStartDate, tEndDate, tCurrencySymbol, tCurrencyName, tImage, tBudget, 0.0, tCreationDate);
                } while (myCursorTrip.moveToNext());
            }

            //Close cursor after performing operations
            myCursorTrip.close();
        }

        //Theme/appearance colors-
        myColorPrimary = ExportUtils.getIntPreference(this, "pref_app_theme_color", ContextCompat.getColor(this, R.color.colorPrimary));


        // Unlike the primary color, this preference is read straight from the "sharedpreferences"
        // file.
        myColorBackground = this.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_app_theme_color_background", ContextCompat.getColor(this, R.color.colorBackground));

        textViewTitle.setBackgroundColor(myColorPrimary);
        textViewTitle.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        LinearLayout linLayMain = (LinearLayout) findViewById(R.id.layMain);
        linLayMain.setBackgroundColor(myColorBackground);

        //Get Expense here from db
        double totalAmountDeposit = 0;
        double totalAmountSpent = 0;

        HashMap<Integer, ExpenseRecord> myExpenseALLRecords = new HashMap<>();

        Cursor personCursor = databaseHelper.queryPersonsByTrip(tripId);

        if (personCursor != null) {
            if (personCursor.moveToFirst()) {
                do {
                    int personId = personCursor.getInt(personCursor.getColumnIndex("Person_Column_Id"));
                    String personName = personCursor.getString(personCursor.getColumnIndex("Person_Name"));
                    int isAdmin = personCursor.getInt(personCursor.getColumnIndex("Person_Is_Admin"));
                    String depositedAmount = personCursor.getString(personCursor.getColumnIndex("Person_Total_Amount_Deposited"));

                    // The admin's deposit is left out of the trip-wide deposit total, but the
                    // record below still stores the admin's own deposit amount.
                    if (isAdmin == 1) {
                        totalAmountDeposit = totalAmountDeposit + 0;
                    } else {
                        totalAmountDeposit = totalAmountDeposit + Double.parseDouble(depositedAmount);
                    }

                    // Each person starts with zero spent, zero share and zero due; the expense
                    // pass adds to these fields in place on the same objects.
                    myExpenseALLRecords.put(personId, new ExpenseRecord(personId, personName, Double.parseDouble(depositedAmount), isAdmin, 0.0, 0.0, 0.0, 0));

                } while (personCursor.moveToNext());
            }
            //Close cursor after performing operations
            personCursor.close();
        }

        //set amount deposit by persons

        Cursor expenseCursor = databaseHelper.queryExpensesByTrip(tripId);

        if (expenseCursor != null) {
            // Expenses are walked from last to first; the order does not change the sums beyond
            // floating-point rounding.
            if (expenseCursor.moveToLast()) {
                do {
                    String amount = expenseCursor.getString(expenseCursor.getColumnIndex("Expense_Amount"));
                    String splitBy = expenseCursor.getString(expenseCursor.getColumnIndex("Expense_Share_By_Person_Id"));
                    String expenseBy = expenseCursor.getString(expenseCursor.getColumnIndex("Expense_By_Person_Id"));

                    totalAmountSpent = totalAmountSpent + Double.parseDouble(amount);

                    // The payer is looked up by numeric id; a payer with no person record adds to
                    // the trip total but to nobody's spent column.
                    ExpenseRecord ex1 = myExpenseALLRecords.get(Integer.parseInt(expenseBy));
                    if (ex1 != null) {
                        ex1.totalSpent += Double.parseDouble(amount);
                    }

                    // The share list is a comma-separated id list with optional spaces, so "1,
                    // 2,3" splits into three ids. A non-numeric entry makes Integer.parseInt
                    // throw.
                    String[] splitByArray = splitBy.split("\\s*,\\s*");

                    //Find each person's share
                    double eachPersonShare = Double.parseDouble(amount) / (double) splitByArray.length;

                    for (String splitByPersonId : splitByArray) {
                        ExpenseRecord ex = myExpenseALLRecords.get(Integer.parseInt(splitByPersonId));

                        if (ex != null) {
                            ex.amountSharedBy += eachPersonShare;
                        }
                    }

                } while (expenseCursor.moveToPrevious());
            }
            //Close cursor after performing operations
            expenseCursor.close();
        }

        //Set due/refund
        for (int key : myExpenseALLRecords.keySet()) {
            ExpenseRecord ex1 = myExpenseALLRecords.get(key);
            if (ex1 != null) {

                // For a regular person, due = spent + deposited - share. A person who deposited
                // 100, spent nothing and owes a 75 share gets +25.
                double balance = (ex1.totalSpent + ex1.amountDeposited) - ex1.amountSharedBy;
                if (ex1.isAdmin == 1) {
                    // The admin's due instead subtracts everyone else's deposits. Example: the
                    // admin pays 150 split between the admin and one person who deposited 100, so
                    // each share is 75. The admin's due is 150 - (75 + 100) = -25, and the other
                    // person's is 100 - 75 = +25, so the two balance out.
                    ex1.totalDue = ex1.totalSpent - (ex1.amountSharedBy + totalAmountDeposit);
                } else {
                    ex1.totalDue = balance;
                }
            }
        }

        //display data 
        layoutPersons.removeAllViews();
        laySpent.removeAllViews();
        layDeposit.removeAllViews();
        layOSharedBy.removeAllViews();
        layDue.removeAllViews();

        addHeaderToAll(layoutPersons, getString(R.string.strPerson));
        addHeaderToAll(laySpent, getString(R.string.strSpent));
        addHeaderToAll(layDeposit, getString(R.string.strDeposit));
        addHeaderToAll(layOSharedBy, getString(R.string.strExpenseByPerson));
        addHeaderToAll(layDue, getString(R.string.strDueOrRefund));

        //add rows        
        for (int key : myExpenseALLRecords.keySet()) {
            ExpenseRecord ex1 = myExpenseALLRecords.get(key);
            if (ex1 != null) {
                if (ex1.isAdmin == 1) {
                    // The admin is marked by appending the localized admin label after the name.
                    addSummaryRow(layoutPersons, ex1.name.concat(" ").concat(getString(R.string.strAdmin)));
                } else {
                    addSummaryRow(layoutPersons, ex1.name);
                }
                // Amounts are shown as the trip's currency symbol followed by
                // ExportUtils.formatAmount of the value.
                addSummaryRow(laySpent, thisTrip.currencySymbol.concat(ExportUtils.formatAmount(ex1.totalSpent)));
                addSummaryRow(layDeposit, thisTrip.currencySymbol.concat(ExportUtils.formatAmount(ex1.amountDeposited)));
                addSummaryRow(layOSharedBy, thisTrip.currencySymbol.concat(ExportUtils.formatAmount(ex1.amountSharedBy)));

                //Due or refund in bold, colored by sign
                View rowView = LayoutInflater.from(this).inflate(R.layout.activity_trip_expense_summary_textview_bold, layDue, false);

                TextView textViewSummary = (TextView) rowView.findViewById(R.id.textView1);

                int colorDue;
                // A negative due shows as "-" plus the symbol and the absolute amount, in the over
                // color. Zero and positive values show with "+" in the due color, so -25 displays
                // as "-", the symbol, then 25 formatted.
                if (ex1.totalDue < 0) {
                    textViewSummary.setText("-".concat(thisTrip.currencySymbol.concat(ExportUtils.formatAmount(Math.abs(ex1.totalDue)))));
                    colorDue = R.color.colorDueOver;
                } else {
                    textViewSummary.setText("+".concat(thisTrip.currencySymbol.concat(ExportUtils.formatAmount(Math.abs(ex1.totalDue)))));
                    colorDue = R.color.colorDue;
                }

                textViewSummary.setTextColor(ContextCompat.getColor(this, colorDue));

                layDue.addView(rowView);
            }
        }

        //Add sum row
        addHeaderToAll(layoutPersons, getString(R.string.strTotal));
        addHeaderToAll(laySpent, thisTrip.currencySymbol.concat(ExportUtils.formatAmount(totalAmountSpent)));
        addHeaderToAll(layDeposit, "");
        addHeaderToAll(layOSharedBy, "");
        addHeaderToAll(layDue, "");

        //show Ad if network is available
        if (ExportUtils.isNetworkAvailable(this)) {
            // Any non-empty value under "pref_pro_app_purchased" suppresses the banner; an empty
            // or missing value loads it.
            String pro = this.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getString("pref_pro_app_purchased", "");

            //Show ad if only app is not purchased 
            if (pro.equals("")) { //app needs to buy to remove ads                
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView mAdView = (AdView) findViewById(R.id.adView);
                mAdView.loadAd(adRequest);
                // The listener is attached after loadAd and receives both the activity and the
                // AdView.
                mAdView.setAdListener(new BannerAdListener(TripExpenseSummaryActivity.this, mAdView));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate menu
        getMenuInflater().inflate(R.menu.menu_expense_summary, menu);

        //find menu items
        menuItemPortrait = menu.findItem(R.id.actionPortrait);
        // Landscape starts visible and portrait hidden; onOptionsItemSelected swaps them each time
        // one is chosen.
        menuItemLandscape = menu.findItem(R.id.actionLandscape);

        menuItemPortrait.setVisible(false);
        menuItemLandscape.setVisible(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //respond to menu item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves like the system back button.
                onBackPressed();
                return true;
            case R.id.actionShare:

                // Create bitmap screen capture
                Bitmap bitmap = ExportUtils.captureView(layToExport);

                // The captured bitmap is written to a new file from createPhotoFile, and the
                // returned Uri's path is reused to rebuild that File.
                Uri bmpUri = ExportUtils.saveBitmapToFile(bitmap, ExportUtils.createPhotoFile(TripExpenseSummaryActivity.this));

                // The authority, package name plus ".provider", has to match the FileProvider
                // declared for the app, or getUriForFile throws instead of returning a content
                // URI.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(bmpUri.getPath()));

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The image is sent as JPEG through a chooser titled with the share string, so the
                // user picks the target app.
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.strShare)));

                return true;
            case R.id.actionLandscape:
                menuItemLandscape.setVisible(false);
                menuItemPortrait.setVisible(true);

                // Locks the screen to landscape and swaps which orientation item is offered; the
                // portrait case mirrors this.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return true;
            case R.id.actionPortrait:
                menuItemPortrait.setVisible(false);
                menuItemLandscape.setVisible(true);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            default:
                // Unhandled items go to the superclass, which returns false for items it does not
                // handle either.
                return super.onOptionsItemSelected(item);
        }
    }
}
