/*
 * Offers the same searchable currency picker, but trades the choice with the launching activity
 * instead of preferences. onCreate seeds initialCurrencyText, currencyText and currencySymbol from
 * the SELECTED_SYMBOL_TEXT and SELECTED_SYMBOL extras. loadCurrencies then parses the raw currency
 * resource and finds selectedIndex. Row clicks and the search watcher update the selection fields
 * and filteredCurrencies, and the adapter redraws from them. Saving returns the choice as
 * CURRENCY_SYMBOL and CURRENCY_SYMBOL_TEXT extras with RESULT_OK; theme, background and ad state
 * are still read from preferences, but the currency is never written there.
 */
package com.dev.tripexpensemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.BannerAdListener;
import app.export.DateFormats;
import app.export.ExportUtils;
import app.model.CurrencyInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TripCurrencyActivity extends AppCompatActivity implements DateFormats {

    /**
     * All parsed currencies in resource order; searches read from it, and only loadCurrencies
     * replaces it.
     */
    public ArrayList<CurrencyInfo> allCurrencies = new ArrayList<>();
    /**
     * The visible subset; getCount, getView and the click handler all index into it by position.
     */
    public ArrayList<CurrencyInfo> filteredCurrencies = new ArrayList<>();

    /**
     * The label the caller passed in; onBackPressed compares against this, not against
     * preferences, to decide whether anything changed.
     */
    public String initialCurrencyText;
    /**
     * Label of the current choice; a row shows as checked only when its name - symbol - code label
     * equals this exactly.
     */
    public String currencyText;
    /**
     * A row click puts the currency code here, and that code is returned under CURRENCY_SYMBOL.
     */
    public String currencySymbol;
    public ListView listView;
    /**
     * Full-list index of the row matching the incoming label, used for the first scroll; 0 when
     * nothing matches.
     */
    public int selectedIndex = 0;

    public BaseAdapter adapter = new BaseAdapter() {

        public class ViewHolder {
            public RadioButton radioButton;
            public CardView cardView;
        }

        @Override
        public int getCount() {
            return filteredCurrencies.size();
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
            // The ViewHolder is stored in the row's tag, so view lookups happen only when a row is
            // first inflated.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(TripCurrencyActivity.this).inflate(R.layout.activity_currency_list_items, parent, false);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButtonCurrency);
                holder.cardView = (CardView) convertView.findViewById(R.id.cardView1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String label = filteredCurrencies.get(position).currencyName + " - " + filteredCurrencies.get(position).symbol + " - " + filteredCurrencies.get(position).code;
            holder.radioButton.setText(label);
            // Both branches are needed because a recycled row may still carry the check of the row
            // it showed before.
            if (label.equals(currencyText))
                holder.radioButton.setChecked(true);
            else
                holder.radioButton.setChecked(false);

            // The position tag is rewritten on every bind so clicks on recycled cards resolve
            // against the current filtered list.
            holder.cardView.setTag(position);
            holder.cardView.setOnClickListener(this::onCurrencyClick);

            return convertView;
        }

        // Turns the tapped card's position into the new label and code, then redraws so the radio
        // buttons follow currencyText.
        public void onCurrencyClick(View view) {

            int i = (int) view.getTag();

            currencyText = filteredCurrencies.get(i).currencyName + " - " + filteredCurrencies.get(i).symbol + " - " + filteredCurrencies.get(i).code;
            currencySymbol = filteredCurrencies.get(i).code;
            notifyDataSetChanged();
        }

    };

    /**
     * Parses one currency per line of the raw resource into both lists, noting in selectedIndex
     * the last line whose label equals currencyText. It therefore has to run after currencyText is
     * set from the intent extras.
     */
    public final void loadCurrencies() throws IOException {

        allCurrencies = new ArrayList<>();
        filteredCurrencies = new ArrayList<>();
        InputStream is = getResources().openRawResource(R.raw.currency);
        try {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            String line = null;

            // reading past the last line throws and ends the loop
            do {
                line = reader.readLine();

                // the last two comma-separated fields are split off the end of the line
                String code = line.substring(line.lastIndexOf(",") + 1);
                // Worked example: "€,Euro,EUR" yields code "EUR" and leaves "€,Euro"; the next two
                // steps yield name "Euro" and symbol "€".
                line = line.replace("," + code, "");

                String currencyName = line.substring(line.lastIndexOf(",") + 1);
                line = line.replace("," + currencyName, "");

                String symbol = line;

                // The two lists hold distinct CurrencyInfo objects for the same line; a search
                // later swaps in the allCurrencies instances.
                filteredCurrencies.add(new CurrencyInfo(code, currencyName, symbol));
                allCurrencies.add(new CurrencyInfo(code, currencyName, symbol));

                String label = currencyName + " - " + symbol + " - " + code;
                // Same label format as getView, so the incoming selection can be located among the
                // parsed rows.
                if (currencyText.equals(label))
                    selectedIndex = filteredCurrencies.size() - 1;

            } while (line != null);

        } catch (Exception e) {
            // The exception raised at end of input lands here too, which is how parsing ends.
            e.printStackTrace();
        }

        // Read errors never get past the catch above; only a failure on close reaches the caller.
        is.close();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //load theme
        int appThemeColorNumber = ExportUtils.getIntPreference(this, "pref_app_theme_color_number", 0);
        // setTheme must precede setContentView so the layout inflates with the chosen style;
        // numbers outside 0 to 24 keep the manifest theme.
        if (appThemeColorNumber == 0)
            setTheme(R.style.AppThemeForAll);
        if (appThemeColorNumber == 1)
            setTheme(R.style.AppThemeForAll1);
        if (appThemeColorNumber == 2)
            setTheme(R.style.AppThemeForAll2);
        if (appThemeColorNumber == 3)
            setTheme(R.style.AppThemeForAll3);
        if (appThemeColorNumber == 4)
            setTheme(R.style.AppThemeForAll4);
        if (appThemeColorNumber == 5)
            setTheme(R.style.AppThemeForAll5);
        if (appThemeColorNumber == 6)
            setTheme(R.style.AppThemeForAll6);
        if (appThemeColorNumber == 7)
            setTheme(R.style.AppThemeForAll7);
        if (appThemeColorNumber == 8)
            setTheme(R.style.AppThemeForAll8);
        if (appThemeColorNumber == 9)
            setTheme(R.style.AppThemeForAll9);
        if (appThemeColorNumber == 10)
            setTheme(R.style.AppThemeForAll10);
        if (appThemeColorNumber == 11)
            setTheme(R.style.AppThemeForAll11);
        if (appThemeColorNumber == 12)
            setTheme(R.style.AppThemeForAll12);
        if (appThemeColorNumber == 13)
            setTheme(R.style.AppThemeForAll13);
        if (appThemeColorNumber == 14)
            setTheme(R.style.AppThemeForAll14);
        if (appThemeColorNumber == 15)
            setTheme(R.style.AppThemeForAll15);
        if (appThemeColorNumber == 16)
            setTheme(R.style.AppThemeForAll16);
        if (appThemeColorNumber == 17)
            setTheme(R.style.AppThemeForAll17);
        if (appThemeColorNumber == 18)
            setTheme(R.style.AppThemeForAll18);
        if (appThemeColorNumber == 19)
            setTheme(R.style.AppThemeForAll19);
        if (appThemeColorNumber == 20)
            setTheme(R.style.AppThemeForAll20);
        if (appThemeColorNumber == 21)
            setTheme(R.style.AppThemeForAll21);
        if (appThemeColorNumber == 22)
            setTheme(R.style.AppThemeForAll22);
        if (appThemeColorNumber == 23)
            setTheme(R.style.AppThemeForAll23);
        if (appThemeColorNumber == 24)
            setTheme(R.style.AppThemeForAll24);

        setContentView(R.layout.activity_currency);

        //support toolbar
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.strSelectCurrency));

        Bundle extras = getIntent().getExtras();
        // Without extras, all three selection fields stay null.
        if (extras != null) {
            // The initial and current labels start from the same extra, so a selection the user
            // never changes compares equal on back.
            initialCurrencyText = extras.getString("SELECTED_SYMBOL_TEXT");
            currencyText = extras.getString("SELECTED_SYMBOL_TEXT");
            currencySymbol = extras.getString("SELECTED_SYMBOL");

        }

        listView = (ListView) findViewById(R.id.listView1);

        try {
            loadCurrencies();
        } catch (IOException e) {
            e.printStackTrace();
        }

        listView.setAdapter(adapter);

        Handler handler = new Handler();
        // Runs on the main looper 100 ms after onCreate returns, scrolling the preselected row to
        // 100 px below the top over 100 ms.
        handler.postDelayed(() ->
        {
            listView.smoothScrollToPositionFromTop(selectedIndex, 100, 100);
        }
                , 100);

        EditText editTextSearch = findViewById(R.id.editTextSearch);
        editTextSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Rebuilt from allCurrencies on every change, so shortening the query restores
                // rows; an empty query matches all because contains("") is true.
                filteredCurrencies = new ArrayList<>();

                for (CurrencyInfo item : allCurrencies) {
                    String currencyName = item.currencyName;
                    String symbol = item.symbol;
                    String code = item.code;

                    // Case-insensitive substring test across name, symbol and code; "us" matches
                    // any currency whose code or name contains those letters.
                    if (currencyName.toLowerCase().contains(text.toLowerCase()) ||
                            symbol.toLowerCase().contains(text.toLowerCase()) ||
                            code.toLowerCase().contains(text.toLowerCase())

                    )
                        filteredCurrencies.add(item);
                }
                // Setting the adapter again forces the list to reread filteredCurrencies.
                listView.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The colorBackground resource is passed as the default when reading the background
        // preference.
        int backgroundColor = ExportUtils.getIntPreference(TripCurrencyActivity.this, "pref_app_theme_color_background", ContextCompat.getColor(TripCurrencyActivity.this, R.color.colorBackground));
        LinearLayout layMain = (LinearLayout) findViewById(R.id.layMain);
        layMain.setBackgroundColor(backgroundColor);


        //admob
        if (ExportUtils.isNetworkAvailable(this)) {

            //remove ad
            String purchased = (getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getString("pref_pro_app_purchased", ""));
            // The banner is requested only when online and while pref_pro_app_purchased is unset
            // or empty.
            if (purchased.equals("")) {

                AdRequest.Builder adBuilder = new AdRequest.Builder();
                AdRequest adRequest = adBuilder.build();
                AdView adView = (AdView) findViewById(R.id.adView);
                adView.loadAd(adRequest);
                adView.setAdListener(new BannerAdListener(this, adView));
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up navigation shares the unsaved-changes dialog with the system back key.
                onBackPressed();
                return true;
            case R.id.action_save:
                // The choice returns through setResult to the launching activity; the result
                // extras use different keys from the ones this activity was started with.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("CURRENCY_SYMBOL", currencySymbol);
                resultIntent.putExtra("CURRENCY_SYMBOL_TEXT", currencyText);
                setResult(RESULT_OK, resultIntent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Comparing labels means a selection changed and then changed back counts as unchanged.
        if (!initialCurrencyText.equals(currencyText)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.strReviewChanges));
            builder.setMessage(getString(R.string.strYouHaveMadeChangesDoYouWantToDiscardOrSaveThem));
            // Cancel closes the dialog and keeps the pending choice on screen.
            builder.setNegativeButton(getString(R.string.strCancel), (dialog, which) -> {
                dialog.cancel();
            });
            builder.setPositiveButton(getString(R.string.strSave), (dialog, which) -> {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("CURRENCY_SYMBOL", currencySymbol);
                resultIntent.putExtra("CURRENCY_SYMBOL_TEXT", currencyText);
                setResult(RESULT_OK, resultIntent);
                finish();
            });
            builder.setNeutralButton(getString(R.string.strDiscard), (dialog, which) -> {
                // Discard leaves without calling setResult, so the caller receives the default
                // cancelled result.
                leave(this);
            });
            builder.show();
        } else
            leave(this);
    }

    /**
     * Routes the back press through the dispatcher, whose default handling finishes the activity
     * without re-entering the overridden onBackPressed and showing the dialog again.
     */
    public static void leave(TripCurrencyActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }


}
