package com.dev.tripexpensemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.BannerAdListener;
import app.InterstitialAdListener;
import app.export.DateFormats;
import app.export.DecimalDigitsInputFilter;
import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import app.model.Trip;
import app.model.TripSummary;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import com.dev.tripexpensemanager.utils.NonScrollListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This class creates a Trip Edit Activity Screen for the Android Application.
 * <p> This is Edit Trip Activity Screen where users can edit Trips etc.
 */
public class TripEditActivity extends AppCompatActivity implements DateFormats, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    // Variable Declarations.
    public EditText tripNameInput, tripDescriptionInput;
    public TextView budgetText, startDateText, endDateText, currencyText, noPersonsText;
    public TextView tripNameErrorText, adminErrorText;

    public Trip trip;
    public ArrayList<TripSummary> persons = new ArrayList<>();
    /**
     * These are database ids of persons removed in this session. They are deleted only when the
     * trip is saved.
     */
    public ArrayList<Integer> removedPersonIds = new ArrayList<Integer>();
    /**
     * This is true while the date picker is choosing the start date and false for the end date. It
     * is read in the date callback.
     */
    public boolean pickingStartDate = true;
    // UI Colors.
    public int themeColor;
    public int textColorDark;
    public String currencySymbol;
    public String currencySymbolText;
    // Database
    public TripDatabaseHelper dbHelper;

    // Image View Variables.
    public Uri imageUri;
    /**
     * This holds the camera's target file between starting the camera and receiving its result.
     */
    public File imageFile;
    public ImageView tripImageView;
    // Interstitial Ad Variable.
    public InterstitialAd interstitialAd;
    // Check For Unsaved Changes.
    public boolean hasUnsavedChanges = false;

    /**
     * <p>This method is used to create the Trip Edit Activity View.</p>
     *
     * @param savedInstanceState android.os.Bundle : this parameter contains the instance of the
     *                           saved states from the Bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the App Theme Color Number.
        int appThemeColorNumber = ExportUtils.getIntPreference(this, "pref_app_theme_color_number", 0);

        // The theme must be chosen before setContentView so that inflated views pick it up. A
        // number outside 0 to 24 leaves the default theme.
        if (appThemeColorNumber == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (appThemeColorNumber == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (appThemeColorNumber == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (appThemeColorNumber == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (appThemeColorNumber == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (appThemeColorNumber == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (appThemeColorNumber == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (appThemeColorNumber == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (appThemeColorNumber == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (appThemeColorNumber == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (appThemeColorNumber == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (appThemeColorNumber == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (appThemeColorNumber == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (appThemeColorNumber == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (appThemeColorNumber == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (appThemeColorNumber == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (appThemeColorNumber == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (appThemeColorNumber == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (appThemeColorNumber == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (appThemeColorNumber == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (appThemeColorNumber == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (appThemeColorNumber == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (appThemeColorNumber == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (appThemeColorNumber == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (appThemeColorNumber == 24) {
            setTheme(R.style.AppThemeForAll24);
        }

        setContentView(R.layout.activity_trip_add_new);

        // Configure the action bar, if there is one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Set the title of the Activity.
        setTitle(getString(R.string.strEditTrip));
        // Create the Database helper.
        dbHelper = new TripDatabaseHelper(this);

        // Get the Trip object passed to the intent.

        if (getIntent().getExtras() != null) {
            // The trip arrives as a string under TRIP_DATA and is turned back into a Trip. The
            // rest of onCreate reads its fields.
            String tripObject = getIntent().getStringExtra("TRIP_DATA");
            trip = new Gson().fromJson(tripObject, Trip.class);
        }

        // Get the Color of the TextColorDark to significant UI elements.
        textColorDark = ContextCompat.getColor(this, R.color.textColorDark);

        // The currency starts from the trip and is replaced only by a RESULT_OK from the currency
        // screen.
        currencySymbol = trip.currencySymbol;
        currencySymbolText = trip.currencyName;

        // Create a PersonList Activity ListView.
        NonScrollListView personListView = (NonScrollListView) this.findViewById(R.id.listViewPersons);
        // Assign the Person Adapter to the PersonListAdapter for UI View.
        personListView.setAdapter(personAdapter);

        // Assign the UI elements.
        tripNameInput = this.findViewById(R.id.editTextTripName);
        tripDescriptionInput = this.findViewById(R.id.editTextTripDescription);
        budgetText = this.findViewById(R.id.editTextTripBudget);
        budgetText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});
        // This text is replaced by trip.budget once the trip values are applied further down.
        budgetText.setText(getString(R.string.str5000));
        startDateText = this.findViewById(R.id.textViewTripStartDate);
        endDateText = this.findViewById(R.id.textViewTripEndDate);
        currencyText = this.findViewById(R.id.textViewTripCurrency);
        currencyText.setText(currencySymbolText);
        noPersonsText = this.findViewById(R.id.textViewNoPersonsAdded);
        tripNameErrorText = this.findViewById(R.id.textViewPleaseEnterTripName);
        adminErrorText = this.findViewById(R.id.textViewPleaseSelectAdminForThisTrip);

        // Assign Edit Icons.
        ImageView editImage = this.findViewById(R.id.imageViewEditIcon);
        editImage.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
        // Assign CLick Listeners.
        LinearLayout changeImageLayout = this.findViewById(R.id.layChangeImage);
        changeImageLayout.setOnClickListener(this);

        // Set the Image View.
        tripImageView = this.findViewById(R.id.imageViewTripImage);

        // A null or empty image string shows the default trip image, and no load is started.
        if (trip.image != null) {
            if (!trip.image.equals("")) {
                imageUri = Uri.parse(trip.image);
                // Load the trip image, falling back to the default trip image.
                Picasso.get().load(imageUri).placeholder(R.drawable.ic_trip_default_image)
                        .error(R.drawable.ic_trip_default_image).into(tripImageView, null);
            } else {
                tripImageView.setImageResource(R.drawable.ic_trip_default_image);
            }
        } else {
            tripImageView.setImageResource(R.drawable.ic_trip_default_image);
        }

        // Add Person Click
        ImageView addPersonImageView = this.findViewById(R.id.imageViewAddPerson);
        addPersonImageView.setOnClickListener(this);

        // Start Date, End Date and Change Currency Layout.
        LinearLayout startDateLayout = this.findViewById(R.id.layTripStartDate);
        LinearLayout endDateLayout = this.findViewById(R.id.layTripEndDate);
        LinearLayout currencyLayout = this.findViewById(R.id.layTripCurrency);

        // Set On Click Listeners.
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        currencyLayout.setOnClickListener(this);

        // Start Date, End Date and Currency Image View Icons.
        ImageView startDateImage = this.findViewById(R.id.imageViewTripStartDate);
        ImageView endDateImage = this.findViewById(R.id.imageViewTripEndDate);
        ImageView currencyImage = this.findViewById(R.id.imageViewTripCurrency);

        addPersonImageView.setColorFilter(textColorDark);
        startDateImage.setColorFilter(textColorDark);
        endDateImage.setColorFilter(textColorDark);
        currencyImage.setColorFilter(textColorDark);

        // On Person List Item Click Click the Person as a admin for this trip.
        personListView.setOnItemClickListener(this::onPersonItemClick);

        // UI Colors.
        // Assign the colorPrimary code to the 'int' variable.
        int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        // Get the theme color from the SP, OR else set it to the default primary color.
        themeColor = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_app_theme_color", colorPrimary);

        // Assign the colorBackground code to the 'int' variable.
        int colorBackground = ContextCompat.getColor(this, R.color.colorBackground);
        // Get the background color from the SP, OR else set it to the default background color.
        int backColor = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_app_theme_color_background", colorBackground);
        // Set the background color of the activity view to the activity variable.
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.layMain);
        linearLayout.setBackgroundColor(backColor);

        // Save Trip Button.
        Button saveTripButton = this.findViewById(R.id.btnSaveTrip);
        saveTripButton.setOnClickListener(this);
        saveTripButton.setBackgroundColor(themeColor);


        // Assign the persons LIST, removePersons LIST, ArrayList Collection.
        persons = new ArrayList<TripSummary>();
        removedPersonIds = new ArrayList<Integer>();

        // Get the Person data of the Trip!
        // Get the cursor with all person items.
        Cursor cursor_person = dbHelper.queryPersonsByTrip(trip.id);

        // Check if there is any person data.
        if (cursor_person != null) {

            // Check if the cursor first row is available.
            if (cursor_person.moveToFirst()) {

                do {

                    // Columns are looked up by name, so the order of the cursor's columns does not
                    // matter.
                    int person_id = cursor_person.getInt(cursor_person.getColumnIndex("Person_Column_Id"));
                    String person_name = cursor_person.getString(cursor_person.getColumnIndex("Person_Name"));
                    int person_is_admin = cursor_person.getInt(cursor_person.getColumnIndex("Person_Is_Admin"));
                    String person_total_amount_deposited = cursor_person.getString(cursor_person.getColumnIndex("Person_Total_Amount_Deposited"));

                    // Get the person item count.
                    Cursor sharedCursor = dbHelper.queryExpensesSharedByPersonInTrip(person_id, trip.id);
                    int persons_other_person_exp_count = sharedCursor.getCount();
                    sharedCursor.close();
                    Cursor ownCursor = dbHelper.queryExpensesByPerson(person_id);
                    int persons_own_between_person_exp_count = ownCursor.getCount();
                    ownCursor.close();

                    // Create a person object for each row and add that object to the array.
                    persons.add(new TripSummary(person_id, person_name, person_total_amount_deposited,
                            person_is_admin, (persons_other_person_exp_count + persons_own_between_person_exp_count)));

                } while (cursor_person.moveToNext());
            }

            // Close the person cursor.
            cursor_person.close();
        }

        tripNameInput.setText(trip.name);
        tripDescriptionInput.setText(trip.description);
        budgetText.setText(trip.budget);
        startDateText.setText(trip.startDate);
        endDateText.setText(trip.endDate);
        currencyText.setText(currencySymbolText);

        noPersonsText.setVisibility(View.GONE);

        // These watchers are attached only after the trip's own values are written into the fields
        // above. Loading the saved trip therefore never marks the form as changed; only later
        // typing sets hasUnsavedChanges.
        tripNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hasUnsavedChanges = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {

            }

        });
        tripDescriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hasUnsavedChanges = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {

            }

        });
        budgetText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hasUnsavedChanges = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {

            }

        });

        // Load the banner ad unless the pro version has been purchased.
        if (ExportUtils.isNetworkAvailable(this)) {
            if (getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getString("pref_pro_app_purchased", "").equals("")) {
                // Banner Ad.
                AdRequest bannerAdRequest = new AdRequest.Builder().build();
                // Load the ad into the AdView from the layout.
                AdView bannerAdView = findViewById(R.id.adView);
                bannerAdView.loadAd(bannerAdRequest);
                bannerAdView.setAdListener(new BannerAdListener(this, bannerAdView));
            }
        }

        // The counter stored under pref_ads_trip_add_edit_activity decides whether an interstitial
        // loads. Starting from 0, the first open stores 1 and the second stores 2. The third open
        // finds 2, resets the counter to 1 and loads the ad. After that an ad loads on every
        // second open: the 3rd, 5th, 7th and so on.
        if (getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_ads_trip_add_edit_activity", 0) >= 2) {
            ExportUtils.saveIntPreference(this, "pref_ads_trip_add_edit_activity", 1);

            // Load the Interstitial ad.
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this,
                    getString(R.string.strAdIDInterstitial), interstitialAdRequest,
                    new InterstitialAdListener(this));
        } else {
            ExportUtils.saveIntPreference(this, "pref_ads_trip_add_edit_activity",
                    getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_ads_trip_add_edit_activity", 0) + 1);
        }

    }

    /**
     * <p>This method is used to open the person dialog for the given person position.</p>
     *
     * @param activity TripEditActivity : the activity which shows the dialog.
     * @param position int : the position of the person to edit.
     */
    public static void showEditPersonDialog(TripEditActivity activity, int position) {
        // This static entry point lets code outside the activity open the person dialog, with -1
        // meaning add.
        activity.showPersonDialog(position);
    }

    /**
     * <p>This method is used to update UI when to Enable or Disable the Person
     * List Items by detecting added item count is zero or not.</p>
     */
    public final void updateNoPersonsView() {
        // Check if there is no any persons added to the array list,
        // enable the 'NO PERSONS ADDED' TEXT VIEW.
        if (persons.size() == 0) {
            noPersonsText.setVisibility(View.VISIBLE);
        } else {
            noPersonsText.setVisibility(View.GONE);
        }

    }

    /**
     * <p>This is the adapter which shows the persons of the trip.</p>
     */
    public BaseAdapter personAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PersonViewHolder viewHolder;

            View rowView = convertView;

            if (convertView == null) {

                // Create the Table Row Class
                viewHolder = new PersonViewHolder();

                // Get the layout inflater service
                LayoutInflater inflater = LayoutInflater.from(TripEditActivity.this);

                // Create a view using the template in 'activity_main_person_list_items'
                rowView = inflater.inflate(R.layout.activity_main_person_list_items, parent, false);

                // Return references to the UI elements for the person text view and icon from the row
                viewHolder.circleImage = rowView.findViewById(R.id.imageViewCircle);
                viewHolder.nameText = rowView.findViewById(R.id.textViewPersonName);
                viewHolder.menuImage = rowView.findViewById(R.id.imageViewMenu);

                // Save the holder with the view
                rowView.setTag(viewHolder);

                // If the convertView is not null, recycle the 'convertView' item
            } else {
                viewHolder = (PersonViewHolder) convertView.getTag();
            }

            // Assign values for UI elements.
            // Create the letter icon.

            // Create a circle icon for each row using the first character of the person name.
            ColorGenerator generator = ColorGenerator.MATERIAL;
            // The letter icon takes the name's first character. substring(0, 1) throws on an empty
            // name, but names entered through the dialog are never empty.
            TextDrawable drawable = TextDrawable.builder().beginConfig().bold().toUpperCase().endConfig().buildRound(
                    persons.get(position).name.substring(0, 1),
                    generator.getColor(persons.get(position).name)
            );

            // Assign the Letter's Circle Icon to the Circle Image View.
            viewHolder.circleImage.setImageDrawable(drawable);

            // Assign the Person Name.
            if (persons.get(position).isAdmin == 1) {
                viewHolder.nameText.setText(persons.get(position).name +
                        " " + getString(R.string.strAdmin));
            } else {
                viewHolder.nameText.setText(persons.get(position).name);
            }

            // Assign the Menu Icon For The Persons List Items!
            viewHolder.menuImage.setColorFilter(textColorDark);
            // showPersonMenu reads this tag back to find which person the menu belongs to.
            viewHolder.menuImage.setTag(position);
            viewHolder.menuImage.setOnClickListener((View view) -> showPersonMenu(position, view));

            return rowView;
        }

        /**
         * <b>Person Menu - View Holder.</b>
         *
         * <p>This description is used as a view holder class for saving and
         * retrieving the values easily.</p>
         */
        public class PersonViewHolder {
            public ImageView menuImage, circleImage;
            public TextView nameText;
        }


        /**
         * <b>Person Menu - Inflating the Menu.</b>
         *
         * <p>This description is used to inflating the menu for listview items.</p>
         */
        public void showPersonMenu(int position, View view) {

            // The position is read back from the tag set in getView, the row's position when it
            // was last bound. It replaces the parameter value.
            position = (int) view.getTag();

            PopupMenu popupMenu = new PopupMenu(TripEditActivity.this, view);
            popupMenu.getMenuInflater().inflate(R.menu.menu_edit_delete, popupMenu.getMenu());

            // If this person has expenses, disable the delete menu item.
            if (persons.get(position).expenseCount > 0) {
                popupMenu.getMenu().findItem(R.id.actionDelete).setEnabled(false);
            } else {
                popupMenu.getMenu().findItem(R.id.actionDelete).setEnabled(true);
            }

            final int menuPosition = position;
            popupMenu.setOnMenuItemClickListener(item -> onPersonMenuItemClick(menuPosition, item));
            popupMenu.show();

        }

        /**
         * <b>Person Menu - Edit Or Delete Person.</b>
         *
         */
        public boolean onPersonMenuItemClick(int position, MenuItem item) {
            if (item.getItemId() == R.id.actionEdit) {

                showEditPersonDialog(TripEditActivity.this, position);

            } else if (item.getItemId() == R.id.actionDelete) {

                // When the user click's the menu item show popup dialog to delete that person.
                AlertDialog.Builder builder = new AlertDialog.Builder(TripEditActivity.this);
                builder.setTitle(getString(R.string.strDelete));

                builder.setMessage(getString(R.string.strDeletePersonDescription) +
                        " " + persons.get(position).name + " " + getString(R.string.strFromThisTrip));

                builder.setPositiveButton(getString(R.string.strYes),
                        (dialog, id) -> deletePerson(position, dialog, id));

                builder.setNegativeButton(getString(R.string.strNo), null);
                // Show the AlertDialog.
                builder.show();
            }
            return true;
        }

        /**
         * <b>Person Menu - Delete Person From Trip.</b>
         *
         */
        public void deletePerson(int position, DialogInterface dialog, int id) {
            // Add the person id to Removed Persons arraylist.
            removedPersonIds.add(persons.get(position).id);
            // Remove the person object from the LIST.
            persons.remove(position);
            // Notify the adapter.
            personAdapter.notifyDataSetChanged();
            // Update the UI to hide UI.
            updateNoPersonsView();
        }

    };

    /**
     * <p>This method is used to show a dialog to add and edit Person.</p>
     *
     * @param editPosition int : this parameter contain the position number of the edit
     *                     person position through the ListViews, or -1 to add a new person.
     */
    public final void showPersonDialog(int editPosition) {
        // Create an custom AlertDialog.
        final Dialog alertDialog = new Dialog(TripEditActivity.this);

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_add_person);

        // Set the width of the dialog.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Suggestions are reloaded from the database each time the dialog opens, so names saved
        // earlier appear.
        ArrayList<String> nameSuggestions = new ArrayList<>();
        // Get the Cursor with all name suggestions.
        Cursor suggestionCursor = dbHelper.queryAllSuggestions();

        // Check if there is any person to add to the list.
        if (suggestionCursor != null) {
            // Check if the cursor first row is available.
            if (suggestionCursor.moveToFirst()) {
                do {
                    String suggestionName = suggestionCursor.getString(suggestionCursor.getColumnIndex("Suggestion_Name"));
                    // Add the suggestion to the Names ArrayList collection.
                    nameSuggestions.add(suggestionName);

                } while (suggestionCursor.moveToNext());
            }
            // Close the cursor.
            suggestionCursor.close();
        }

        // Assign Value for the UI Elements used to get user input.
        AutoCompleteTextView nameEditText = alertDialog.findViewById(R.id.editTextPersonName);
        EditText amountEditText = alertDialog.findViewById(R.id.editTextPersonDepositedAmount);
        amountEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});

        ArrayAdapter<String> nameSuggestionsAdapter = new ArrayAdapter<>(this,
                R.layout.dialog_add_person_suggestion_textview,
                nameSuggestions);
        // Suggestions appear after the first typed character.
        nameEditText.setThreshold(1);
        nameEditText.setAdapter(nameSuggestionsAdapter);

        // originalName stays empty when adding, so the duplicate exception in
        // onPersonDialogPositiveClick cannot apply to new persons.
        String originalName = "";

        // Assign Values.
        if (editPosition != -1) {
            originalName = persons.get(editPosition).name;
            nameEditText.setText(persons.get(editPosition).name);
            amountEditText.setText(persons.get(editPosition).amountDeposited);
        }
        // Error Text Views.
        TextView personNameErrorText = alertDialog.findViewById(R.id.textViewPleaseEnterPersonName);
        // Button.
        TextView positiveButton = alertDialog.findViewById(R.id.textViewOK);
        TextView negativeButton = alertDialog.findViewById(R.id.textViewCancel);

        // Change the text color for Buttons .
        positiveButton.setTextColor(themeColor);
        negativeButton.setTextColor(themeColor);

        // This copy is needed because a lambda may capture only effectively final locals, and
        // originalName is reassigned above.
        String finalOriginalName = originalName;
        positiveButton.setOnClickListener((View view) -> {
            onPersonDialogPositiveClick(nameEditText, amountEditText, personNameErrorText,
                    finalOriginalName, editPosition, alertDialog, view);
        });

        negativeButton.setOnClickListener((View view) -> alertDialog.dismiss());

        // Show the alert dialog.
        alertDialog.show();
    }

    /**
     * <p>This method is used to for Positive Button Action Listener.</p>
     * <p>If the positive button action listener is called it will do the following.</p>
     *
     * @param nameEditText        android.widget.AutoCompleteTextView object : this parameter contain
     *                            the input to get user inputted person name.
     * @param amountEditText      android.widget.EditText object : this parameter contain
     *                            EditText to get user inputted amount deposited.
     * @param personNameErrorText android.widget.TextView object : this parameter contain
     *                            TextView object to display error when fill the inputs.
     * @param originalName        java.lang.String object : this parameter contains the original name
     *                            of the person before editing it.
     * @param editPosition        int : this parameter contain the position number of the edit
     *                            person position through the ListViews.
     * @param alertDialog         android.app.Dialog object : this contains the object of
     *                            the dialog which contain the positive button inside it.
     * @param view                android.view.View object : this contains the object of the UI
     *                            element View android.view.View object.
     */
    public void onPersonDialogPositiveClick(AutoCompleteTextView nameEditText, EditText amountEditText, TextView personNameErrorText,
                                            String originalName, int editPosition, Dialog alertDialog, View view) {

        String name = nameEditText.getText().toString();
        String amount = amountEditText.getText().toString();

        // If user inputs are empty assign '0'.
        if (amount.isEmpty()) {
            amount = "0";
        }

        // Check if person added to the person list previously added.
        boolean personAlreadyAdded = false;

        // Loop through the persons list.
        for (TripSummary person : persons) {
            // The duplicate check ignores letter case and runs over every listed person, including
            // the one being edited.
            if (person.name.toLowerCase().equals(name.toLowerCase())) {
                personAlreadyAdded = true;
            }
        }

        if (!name.isEmpty()) {

            // A name that matches another person is rejected unless it equals this person's
            // original name, ignoring case. The duplicate loop also matches the edited person's own
            // entry, so changing only the letter case, for example "Ann" to "ann", is accepted.
            if (!personAlreadyAdded || originalName.equalsIgnoreCase(name)) {

                // Hide the error TextView.
                personNameErrorText.setVisibility(View.GONE);
                if (editPosition != -1) {
                    // Editing replaces the entry but keeps its id, admin flag and expense count,
                    // so only the name and amount change.
                    persons.set(editPosition, new TripSummary(persons.get(editPosition).id,
                            name, amount, persons.get(editPosition).isAdmin, persons.get(editPosition).expenseCount));
                } else {
                    // Add objects to the object 'person' filed and add this 'person' to 'persons' array list.
                    persons.add(new TripSummary(-1, name, amount, 0, 0));
                }
                // Notify the adapter that data has been changed.
                personAdapter.notifyDataSetChanged();

                // Update UI.
                updateNoPersonsView();

                // Hide the keypad.
                hideKeyboard(nameEditText);
                hideKeyboard(amountEditText);

                // Dismiss the Dialog.
                alertDialog.dismiss();

            } else {

                // Show the error TextView.
                personNameErrorText.setText(getString(R.string.strThisPersonAlreadyAddedPleaseAddDifferentName));
                personNameErrorText.setVisibility(View.VISIBLE);

            }

        } else {

            // Show the error TextView.
            personNameErrorText.setText(getString(R.string.strPleaseEnterPersonName));
            personNameErrorText.setVisibility(View.VISIBLE);

        }
    }


    /**
     * <p>This method is used for the Quit button of the quit editing dialog.</p>
     *
     * @param dialogInterface android.content.DialogInterface :  This parameter
     *                        contains DialogInterface object.
     * @param i               int : This parameter contain the value.
     */
    public void onQuitEditingConfirmed(android.content.DialogInterface dialogInterface, int i) {

        // Set the result of the Activity.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish(); // Close the activity.
        super.onBackPressed();
    }

    /**
     * <p>This method is used to mark the clicked person as the admin of this trip.</p>
     *
     * @param parent   android.widget.AdapterView : the list view of the persons.
     * @param view     android.view.View : the clicked row.
     * @param position int : the position of the clicked person.
     * @param id       long : the row id of the clicked item.
     */
    public void onPersonItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing every flag first keeps at most one admin. Tapping a row always leaves exactly
        // that row marked.
        for (TripSummary person : persons) {
            person.isAdmin = 0;
        }
        persons.get(position).isAdmin = 1;
        personAdapter.notifyDataSetChanged();
    }

    /**
     * <p>This method is used for the REQUEST CAMERA OR GALLERY.</p>
     *
     * @param dialogInterface android.content.DialogInterface : This parameter contains
     *                        the DialogInterface object.
     * @param which           int : the index of the chosen item.
     */
    public void onImageSourceSelected(android.content.DialogInterface dialogInterface, int which) {
        // Index 0 is Gallery and any other index is Camera, following the order of the items array
        // built in onClick.
        if (which == 0) {
            //Going to the Gallery and selecting an image.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Request codes are 112 for gallery, 113 for camera and 111 for currency, and
            // onActivityResult branches on them.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.strSelectImage)), 112);

        } else {
            // Create a camera intent.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // imageFile and imageUri are fields because the camera result arrives later in
            // onActivityResult, which reads them back. The camera's output extra is built from
            // imageFile with the authority getPackageName() + ".provider".
            imageFile = ExportUtils.createNamedPhotoFile(TripEditActivity.this, trip.tripCode);
            imageUri = Uri.fromFile(imageFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(TripEditActivity.this,
                            getPackageName() + ".provider", imageFile));
            startActivityForResult(cameraIntent, 113);
        }
    }

    /**
     * <p>This method is used to hide the soft keyboard from the screen.</p>
     *
     * @param editText android.widget.EditText : this parameter contains EditText object.
     */
    public final void hideKeyboard(EditText editText) {
        // Get the Input method manager currently active.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * <p>This method is used to show the date picker for the end date.</p>
     */
    public final void showEndDatePicker() {

        // The flag is set before the picker opens so that the date callback knows which field the
        // chosen date belongs to.
        pickingStartDate = false;

        final String dateString = endDateText.getText().toString();
        // The picker opens on the date currently shown in the field.
        int year = ExportUtils.getYearOfDate(dateString);
        int month = ExportUtils.getMonthOfDate(dateString);
        int day = ExportUtils.getDayOfMonth(dateString);

        DatePickerDialog datePicker = DatePickerDialog.newInstance(TripEditActivity.this, year, month, day);
        datePicker.setAccentColor(themeColor);
        datePicker.show(getSupportFragmentManager(), "DatePickerDialog");
    }

    /**
     * <p>This method is used to show the date picker for the start date.</p>
     */
    public final void showStartDatePicker() {

        pickingStartDate = true;

        final String dateString = startDateText.getText().toString();
        int year = ExportUtils.getYearOfDate(dateString);
        int month = ExportUtils.getMonthOfDate(dateString);
        int day = ExportUtils.getDayOfMonth(dateString);

        DatePickerDialog datePicker = DatePickerDialog.newInstance(TripEditActivity.this, year, month, day);
        datePicker.setAccentColor(themeColor);
        datePicker.show(getSupportFragmentManager(), "DatePickerDialog");
    }

    /**
     * <p>This method is used to show the Android Default Save Menu Item into
     * Action Bar.</p>
     *
     * @param menu android.view.Menu : this parameter contains Menu object.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * <p>This method is used to Handle Action Bar Item Clicks Here.</p>
     * <p>If user clicks on the SAVE icon in the Top Action Bar. Application will save the
     * Trip details and close the Edit Trip Activity.</p>
     *
     * @param item android.view.MenuItem : this parameter contains Menu object.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home button goes through onBackPressed, so the unsaved-changes prompt
        // applies to it as well.
        if (id == android.R.id.home) {

            onBackPressed();
            return true;

        } else if (id == R.id.action_save) {

            saveTrip();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * <p>This method is used to handle clicks on the save button, the add person icon,
     * the image, the currency and the Start Date, End Date Pickers.</p>
     *
     * @param view android.view.View : This parameter contains the View object.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSaveTrip: {

                saveTrip();
                break;
            }
            case R.id.imageViewAddPerson: {

                // The form counts as changed as soon as a dialog or picker opens, even if it is
                // then cancelled.
                hasUnsavedChanges = true;
                showPersonDialog(-1);
                break;
            }
            case R.id.layChangeImage: {

                hasUnsavedChanges = true;
                final CharSequence[] items = {getString(R.string.strGallery), getString(R.string.strCamera)};
                AlertDialog.Builder builder = new AlertDialog.Builder(TripEditActivity.this);
                builder.setTitle(getString(R.string.strSelectImage));
                builder.setItems(items, (android.content.DialogInterface dialogInterface, int which) -> {
                    onImageSourceSelected(dialogInterface, which);
                });
                builder.show();
                break;
            }
            case R.id.layTripStartDate: {

                hasUnsavedChanges = true;
                showStartDatePicker();
                break;
            }
            case R.id.layTripEndDate: {

                hasUnsavedChanges = true;
                showEndDatePicker();
                break;
            }
            case R.id.layTripCurrency: {

                hasUnsavedChanges = true;
                Intent intent = new Intent(TripEditActivity.this, TripCurrencyActivity.class);
                intent.putExtra("SELECTED_SYMBOL", currencySymbol);
                intent.putExtra("SELECTED_SYMBOL_TEXT", currencySymbolText);
                startActivityForResult(intent, 111);
                break;
            }

        }
    }

    /**
     * <p>This method is used when the activity we created gets a result
     * from another activity. </p>
     *
     * @param requestCode int : This parameter contains the Request Code.
     * @param resultCode  int : This parameter contains the Result Code.
     * @param data        android.content.Intent : This parameter contains the Intent object.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, camera or currency screen,
        // leaves the current values untouched.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 112) {
                try {
                    // On selecting an image from gallery. We will assign the image to the trip image.
                    if (data == null) {
                        // The gallery may return no Intent; the current image is then kept.
                        return;
                    }
                    Uri selectedImage = data.getData();
                    Bitmap unscaledBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    Bitmap scaledBitmap = ExportUtils.scaleBitmap(unscaledBitmap, 800);
                    // Create a File to Save the Image.
                    File imageFile = ExportUtils.createNamedPhotoFile(TripEditActivity.this, trip.tripCode);
                    // Save the Image.
                    imageUri = ExportUtils.saveBitmapToFile(scaledBitmap, imageFile);
                    Picasso.get().invalidate(imageUri);
                    Picasso.get().load(imageUri).into(tripImageView, null);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 113) {
                try {
                    // On capturing an image from camera. We will assign the image to the trip image.
                    // Getting the Bitmap of the captured image.
                    Bitmap unscaledBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    Bitmap scaledBitmap = ExportUtils.scaleBitmap(unscaledBitmap, 800);
                    scaledBitmap = ExportUtils.rotateImageIfRequired(imageFile.getAbsolutePath(), scaledBitmap);
                    // Save the new scaled bitmap to TRIP IMAGE FILE.
                    imageUri = ExportUtils.saveBitmapToFile(scaledBitmap, imageFile);
                    Picasso.get().invalidate(imageUri);
                    Picasso.get().load(imageUri).into(tripImageView, null);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 111) {

                currencySymbol = data.getStringExtra("CURRENCY_SYMBOL");
                currencySymbolText = data.getStringExtra("CURRENCY_SYMBOL_TEXT");

                currencyText.setText(currencySymbolText);

            }
        }
    }

    /**
     * <p>This method is used to ask the user to confirm leaving the screen
     * when there are unsaved changes.</p>
     */
    @Override
    public void onBackPressed() {
        // The quit prompt appears only after an edit has set hasUnsavedChanges; otherwise the
        // screen leaves at once.
        if (hasUnsavedChanges) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.strQuitEditing));

            builder.setMessage(getString(R.string.strQuitEditingDescription));

            builder.setPositiveButton(getString(R.string.strQuit),
                    this::onQuitEditingConfirmed);
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
                // User cancelled the dialog
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * <p>This method is used to update the Trip on database.</p>
     * <p>This will will save the Trip to the database when user click's 'Save
     * Trip' or the save icon at the action bar.</p>
     */
    public final void saveTrip() {

        String tripName = tripNameInput.getText().toString();
        String tripDesc = tripDescriptionInput.getText().toString();
        String tripBudget = budgetText.getText().toString();

        // An empty budget is stored as "0", like an empty deposited amount in the person dialog.
        if (tripBudget.isEmpty()) {
            tripBudget = "0";
        }

        // With no image chosen, an empty string is stored. onCreate shows the default trip image
        // for an empty or null value.
        String tripImageUri = "";
        if (imageUri != null) {
            tripImageUri = imageUri.toString();
        }

        // Validation order is: trip name, then at least one person, then an admin. Only the first
        // failing check shows its message.
        if (!tripName.isEmpty()) {
            if (!persons.isEmpty()) {

                tripNameErrorText.setVisibility(View.GONE);
                adminErrorText.setVisibility(View.GONE);

                // Check if there is any person who is marked as a admin for this trip.
                boolean isHaveAdmin = false;
                // Saving needs at least one person with isAdmin == 1. onPersonItemClick keeps that
                // to a single person.
                for (TripSummary person : persons) {
                    if (person.isAdmin == 1) {
                        isHaveAdmin = true;
                    }
                }

                if (isHaveAdmin) {

                    // Save the Trip Objects to database.
                    int tripId = trip.id;
                    // Dates are shown in display format and converted with toStorageDate before
                    // they are written.
                    String startDate = ExportUtils.toStorageDate(startDateText.getText().toString());
                    String endDate = ExportUtils.toStorageDate(endDateText.getText().toString());
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("Trip_Name", tripName);
                    values.put("Trip_Description", tripDesc);
                    values.put("Trip_Start_Date", startDate);
                    values.put("Trip_End_Date", endDate);
                    values.put("Trip_Currency_Symbol", currencySymbol);
                    values.put("Trip_Currency_Name", currencySymbolText);
                    values.put("Trip_Image", tripImageUri);
                    values.put("Trip_Budget", tripBudget);
                    values.put("Trip_Updated_Flag", 0);
                    // Only the row whose Trip_Column_Id equals this trip's id is updated.
                    db.update("Trip_Table", values, "Trip_Column_Id = ? ", new String[]{String.valueOf(tripId)});

                    // Save All Persons To The Internal Database.
                    for (TripSummary person : persons) {

                        // First Check If Suggestion Name Already Exist In The Database Or Not.
                        if (!dbHelper.suggestionExists(person.name)) {
                            dbHelper.insertSuggestion(person.name);
                        }

                        // New persons (id -1) are inserted, and existing ones are updated in place
                        // with the trip id.
                        if (person.id == -1) {
                            dbHelper.insertPerson(person.name, person.amountDeposited,
                                    person.isAdmin, trip.id);
                        } else {
                            dbHelper.updatePerson(person.id,
                                    person.name, person.amountDeposited,
                                    person.isAdmin, trip.id);
                        }

                    }

                    // REMOVE DELETED PERSONS FROM THE DATABASE!
                    for (Integer removedPerson : removedPersonIds) {
                        dbHelper.deletePerson(removedPerson);
                    }

                    // Other screens are told the data changed before this one closes.
                    ExportUtils.updateLargeWidget(TripEditActivity.this);

                    // Then finish the activity.
                    finish();

                } else {

                    adminErrorText.setText(getString(R.string.strPleaseSelectAdminForThisTrip));
                    adminErrorText.setVisibility(View.VISIBLE);

                }

            } else {

                // With no persons, the message goes into adminErrorText and the separate
                // no-persons text stays hidden.
                tripNameErrorText.setVisibility(View.GONE);
                adminErrorText.setText(getString(R.string.strPleaseAddPerson));
                adminErrorText.setVisibility(View.VISIBLE);

                noPersonsText.setVisibility(View.GONE);

            }

        } else {

            // Show Create trip cause errors.
            tripNameErrorText.setVisibility(View.VISIBLE);

        }
    }

    /**
     * <p>This method is used to for Date Set Listener.</p>
     * <p>If the date has selected then date will appear as day, month, year format in date picker.</p>
     *
     * @param view       the date picker dialog which set the date.
     * @param year       int : This parameter contains year for date set listener.
     * @param month      int : This parameter contains month for date set listener.
     * @param dayOfMonth int : This parameter contains day of month for date set listener.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int dayOfMonth) {

        // The chosen date is built at midnight, as the other field parses, so a one-day trip is
        // accepted. The month index is passed through exactly as the picker supplies it.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        Date date = calendar.getTime();
        String dateString = DateFormats.dayMonthYearFormat.format(date);

        // If the other field's text cannot be parsed, neither field changes.
        try {

            if (pickingStartDate) {

                Date endDate = DateFormats.dayMonthYearFormat.parse(endDateText.getText().toString());
                // If the other field parses to null, today is used as the bound.
                if (endDate == null) {
                    endDate = new Date();
                }

                // A start date after the end date is refused with a toast, and the start picker is
                // shown again.
                if (date.getTime() > endDate.getTime()) {
                    Toast.makeText(this,
                            getString(R.string.steToastStartDateCanNotBeGraterThenEndDate),
                            Toast.LENGTH_SHORT).show();
                    showStartDatePicker();
                } else {
                    startDateText.setText(dateString);
                }

            } else {

                Date startDate = DateFormats.dayMonthYearFormat.parse(startDateText.getText().toString());
                if (startDate == null) {
                    startDate = new Date();
                }

                // An end date before the start date is refused in the same way, and the end picker
                // reopens.
                if (date.getTime() < startDate.getTime()) {
                    Toast.makeText(this,
                            getString(R.string.steToastEndDateCanNotBeGraterThenStartDate),
                            Toast.LENGTH_SHORT).show();
                    showEndDatePicker();
                } else {
                    endDateText.setText(dateString);
                }

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

}
