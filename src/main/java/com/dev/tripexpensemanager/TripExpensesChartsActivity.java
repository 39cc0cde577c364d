/*
 * Shows a trip's expenses as charts, summed by category, payer or date, on a pager with a pie page
 * and a bar page. Each time the activity resumes, a background task reloads the expenses from the
 * database. It replaces the shared expenses list and builds the total text. It then replays the
 * action-bar spinner's current selection, which sums the amounts and rebuilds the pager. The
 * spinner field is set only once the options menu exists, so a load that finishes earlier skips
 * the replay. The spinner's own first selection then draws the charts instead.
 */
package com.dev.tripexpensemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.BannerAdListener;
import app.trip.adapter.ChartPagerAdapter;
import app.chart.BarChartFragment;
import app.chart.PieChartFragment;
import app.export.DateFormats;
import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import app.model.Expense;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Vector;

public class TripExpensesChartsActivity extends AppCompatActivity implements DateFormats {

    /**
     * Kept so the click listeners can swap visibility, showing only the option for the orientation
     * not last requested.
     */
    public MenuItem portraitMenuItem, landscapeMenuItem;
    /**
     * tripId comes from the "TRIP_ID" extra and stays 0 when the intent has no extras; themeColor
     * tints the tab strip and the selected spinner item.
     */
    public int tripId, themeColor;
    public ProgressBar progressBar;
    /**
     * Starts empty and is replaced whole by the load task, so a selection made before loading
     * finishes draws charts with no entries.
     */
    public ArrayList<Expense> expenses = new ArrayList<>();
    public TripDatabaseHelper database;
    public ViewPager viewPager;
    /**
     * Stays empty until onPostExecute builds it, so charts drawn before the first load finishes
     * get an empty total.
     */
    public String totalExpenseText = "";
    /**
     * The grouping spinner of the action bar, kept so a finished load can redraw the charts.
     */
    public Spinner spinner;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so that the inflated layout picks up its
        // styles.
        setThemeToActivities();
        setContentView(R.layout.activity_trip_expenses_charts);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.strCharts));

        Bundle bundle = getIntent().getExtras();
        // Without extras tripId keeps its default of 0 and the database queries use that id.
        if (bundle != null) {
            tripId = bundle.getInt("TRIP_ID");
        }

        database = new TripDatabaseHelper(this);
        progressBar = findViewById(R.id.progressBar1);
        viewPager = findViewById(R.id.viewPager);
        // Falls back to colorPrimary when no theme color preference is stored.
        themeColor = ExportUtils.getIntPreference(this, "pref_app_theme_color", ContextCompat.getColor(this, R.color.colorPrimary));
        int themeBackgroundColor = ContextCompat.getColor(this, R.color.colorBackground);
        SharedPreferences sharedPref = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
        // Read straight from the "sharedpreferences" file, keeping colorBackground when the key is
        // missing.
        themeBackgroundColor = sharedPref.getInt("pref_app_theme_color_background", themeBackgroundColor);

        LinearLayout layMain = findViewById(R.id.layMain);
        layMain.setBackgroundColor(themeBackgroundColor);

        PagerTabStrip pagerTabStrip = findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setBackgroundColor(themeColor);

        // The banner is requested only when a network is available and no purchase value is stored
        // under "pref_pro_app_purchased".
        if (ExportUtils.isNetworkAvailable(this)) {
            SharedPreferences preferences = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
            String purchased = preferences.getString("pref_pro_app_purchased", "");
            if (purchased.equals("")) {
                //Show Admobs
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                AdRequest adRequest = adRequestBuilder.build();
                AdView adView = findViewById(R.id.adView);
                adView.loadAd(adRequest);
                adView.setAdListener(new BannerAdListener(this, adView));
            }
        }

    }

    /**
     * Maps the stored theme number 0 to 24 to the matching style, so a stored 7 selects
     * AppThemeForAll7 and the default 0 selects AppThemeForAll. Any other number sets no style and
     * keeps the theme the activity already has.
     */
    private void setThemeToActivities() {
        int themeColor = ExportUtils.getIntPreference(this, "pref_app_theme_color_number", 0);
        if (themeColor == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (themeColor == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (themeColor == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (themeColor == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (themeColor == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (themeColor == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (themeColor == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (themeColor == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (themeColor == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (themeColor == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (themeColor == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (themeColor == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (themeColor == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (themeColor == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (themeColor == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (themeColor == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (themeColor == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (themeColor == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (themeColor == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (themeColor == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (themeColor == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (themeColor == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (themeColor == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (themeColor == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (themeColor == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_charts, menu);

        // The action view of spExpenseDetails is cast to Spinner, so the menu resource must
        // declare a Spinner there.
        Spinner sp = (Spinner) menu.findItem(R.id.spExpenseDetails).getActionView();
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.arrMenuCharts, R.layout.activity_trip_expenses_list_spinner_list_items);
        adapter.setDropDownViewResource(R.layout.activity_trip_expenses_list_spinner_list_items);
        sp.setAdapter(adapter);
        // Stored so that onPostExecute can replay the current selection once new data is loaded.
        spinner = sp;

        sp.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            // Recomputes the sums on each call. Positions 0, 1 and 2 group by category name, payer
            // name and display date, following the order of arrMenuCharts. Any other position
            // leaves both lists empty.
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                ((TextView) view).setTextColor(ContextCompat.getColor(TripExpensesChartsActivity.this, R.color.colorWhite));
                // The selected view is cast to TextView, so the spinner item layout's root must be
                // a TextView.
                view.setBackgroundColor(themeColor);

                // Sum the expense amounts per label of the selected grouping
                ArrayList<String> labels = new ArrayList<>();
                ArrayList<Float> values = new ArrayList<>();
                // Labels keep the order in which they are first seen, and values stays
                // index-aligned with them. For example, Food 10, Taxi 5 and Food 2.5 give labels
                // [Food, Taxi] and values [12.5, 5.0].
                if (position == 0) {
                    for (Expense expense : expenses) {
                        String categoryName = expense.categoryName;
                        float amount = Float.parseFloat(expense.amount);
                        if (labels.contains(categoryName)) {
                            int index = labels.indexOf(categoryName);
                            float prevValue = values.get(index);
                            values.set(index, prevValue + amount);
                        } else {
                            labels.add(categoryName);
                            values.add(amount);
                        }
                    }

                } else if (position == 1) {
                    for (Expense expense : expenses) {
                        String personName = expense.payerName;
                        float amount = Float.parseFloat(expense.amount);
                        if (labels.contains(personName)) {
                            int index = labels.indexOf(personName);
                            float prevValue = values.get(index);
                            values.set(index, prevValue + amount);
                        } else {
                            labels.add(personName);
                            values.add(amount);
                        }
                    }
                } else if (position == 2) {
                    for (Expense expense : expenses) {
                        // Dates were converted to display form while loading, so expenses whose
                        // display strings match are summed together.
                        String expenseDate = expense.date;
                        float amount = Float.parseFloat(expense.amount);
                        if (labels.contains(expenseDate)) {
                            int index = labels.indexOf(expenseDate);
                            float prevValue = values.get(index);
                            values.set(index, prevValue + amount);
                        } else {
                            labels.add(expenseDate);
                            values.add(amount);
                        }
                    }
                }

                // New fragments and a new adapter are built on every selection, so the pages
                // always get the latest labels, values and total text.
                Vector<Fragment> fragments = new Vector<>();

                fragments.add(new PieChartFragment());
                fragments.add(new BarChartFragment());

                ChartPagerAdapter chartPagerAdapter = new ChartPagerAdapter(TripExpensesChartsActivity.this,
                        getSupportFragmentManager(), fragments, labels, values, totalExpenseText);

                // setAdapter resets the pager to the first page. Saving and restoring the index
                // keeps the user on the pie or bar page while switching grouping.
                int currentItem = viewPager.getCurrentItem();
                viewPager.setAdapter(chartPagerAdapter);
                viewPager.setCurrentItem(currentItem);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        portraitMenuItem = menu.findItem(R.id.actionPortrait);
        landscapeMenuItem = menu.findItem(R.id.actionLandscape);

        // The menu starts with only the landscape option showing, whatever the current orientation
        // is.
        portraitMenuItem.setVisible(false);
        landscapeMenuItem.setVisible(true);

        // Each option hides itself, shows the other one and requests its orientation.
        portraitMenuItem.setOnMenuItemClickListener(item -> {
            portraitMenuItem.setVisible(false);
            landscapeMenuItem.setVisible(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        });

        landscapeMenuItem.setOnMenuItemClickListener(item -> {
            portraitMenuItem.setVisible(true);
            landscapeMenuItem.setVisible(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return true;
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The action-bar up arrow acts as back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task is made on each resume because an AsyncTask runs only once, and the data
        // reloads after returning from other screens. THREAD_POOL_EXECUTOR runs it in parallel
        // instead of queuing it behind other AsyncTasks.
        LoadChartDataTask loadChartDataTask = new LoadChartDataTask();
        loadChartDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * doInBackground reads the database off the main thread. onPreExecute and onPostExecute touch
     * the views on the main thread.
     */
    public class LoadChartDataTask extends AsyncTask<String, String, String> {
        /**
         * Written in the background and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        public double totalAmount = 0;

        @Override
        public String doInBackground(String... strings) {
            try {
                totalAmount = 0;
                ArrayList<Expense> loaded = new ArrayList<>();
                // One cursor walks the trip's expenses, and each row runs two more queries, one
                // for its category and one for its payer.
                Cursor cursor = database.queryExpensesByTrip(tripId);
                int expenseId, categoryId;
                String expenseAmount, expenseDescription, expenseShareForEqual, expenseBy, categoryName, categoryIconName, expenseDate, amountSharedByPersonId;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {

                            expenseId = cursor.getInt(cursor.getColumnIndex("Expense_Column_Id"));
                            expenseAmount = cursor.getString(cursor.getColumnIndex("Expense_Amount"));
                            expenseDescription = cursor.getString(cursor.getColumnIndex("Expense_Description"));
                            expenseDate = cursor.getString(cursor.getColumnIndex("Expense_Date"));
                            expenseDate = ExportUtils.toDisplayDate(expenseDate);
                            amountSharedByPersonId = cursor.getString(cursor.getColumnIndex("Expense_Share_By_Person_Id"));
                            expenseBy = cursor.getString(cursor.getColumnIndex("Expense_By_Person_Id"));
                            categoryId = cursor.getInt(cursor.getColumnIndex("Expense_Category_Id"));
                            // A non-numeric amount throws here and jumps to the catch. The total
                            // then holds only the rows before it, while expenses keeps its
                            // previous list because the new list is assigned only after the loop.
                            totalAmount += Double.parseDouble(expenseAmount);
                            Cursor categoryCursor = database.queryCategoryById(categoryId);
                            // A category id with no matching row leaves the name and icon blank,
                            // so such expenses group under an empty label.
                            categoryName = "";
                            categoryIconName = "";

                            if (categoryCursor != null) {
                                if (categoryCursor.moveToFirst()) {
                                    categoryName = categoryCursor.getString(categoryCursor.getColumnIndex("Category_Name"));
                                    categoryIconName = categoryCursor.getString(categoryCursor.getColumnIndex("Category_Icon_Name"));
                                }
                                categoryCursor.close();
                            }
                            String payerName;
                            payerName = "";
                            // This screen never reads the equal-share field, so a fixed
                            // placeholder is passed.
                            expenseShareForEqual = "BLANK";

                            Cursor personCursor = database.queryPersonById(expenseBy);

                            if (personCursor != null) {
                                if (personCursor.moveToFirst()) {
                                    // If the person query returns several rows, the last row's
                                    // name is kept.
                                    do {
                                        payerName = personCursor.getString(personCursor.getColumnIndex("Person_Name"));
                                    } while (personCursor.moveToNext());
                                }
                                personCursor.close();
                            }
                            Expense expense = new Expense(expenseId, expenseAmount, expenseDescription, expenseDate, amountSharedByPersonId,
                                    expenseShareForEqual, categoryId, categoryName, categoryIconName, expenseBy, payerName);
                            // Rows are gathered in a local list, and the shared list is replaced
                            // only after the loop.
                            loaded.add(expense);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                // Published whole, so the spinner never walks a list that is still being filled.
                expenses = loaded;
            } catch (Exception ex) {
                // Any failure is only logged, and the task still returns normally so onPostExecute
                // runs.
                ex.printStackTrace();
            }
            // The result string is not used by onPostExecute.
            return "";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The total text is the label, a newline, then the trip's currency symbol followed
                // by the formatted total.
                String currencySymbol = database.getTripCurrencySymbol(tripId);
                totalExpenseText = getString(R.string.strTotalExpense)
                        .concat("\n").concat(currencySymbol.concat(ExportUtils.formatAmount(totalAmount)));
                // Hidden here on the main thread after the load finishes, matching onPreExecute.
                progressBar.setVisibility(View.GONE);
                // Redraw the charts of the grouping shown, now with the loaded expenses and total.
                if (spinner != null && spinner.getSelectedView() != null) {
                    // The listener is called directly because setSelection on the already selected
                    // position does not fire onItemSelected.
                    spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(),
                            spinner.getSelectedItemPosition(), spinner.getSelectedItemId());
                }
            } catch (Exception ex) {
                // A failure here leaves the progress bar and the old charts as they were if it
                // happens before those steps.
                ex.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the background work starts.
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
