/*
 * Shows one trip's places to visit as a checkable list where the user can add, rename, delete and
 * tick off places, and it colours the screen from saved preferences. Every change is written
 * through TripDatabaseHelper and followed by updateTripUpdatedFlag(tripId, 0). onCreate applies
 * the saved theme, reads the trip id from the launching intent and starts LoadPlacesTask. That
 * task reads the rows on a worker thread and swaps them into the places field on the UI thread.
 * Adding and renaming share showPlaceDialog, which saves and then reloads everything, while
 * ticking and deleting change the in-memory list and redraw without a reload.
 */
package com.dev.tripexpensemanager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import app.BannerAdListener;
import app.model.ColorOption;
import app.export.DateFormats;
import app.export.TripDatabaseHelper;
import app.export.ExportUtils;
import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * Lists one trip's places to visit. Each ColorOption row holds the place's database id in placeId,
 * its name in placeName and its completed flag in completedFlag.
 */
public class TripPlacesToVisitActivity extends AppCompatActivity implements DateFormats, View.OnClickListener {
    /**
     * Created in onCreate; every read and write on this screen goes through this one helper.
     */
    public TripDatabaseHelper dbHelper;
    /**
     * Replaced as a whole by LoadPlacesTask.onPostExecute, so the adapter reads this field on each
     * call instead of keeping its own reference; list positions are indexes into it.
     */
    public ArrayList<ColorOption> places = new ArrayList<>();
    public ListView listView;
    public TextView noPlacesText;
    public RelativeLayout listLayout;
    public ProgressBar progressBar;
    /**
     * Read from preferences in onCreate and used only to colour the dialog's OK and Cancel texts.
     */
    public int themeColor;
    /**
     * Stays 0 when the intent has no extras; it selects which rows are queried and which trip gets
     * its updated flag reset.
     */
    public int tripId;

    /**
     * Builds rows straight from places; each row's child views are cached in a PlaceViewHolder
     * kept in the row's tag.
     */
    public BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlaceViewHolder holder;
            View row = convertView;
            // A new row is inflated and its views looked up once; a recycled row gets its holder
            // back from the tag, so findViewById is not repeated.
            if (convertView == null) {
                holder = new PlaceViewHolder();
                LayoutInflater inflater = LayoutInflater.from(TripPlacesToVisitActivity.this);
                row = inflater.inflate(R.layout.activity_trip_places_to_visit_list_items, parent, false);
                holder.checkBox = row.findViewById(R.id.checkBoxPlaceName);
                holder.menuButton = row.findViewById(R.id.imageViewMenu);
                row.setTag(holder);
            } else {
                holder = (PlaceViewHolder) convertView.getTag();
            }

            // completedFlag 0 = not visited yet
            if(places.get(position).completedFlag == 0){
                holder.checkBox.setChecked(false);
            }else{
                holder.checkBox.setChecked(true);
            }

            holder.checkBox.setText(places.get(position).placeName);
            // The position is stored again on every bind because a recycled button may still carry
            // another row's position, and showPopupMenu reads it back from this tag.
            holder.menuButton.setTag(position);
            holder.menuButton.setColorFilter(ContextCompat.getColor(TripPlacesToVisitActivity.this, R.color.textColorDark));
            holder.menuButton.setOnClickListener(this::showPopupMenu);

            return row;
        }

        public void showPopupMenu(View anchor) {

            // Unboxes the Integer that getView stored, identifying the row whose menu button was
            // tapped.
            final int position = (int) anchor.getTag();

            PopupMenu popup = new PopupMenu(TripPlacesToVisitActivity.this, anchor);

            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_edit_delete, popup.getMenu());

            // The position is captured now so the chosen action applies to the row the menu was
            // opened from.
            popup.setOnMenuItemClickListener(item -> onPopupMenuItemClick(position, item));
            popup.show();
        }

        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        // Returns true for every item, marking the click as handled; edit passes the place's real
        // id, so showPlaceDialog updates that place instead of inserting a new one.
        public boolean onPopupMenuItemClick(int position, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.actionEdit:
                    showPlaceDialog(places.get(
                            position).placeId,
                            places.get(position).placeName
                    );
                    break;
                case R.id.actionDelete:
                    // Wraps the place name in bold tags between two string resources; for a place
                    // named Museum the text is the first string, then <b>Museum</b>, then the
                    // second string, which Html.fromHtml turns into styled text.
                    String deleteLabel = getString(R.string.strAreYouSureYouWantToDelete)
                            .concat(" <b>"
                            .concat(places.get(position).placeName
                            .concat("</b> ".concat(getString(R.string.strFromList)))));
                    Spanned spanned = Html.fromHtml(deleteLabel);
                    AlertDialog.Builder alert = new AlertDialog.Builder(TripPlacesToVisitActivity.this);
                    alert.setTitle(getString(R.string.strDelete));
                    alert.setMessage(spanned);
                    alert.setPositiveButton(getString(R.string.strYes), (dialog, which) -> deletePlace(position, dialog, which));
                    // A null listener means No only closes the dialog.
                    alert.setNegativeButton(getString(R.string.strNo), null);
                    alert.show();

                    break;
            }

            return true;
        }

        // Runs when Yes is pressed; it deletes the database row first, then removes the same index
        // from places so the list matches the database without a reload.
        public void deletePlace(int position, DialogInterface dialog, int which) {
            dbHelper.deletePlace(places.get(position).placeId);
            dbHelper.updateTripUpdatedFlag(tripId, 0);
            places.remove(position);
            adapter.notifyDataSetChanged();
            // With the last place gone the empty-list text shows again.
            if (places.size() == 0) {
                noPlacesText.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }
        }

        public class PlaceViewHolder {
            public AppCompatCheckBox checkBox;
            public ImageView menuButton;
        }
    };

    // Toggles the completed flag of the tapped place
    public void onPlaceItemClick(AdapterView adapter, View v, int position, long id) {
        // The database row and the in-memory object are both flipped between 0 and 1, so
        // notifyDataSetChanged can redraw the checkbox from completedFlag without querying again.
        ColorOption option = places.get(position);
        if (option.completedFlag == 0) {
            dbHelper.updatePlaceToVisitCompleted(option.placeId, 1);
            option.completedFlag = 1;
        } else {
            dbHelper.updatePlaceToVisitCompleted(option.placeId, 0);
            option.completedFlag = 0;
        }

        // Any change to a place also resets the trip's updated flag to 0, as the add, edit and
        // delete paths do.
        dbHelper.updateTripUpdatedFlag(tripId, 0);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored number picks one of 25 styles, 0 to 24; setTheme runs before setContentView
        // so the layout inflates with it, and any other number leaves the activity's default
        // theme.
        int theme = ExportUtils.getIntPreference(this,
                "pref_app_theme_color_number",
                0);
        if (theme == 0) {
            this.setTheme(R.style.AppThemeForAll);
        }
        if (theme == 1) {
            this.setTheme(R.style.AppThemeForAll1);
        }
        if (theme == 2) {
            this.setTheme(R.style.AppThemeForAll2);
        }
        if (theme == 3) {
            this.setTheme(R.style.AppThemeForAll3);
        }
        if (theme == 4) {
            this.setTheme(R.style.AppThemeForAll4);
        }
        if (theme == 5) {
            this.setTheme(R.style.AppThemeForAll5);
        }
        if (theme == 6) {
            this.setTheme(R.style.AppThemeForAll6);
        }
        if (theme == 7) {
            this.setTheme(R.style.AppThemeForAll7);
        }
        if (theme == 8) {
            this.setTheme(R.style.AppThemeForAll8);
        }
        if (theme == 9) {
            this.setTheme(R.style.AppThemeForAll9);
        }
        if (theme == 10) {
            this.setTheme(R.style.AppThemeForAll10);
        }
        if (theme == 11) {
            this.setTheme(R.style.AppThemeForAll11);
        }
        if (theme == 12) {
            this.setTheme(R.style.AppThemeForAll12);
        }
        if (theme == 13) {
            this.setTheme(R.style.AppThemeForAll13);
        }
        if (theme == 14) {
            this.setTheme(R.style.AppThemeForAll14);
        }
        if (theme == 15) {
            this.setTheme(R.style.AppThemeForAll15);
        }
        if (theme == 16) {
            this.setTheme(R.style.AppThemeForAll16);
        }
        if (theme == 17) {
            this.setTheme(R.style.AppThemeForAll17);
        }
        if (theme == 18) {
            this.setTheme(R.style.AppThemeForAll18);
        }
        if (theme == 19) {
            this.setTheme(R.style.AppThemeForAll19);
        }
        if (theme == 20) {
            this.setTheme(R.style.AppThemeForAll20);
        }
        if (theme == 21) {
            this.setTheme(R.style.AppThemeForAll21);
        }
        if (theme == 22) {
            this.setTheme(R.style.AppThemeForAll22);
        }
        if (theme == 23) {
            this.setTheme(R.style.AppThemeForAll23);
        }
        if (theme == 24) {
            this.setTheme(R.style.AppThemeForAll24);
        }
        this.setContentView(R.layout.activity_trip_places_to_visit);

        // The action bar can be absent with some themes, hence the null check before enabling the
        // up arrow, which onOptionsItemSelected handles.
        if (this.getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.setTitle(getString(R.string.strPlacesToVisit));
        this.dbHelper = new TripDatabaseHelper(this);
        Bundle bundle = getIntent().getExtras();
        // Without extras tripId keeps its default of 0.
        if (bundle != null) {
            this.tripId = bundle.getInt("TRIP_ID");
        }

        this.listView = this.findViewById(R.id.listViewPlacesToVisit);
        this.noPlacesText = this.findViewById(R.id.textViewNoPlacesAdded);
        this.listLayout = findViewById(R.id.layListView);
        this.progressBar = findViewById(R.id.progressBar1);

        FloatingActionButton addButton = findViewById(R.id.fabAddPlacesToVisit);
        addButton.setOnClickListener(this);
        // A row tap toggles that place's completed flag through onPlaceItemClick.
        this.listView.setOnItemClickListener(this::onPlaceItemClick);

        LoadPlacesTask loadPlacesTask = new LoadPlacesTask();
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of queueing
        // on the default serial executor.
        loadPlacesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        int themeColorDefault = ContextCompat.getColor(this, R.color.colorPrimary);
        SharedPreferences preferences = getSharedPreferences("sharedpreferences",
                MODE_PRIVATE);
        // Falls back to colorPrimary when no theme colour has been saved; the value is only needed
        // later, when a dialog opens.
        this.themeColor = preferences.getInt("pref_app_theme_color",
                themeColorDefault);
        int backgroundColor = ContextCompat.getColor(this, R.color.colorBackground);
        // The background colour likewise falls back to the colorBackground resource when none is
        // stored.
        int themeColorBG = getSharedPreferences("sharedpreferences",
                MODE_PRIVATE).getInt("pref_app_theme_color_background",
                backgroundColor);
        LinearLayout mainView = findViewById(R.id.layMain);
        mainView.setBackgroundColor(themeColorBG);

        // A banner ad is requested only when the network is available and the purchase preference
        // is empty, which is also the case when it was never stored.
        if (ExportUtils.isNetworkAvailable(this)) {
            String purchased = getSharedPreferences("sharedpreferences",
                    MODE_PRIVATE)
                    .getString("pref_pro_app_purchased", "");
            if (purchased.equals("")) {
                AdRequest request = new AdRequest.Builder().build();
                AdView adView = findViewById(R.id.adView);
                adView.loadAd(request);
                adView.setAdListener(new BannerAdListener(this, adView));
            }
        }
    }

    // A placeId of -1 adds a new place, any other id edits that place
    public final void showPlaceDialog(int placeId, String placeName) {
        // A title-less dialog stretched to full width with wrapped height; the window null check
        // guards setLayout.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_place);
        if (dialog.getWindow() != null) {
            dialog.getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        final EditText placeNameEditText = dialog.findViewById(R.id.editTextPlaceName);
        // Prefills the current name when editing; the add button passes an empty string.
        placeNameEditText.setText(placeName);
        final TextView pleaseEnterPlaceTextView = dialog.findViewById(R.id.textViewPleaseEnterPlaceName);
        TextView okTextView = dialog.findViewById(R.id.textViewOK);
        TextView cancelTextView = dialog.findViewById(R.id.textViewCancel);

        okTextView.setTextColor(themeColor);
        cancelTextView.setTextColor(themeColor);

        cancelTextView.setOnClickListener(view -> dialog.dismiss());

        okTextView.setOnClickListener(view -> {
            String newPlaceName = placeNameEditText.getText().toString();
            // An empty name shows the hint and keeps the dialog open; only a non-empty name is
            // saved. A name of spaces is not empty and passes.
            if (newPlaceName.isEmpty()) {
                pleaseEnterPlaceTextView.setVisibility(View.VISIBLE);
            } else {
                // Hides a hint shown by an earlier empty attempt before saving.
                pleaseEnterPlaceTextView.setVisibility(View.GONE);

                if (placeId == -1) {
                    dbHelper.insertPlaceToVisit(newPlaceName, 0, tripId, 0);
                } else {
                    dbHelper.updatePlaceToVisitText(placeId, newPlaceName);
                }

                dbHelper.updateTripUpdatedFlag(tripId, 0);
                // After saving, the whole list is reloaded rather than patched, so a new place
                // appears with the id the database gave it and an edited name comes back from
                // storage.
                LoadPlacesTask loadPlacesTask = new LoadPlacesTask();
                loadPlacesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                // The dialog closes only after a save; the empty-name branch leaves it open.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fabAddPlacesToVisit) {
            showPlaceDialog(-1, "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new instance is made for each load because an AsyncTask can be executed only once.
     */
    public class LoadPlacesTask extends AsyncTask<String, String, Boolean> {
        /**
         * Filled on the worker thread and handed to places only in onPostExecute, on the UI
         * thread.
         */
        public ArrayList<ColorOption> loaded;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A new list is used rather than clear(); onPostExecute puts it in the field, which the
            // adapter reads, so the rows shown stay as they are while it is read.
            loaded = new ArrayList<>();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(String... params) {
            try {
                // Reads each row's columns by name into a ColorOption in the order id, name,
                // place-in-list value and completed flag. Any exception is printed and swallowed,
                // and true is still returned, so onPostExecute shows whatever rows were added
                // before the failure.
                Cursor cursor = dbHelper.queryPlacesToVisitByTrip(tripId);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int id = cursor.getInt(cursor.getColumnIndex("Places_To_Visit_Column_Id"));
                            String placeName = cursor.getString(cursor.getColumnIndex("Places_To_Visit_Text"));
                            int placeInList = cursor.getInt(cursor.getColumnIndex("Places_To_Visit_In_List"));
                            int completedFlag = cursor.getInt(cursor.getColumnIndex("Places_To_Visit_Completed_Flag"));
                            loaded.add(new ColorOption(id, placeName, placeInList, completedFlag));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // The first load attaches the adapter to the ListView; later loads keep it and
                // only tell it that places now points to a new list.
                places = loaded;
                if (listView.getAdapter() == null) {
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                progressBar.setVisibility(View.GONE);

                // An empty result shows the no-places text and hides the list; otherwise the
                // reverse, so a reload after the first add brings the list back.
                if (places.size() == 0) {
                    noPlacesText.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                } else {
                    noPlacesText.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
