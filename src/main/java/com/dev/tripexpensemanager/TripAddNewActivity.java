/*
 * Collects the details of a new trip (name, description, budget, start and end dates, currency,
 * image) and its members, then writes the trip and each member to the database through
 * TripDatabaseHelper. Members exist only in the in-memory persons list until saving:
 * personsAdapter draws it, showPersonDialog and savePerson add or edit entries, and tapping a row
 * makes that member the admin. Both date rows share one picker callback, onDateSet, and
 * isPickingStartDate tells it which field to write. Currency, gallery and camera results return
 * through onActivityResult under request codes 111 to 113. Text edits and most clicks set
 * hasUnsavedChanges, which makes the back action ask before discarding.
 */
package com.dev.tripexpensemanager;

import android.app.Dialog;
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

import app.BannerAdListener;
import app.InterstitialAdListener;
import app.export.DateFormats;
import app.export.DecimalDigitsInputFilter;
import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import app.model.TripMember;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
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
 * dayMonthYearFormat is not declared in this class, so it reaches every date conversion here
 * through the DateFormats interface.
 */
public class TripAddNewActivity extends AppCompatActivity implements DateFormats, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Created in onCreate. It supplies name suggestions to the person dialog and receives the
     * trip, member and suggestion inserts in saveTrip.
     */
    public TripDatabaseHelper dbHelper;
    public EditText tripNameInput;
    public EditText tripDescriptionInput;
    public EditText tripBudgetInput;
    public TextView currencyView;

    public TextView startDateView;
    public TextView endDateView;

    public TextView tripNameError;
    public TextView adminError;

    public TextView noPersonsView;

    /**
     * themeColor comes from preferences and tints the save button, the dialog buttons and the date
     * pickers. iconColor is a fixed dark colour applied to the row icons and the menu icons in the
     * list.
     */
    public int themeColor, iconColor;

    public String currencySymbol;
    public String currencyText;
    /**
     * Set once in onCreate to the current time in milliseconds. Both the camera and gallery paths
     * pass it to createNamedPhotoFile, and saveTrip stores it with the trip.
     */
    public String imageName;
    /**
     * Only the camera path assigns imageFile. imageUri holds the image that saveTrip stores, or an
     * empty string when no image was chosen.
     */
    public File imageFile;
    public Uri imageUri;
    public ImageView tripImageView;

    /**
     * Tells the shared onDateSet callback which text view to update. Each show*DatePicker method
     * sets it before opening its dialog.
     */
    public boolean isPickingStartDate = true;

    public InterstitialAd interstitialAd;

    /**
     * Members carry memberId -1 until they are stored. An isAdmin value of 1 marks the admin, and
     * saveTrip refuses to store the trip unless some member has it.
     */
    public ArrayList<TripMember> persons = new ArrayList<>();

    /**
     * Set by the text watchers and by every onClick branch except save. When true, onBackPressed
     * asks before leaving.
     */
    public boolean hasUnsavedChanges = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored index selects one of 25 styles. This has to run before setContentView so the
        // layout inflates with that theme. An index outside 0 to 24 applies none of them.
        int theme = ExportUtils.getIntPreference(this, "pref_app_theme_color_number", 0);
        if (theme == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (theme == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (theme == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (theme == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (theme == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (theme == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (theme == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (theme == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (theme == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (theme == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (theme == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (theme == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (theme == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (theme == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (theme == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (theme == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (theme == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (theme == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (theme == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (theme == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (theme == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (theme == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (theme == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (theme == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (theme == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
        setContentView(R.layout.activity_trip_add_new);

        if (getSupportActionBar() != null) {
            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.strAddNewTrip));

        dbHelper = new TripDatabaseHelper(this);

        iconColor = ContextCompat.getColor(this, R.color.textColorDark);
        // Defaults apply when no currency has been saved yet. The TripCurrencyActivity result
        // replaces both values later.
        currencySymbol = getSharedPreferences("sharedpreferences", MODE_PRIVATE).getString("pref_currency_symbol", "$");
        currencyText = getSharedPreferences("sharedpreferences", MODE_PRIVATE).getString("pref_currency_text", "USD - United States Dollar - $");

        NonScrollListView personsListView = findViewById(R.id.listViewPersons);
        // The saved user name, if it is not empty, is preloaded as a member with deposit "0" and
        // isAdmin 1. A fresh trip therefore already passes the admin check in saveTrip.
        String defaultPerson = getSharedPreferences("sharedpreferences", MODE_PRIVATE).getString("pref_user_name", "");
        if (!defaultPerson.equals("")) {
            persons.add(new TripMember(-1, defaultPerson, "0", 1));
        }

        personsListView.setAdapter(personsAdapter);

        tripNameInput = findViewById(R.id.editTextTripName);
        tripDescriptionInput = findViewById(R.id.editTextTripDescription);
        tripBudgetInput = findViewById(R.id.editTextTripBudget);
        // The budget field uses the same DecimalDigitsInputFilter(12, 2) as the deposit field in
        // the person dialog.
        tripBudgetInput.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});
        // The default budget is filled in before the TextWatcher below is attached, so this
        // prefill does not set hasUnsavedChanges. The same holds for the default dates.
        tripBudgetInput.setText(getString(R.string.str5000));
        startDateView = findViewById(R.id.textViewTripStartDate);
        endDateView = findViewById(R.id.textViewTripEndDate);
        currencyView = findViewById(R.id.textViewTripCurrency);
        currencyView.setText(currencyText);
        noPersonsView = findViewById(R.id.textViewNoPersonsAdded);
        // This runs after the default person may have been added, so the "no persons" hint only
        // shows when no user name is saved.
        updateNoPersonsVisibility();

        tripNameError = findViewById(R.id.textViewPleaseEnterTripName);
        adminError = findViewById(R.id.textViewPleaseSelectAdminForThisTrip);

        ImageView iconEdit = findViewById(R.id.imageViewEditIcon);
        iconEdit.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
        LinearLayout layEdit = findViewById(R.id.layChangeImage);
        layEdit.setOnClickListener(this);
        tripImageView = findViewById(R.id.imageViewTripImage);

        // The start date defaults to today and the end date to seven days later. Both texts are
        // later parsed back by the pickers, onDateSet and toStorageDate.
        startDateView.setText(formatDateOffset(new Date(), 0));
        endDateView.setText(formatDateOffset(new Date(), 7));

        ImageView addPersonImageView = findViewById(R.id.imageViewAddPerson);
        addPersonImageView.setOnClickListener(this);

        LinearLayout startDateLayout = findViewById(R.id.layTripStartDate);
        LinearLayout endDateLayout = findViewById(R.id.layTripEndDate);
        LinearLayout currencyLayout = findViewById(R.id.layTripCurrency);

        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        currencyLayout.setOnClickListener(this);

        ImageView startDateImageView = findViewById(R.id.imageViewTripStartDate);
        ImageView endDateImageView = findViewById(R.id.imageViewTripEndDate);
        ImageView currencyImageView = findViewById(R.id.imageViewTripCurrency);

        addPersonImageView.setColorFilter(iconColor);
        startDateImageView.setColorFilter(iconColor);
        endDateImageView.setColorFilter(iconColor);
        currencyImageView.setColorFilter(iconColor);

        imageName = String.valueOf(System.currentTimeMillis());

        // A row tap goes to onPersonItemClick, which sets the admin. The overflow icon on each row
        // has its own listener in getView.
        personsListView.setOnItemClickListener(this::onPersonItemClick);

        themeColor = ExportUtils.getIntPreference(this, "pref_app_theme_color", ContextCompat.getColor(this, R.color.colorPrimary));
        int bgColor = getSharedPreferences("sharedpreferences", MODE_PRIVATE).getInt("pref_app_theme_color_background",
                ContextCompat.getColor(this, R.color.colorBackground));
        //layout
        LinearLayout background = findViewById(R.id.layMain);
        background.setBackgroundColor(bgColor);

        Button button = findViewById(R.id.btnSaveTrip);
        button.setOnClickListener(this);
        button.setBackgroundColor(themeColor);

        // Any edit to the name, description or budget marks the form dirty. The before and after
        // callbacks are left empty.
        tripNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hasUnsavedChanges = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tripDescriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hasUnsavedChanges = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tripBudgetInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                hasUnsavedChanges = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The banner is only requested when a network is available and the pro purchase preference
        // is empty.
        if (ExportUtils.isNetworkAvailable(this)) {
            String purchased = getSharedPreferences("sharedpreferences", MODE_PRIVATE).getString("pref_pro_app_purchased", "");
            if (purchased.equals("")) {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView adView = findViewById(R.id.adView);
                adView.loadAd(adRequest);
                adView.setAdListener(new BannerAdListener(this, adView));
            }
        }

        // This counter is read on every open, whatever the network or purchase state. Trace from
        // 0: the first open stores 1, the second stores 2, and the third sees 2, resets to 1 and
        // requests an interstitial. From then on, every second open loads one.
        int pref_ads_trip_add_edit_activity = getSharedPreferences("sharedpreferences", MODE_PRIVATE).getInt("pref_ads_trip_add_edit_activity", 0);
        if (pref_ads_trip_add_edit_activity >= 2) {
            ExportUtils.saveIntPreference(this, "pref_ads_trip_add_edit_activity", 1);

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getString(R.string.strAdIDInterstitial), adRequest, new InterstitialAdListener(TripAddNewActivity.this));
        } else {
            int value = getSharedPreferences("sharedpreferences", MODE_PRIVATE).getInt("pref_ads_trip_add_edit_activity", 0);
            ExportUtils.saveIntPreference(this, "pref_ads_trip_add_edit_activity", value + 1);
        }
    }

    /**
     * Calendar.add moves by whole days and rolls over month and year ends. For example, the 28th
     * of a 30-day month plus 7 gives the 5th of the next month.
     */
    public final String formatDateOffset(Date instance, int offset) {
        Calendar c = Calendar.getInstance();
        c.setTime(instance);
        c.add(Calendar.DAY_OF_MONTH, offset);
        return dayMonthYearFormat.format(c.getTime());
    }

    /**
     * The hint shows only when persons is empty. It must be called again after every add or
     * remove.
     */
    public final void updateNoPersonsVisibility() {
        noPersonsView.setVisibility(persons.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Every branch except save sets hasUnsavedChanges as soon as the control is tapped, even
        // if the picker or dialog that opens is then cancelled.
        switch (view.getId()) {
            case R.id.layTripStartDate:
                hasUnsavedChanges = true;
                showStartDatePicker();
                break;
            case R.id.layTripEndDate:
                hasUnsavedChanges = true;
                showEndDatePicker();
                break;
            case R.id.layTripCurrency:
                hasUnsavedChanges = true;
                // The current selection is sent under the SELECTED_SYMBOL keys. The reply, read in
                // onActivityResult under request code 111, uses different keys: CURRENCY_SYMBOL
                // and CURRENCY_SYMBOL_TEXT.
                Intent intent = new Intent(this, TripCurrencyActivity.class);
                intent.putExtra("SELECTED_SYMBOL", currencySymbol);
                intent.putExtra("SELECTED_SYMBOL_TEXT", currencyText);

                startActivityForResult(intent, 111);
                break;
            case R.id.imageViewAddPerson:
                hasUnsavedChanges = true;
                showPersonDialog(-1);
                break;
            case R.id.layChangeImage:
                hasUnsavedChanges = true;
                // The item order sets the index that onImageSourceSelected receives: 0 opens the
                // gallery, and any other index opens the camera.
                String buttons[] = {getString(R.string.strGallery), getString(R.string.strCamera)};
                AlertDialog.Builder selectImageDialog = new AlertDialog.Builder(this);
                selectImageDialog.setTitle(getString(R.string.strSelectImage));
                selectImageDialog.setItems(buttons, this::onImageSourceSelected);
                selectImageDialog.show();
                break;
            case R.id.btnSaveTrip:
                saveTrip();
                break;
            default:
                break;
        }
    }

    /**
     * Gallery picks go through a chooser for ACTION_GET_CONTENT with code 112. Camera captures use
     * code 113 and write into a file named by imageName.
     */
    public void onImageSourceSelected(DialogInterface dialog, int which) {
        if (which == 0) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.strSelectImage)), 112);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            imageFile = ExportUtils.createNamedPhotoFile(this, imageName);
            imageUri = Uri.fromFile(imageFile);
            // The camera app receives a content URI from FileProvider under the package name plus
            // ".provider". imageUri keeps the plain file URI, which onActivityResult uses to read
            // the capture back.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".provider", imageFile));
            startActivityForResult(cameraIntent, 113);
        }
    }

    // 111: currency picker, 112: gallery image, 113: camera image
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            // Code 112 falls past this block to the gallery handling below. Code 113 takes the
            // camera branch, 111 updates the currency, and any other code returns.
            if (requestCode != 112) {
                if (requestCode != 113) {
                    if (requestCode != 111) {
                        return;
                    }
                    currencySymbol = data.getStringExtra("CURRENCY_SYMBOL");
                    currencyText = data.getStringExtra("CURRENCY_SYMBOL_TEXT");
                    currencyView.setText(currencyText);
                    return;
                }
                try {
                    // The captured file is scaled with a limit of 800 and rotated according to the
                    // file's path. It is then written back into the same file, and imageUri
                    // becomes the URI returned by saveBitmapToFile.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    bitmap = ExportUtils.scaleBitmap(bitmap, 800);
                    bitmap = ExportUtils.rotateImageIfRequired(imageFile.getAbsolutePath(), bitmap);
                    imageUri = ExportUtils.saveBitmapToFile(bitmap, imageFile);
                    // The file name stays the same across captures, so Picasso's cached copy for
                    // this URI is invalidated first. Without that, the previous picture could be
                    // shown again.
                    Picasso.get().invalidate(imageUri);
                    Picasso.get().load(imageUri).into(tripImageView, null);
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return;
                }
            }
            // A gallery result without data is ignored.
            if (data == null) {
                return;
            }
            Uri mImageUri = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri);
                bitmap = ExportUtils.scaleBitmap(bitmap, 800);
                // The picked image is scaled the same way as a capture and saved into a file
                // created from imageName. It gets no rotation step, and imageFile is not updated.
                imageUri = ExportUtils.saveBitmapToFile(bitmap, ExportUtils.createNamedPhotoFile(this, imageName));
                Picasso.get().invalidate(imageUri);
                Picasso.get().load(imageUri).into(tripImageView, null);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with changes shows a confirmation dialog. Its negative button has an empty
        // handler, so the user stays in the form.
        if (hasUnsavedChanges) {
            AlertDialog.Builder discardDialog = new AlertDialog.Builder(this);
            discardDialog.setTitle(getString(R.string.strQuitEditing));
            discardDialog.setMessage(getString(R.string.strQuitEditingDescription));
            discardDialog.setPositiveButton(getString(R.string.strQuit), this::onQuitConfirmed);
            discardDialog.setNegativeButton(android.R.string.no, (dialogInterface, i) -> {
            });
            discardDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reports RESULT_CANCELED to the caller before the activity closes.
     */
    public void onQuitConfirmed(DialogInterface dialog, int i) {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        super.onBackPressed();
    }

    /**
     * getItem returns null and getItemId returns 0. Row handlers therefore index persons directly
     * by position.
     */
    public BaseAdapter personsAdapter = new BaseAdapter() {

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
            ViewHolder viewHolder = null;
            // A new row view is inflated only when no recycled view is available. Its child views
            // are cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(TripAddNewActivity.this).inflate(R.layout.activity_main_person_list_items, parent, false);
                viewHolder.circleImage = convertView.findViewById(R.id.imageViewCircle);
                viewHolder.nameText = convertView.findViewById(R.id.textViewPersonName);
                viewHolder.menuImage = convertView.findViewById(R.id.imageViewMenu);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ColorGenerator generator = ColorGenerator.MATERIAL;
            // The avatar is the first letter of the name in bold upper case, on a colour that
            // ColorGenerator.MATERIAL derives from the name. substring(0, 1) needs a non-empty
            // name, and both savePerson and the default-person check ensure that.
            TextDrawable drawable = TextDrawable.builder().beginConfig().bold().toUpperCase().endConfig().buildRound(persons.get(position).name.substring(0, 1), generator.getColor(persons.get(position).name));
            viewHolder.circleImage.setImageDrawable(drawable);

            // The admin's name gets the localized admin label appended.
            String name = persons.get(position).isAdmin == 1 ? persons.get(position).name + " " + getString(R.string.strAdmin) : persons.get(position).name;
            viewHolder.nameText.setText(name);
            viewHolder.menuImage.setColorFilter(iconColor);
            // The tag is reset on every getView call, so a recycled row always carries its current
            // index for showPopupMenu to read.
            viewHolder.menuImage.setTag(position);
            viewHolder.menuImage.setOnClickListener(this::showPopupMenu);

            return convertView;
        }

        public class ViewHolder {
            public ImageView circleImage;
            public TextView nameText;
            public ImageView menuImage;
        }

        // The position is read from the anchor's tag when the menu opens. Edit reopens the person
        // dialog for that index, and Delete asks for confirmation first.
        public void showPopupMenu(View anchor) {
            int position = (Integer) anchor.getTag();
            PopupMenu popup = new PopupMenu(TripAddNewActivity.this, anchor);
            popup.getMenuInflater().inflate(R.menu.menu_edit_delete, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.actionEdit) openPersonEditor(TripAddNewActivity.this, position);

                else if (item.getItemId() == R.id.actionDelete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TripAddNewActivity.this);
                    builder.setTitle(getString(R.string.strDelete));

                    // The message is built as the delete description, a space, the member's name,
                    // a space, and the "from this trip" text.
                    String message = getString(R.string.strDeletePersonDescription);
                    String space = " ";
                    message += "".concat(space);
                    message += persons.get(position).name;
                    message += "".concat(space);
                    message += getString(R.string.strFromThisTrip);

                    builder.setMessage(message);
                    builder.setPositiveButton(getString(R.string.strYes), (dialog, which) -> {
                        // Removing a member shifts the indices of later members.
                        // notifyDataSetChanged rebinds the rows, so their tags match again. If the
                        // admin is deleted, no admin is left, and saveTrip will ask for one.
                        persons.remove(position);
                        personsAdapter.notifyDataSetChanged();
                        updateNoPersonsVisibility();
                    });
                    builder.setNegativeButton(getString(R.string.strNo), null);
                    builder.show();
                }
                return true;
            });
            popup.show();
        }
    };

    /**
     * Forwards to showPersonDialog. Position -1 means a new member, and any other value edits that
     * entry.
     */
    public static void openPersonEditor(TripAddNewActivity parent, int position) {
        parent.showPersonDialog(position);
    }

    /**
     * Does nothing if the input method service is unavailable.
     */
    public final void hideKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * Opens the add/edit dialog. Position -1 starts empty, and any other position prefills the
     * name and deposit of persons at that index.
     */
    public final void showPersonDialog(final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_person);
        if (dialog.getWindow() != null) {
            // Here -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the dialog is full width and as
            // tall as its content.
            dialog.getWindow().setLayout(-1, -2);
        }

        ArrayList autocompleteItems = new ArrayList();

        // Suggestions are every name stored by earlier saveTrip calls. The cursor is fully read
        // and then closed.
        Cursor res = dbHelper.queryAllSuggestions();
        if (res != null) {
            if (res.moveToFirst()) {
                do
                    autocompleteItems.add(res.getString(res.getColumnIndex("Suggestion_Name")));
                while (res.moveToNext());
            }

            res.close();
        }

        AutoCompleteTextView nameET = dialog.findViewById(R.id.editTextPersonName);
        final EditText depositET = dialog.findViewById(R.id.editTextPersonDepositedAmount);
        depositET.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});
        ArrayAdapter autoCompleteAdapter = new ArrayAdapter<>(this,
                R.layout.dialog_add_person_suggestion_textview, autocompleteItems);
        // A threshold of 1 shows suggestions after the first typed character.
        nameET.setThreshold(1);
        nameET.setAdapter(autoCompleteAdapter);

        // The original name is kept so that savePerson lets an edited member keep their own name
        // without tripping the duplicate check.
        String editedName = "";
        if (position != -1) {
            editedName = persons.get(position).name;
            nameET.setText(persons.get(position).name);
            depositET.setText(persons.get(position).deposit);
        }

        final String editedNameFinal = editedName;
        final TextView error = dialog.findViewById(R.id.textViewPleaseEnterPersonName);
        TextView okButton = dialog.findViewById(R.id.textViewOK);
        TextView cancelButton = dialog.findViewById(R.id.textViewCancel);
        okButton.setTextColor(themeColor);
        cancelButton.setTextColor(themeColor);

        okButton.setOnClickListener(view -> savePerson(nameET, depositET, error, editedNameFinal, position, dialog, view));

        cancelButton.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Validates the dialog input. On success it updates persons and the list and closes the
     * dialog. On failure it shows the error text and leaves the dialog open.
     */
    public void savePerson(AutoCompleteTextView nameET, EditText cashDepositET, TextView error, String editedNameFinal, int position, Dialog dialog, View view) {
        String name = nameET.getText().toString();
        String deposit = cashDepositET.getText().toString();
        // An empty deposit is stored as "0".
        String diposit = deposit.isEmpty() ? "0" : deposit;

        // Names are compared without case against every member, including the one being edited.
        // Example: with "Anna" listed, adding "anna" is rejected, but editing Anna to "ANNA"
        // passes because it matches the original name ignoring case.
        boolean nameAlreadyExists = false;
        for (TripMember tripMember : persons)
            if (tripMember.name.toLowerCase().equals(name.toLowerCase())) nameAlreadyExists = true;

        if (name.isEmpty()) error.setText(getString(R.string.strPleaseEnterPersonName));
        else if (nameAlreadyExists && !editedNameFinal.equalsIgnoreCase(name))
            error.setText(getString(R.string.strThisPersonAlreadyAddedPleaseAddDifferentName));
        else {
            error.setVisibility(View.GONE);
            // An edit keeps the member's memberId and isAdmin, so an admin stays admin after
            // renaming. A new member gets id -1 and is not admin.
            if (position != -1)
                persons.set(position, new TripMember(persons.get(position).memberId, name, diposit, persons.get(position).isAdmin));
            else
                persons.add(new TripMember(-1, name, diposit, 0));

            personsAdapter.notifyDataSetChanged();
            updateNoPersonsVisibility();
            hideKeyboard(nameET);
            hideKeyboard(cashDepositET);
            dialog.dismiss();
            return;
        }
        error.setVisibility(View.VISIBLE);
    }

    // Tapping a person makes them the only admin of the trip
    public void onPersonItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Clearing every flag before setting one leaves exactly one member with isAdmin 1. The tap
        // does not set hasUnsavedChanges.
        for (TripMember per : persons)
            per.isAdmin = 0;
        persons.get(i).isAdmin = 1;
        personsAdapter.notifyDataSetChanged();
    }

    public final void showEndDatePicker() {
        // The flag is set before the dialog opens because onDateSet reads it. The picker opens at
        // the day, month and year parsed from the current end-date text.
        isPickingStartDate = false;
        String date = endDateView.getText().toString();
        int d = ExportUtils.getDayOfMonth(date);
        int m = ExportUtils.getMonthOfDate(date);
        int y = ExportUtils.getYearOfDate(date);
        DatePickerDialog datePicker = DatePickerDialog.newInstance(TripAddNewActivity.this, y, m, d);
        datePicker.setAccentColor(themeColor);
        datePicker.show(getSupportFragmentManager(), "DatePickerDialog");
    }

    public final void showStartDatePicker() {
        // The same as showEndDatePicker, but for the start field. After a rejected date it reopens
        // at the unchanged start text.
        isPickingStartDate = true;
        String date = startDateView.getText().toString();
        int d = ExportUtils.getDayOfMonth(date);
        int m = ExportUtils.getMonthOfDate(date);
        int y = ExportUtils.getYearOfDate(date);
        DatePickerDialog datePicker = DatePickerDialog.newInstance(TripAddNewActivity.this, y, m, d);
        datePicker.setAccentColor(themeColor);
        datePicker.show(getSupportFragmentManager(), "DatePickerDialog");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so the discard prompt applies there too. The
        // menu save action does the same as the save button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_save) {
            saveTrip();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order: an empty name shows only the name error. With no persons, the admin
     * error is reused to ask for a person, and the "no persons" hint is hidden so the two messages
     * don't stack. Otherwise an admin must exist before anything is written.
     */
    public final void saveTrip() {
        String tripName = tripNameInput.getText().toString();
        String tripDescription = tripDescriptionInput.getText().toString();
        String budget = tripBudgetInput.getText().toString();
        // An empty budget is stored as "0", and a missing image as an empty string.
        budget = budget.isEmpty() ? "0" : budget;
        String imageUri = this.imageUri != null ? this.imageUri.toString() : "";

        if (tripName.isEmpty()) {
            tripNameError.setVisibility(View.VISIBLE);
        } else if (persons.isEmpty()) {
            tripNameError.setVisibility(View.GONE);
            adminError.setText(getString(R.string.strPleaseAddPerson));
            adminError.setVisibility(View.VISIBLE);
            noPersonsView.setVisibility(View.GONE);
        } else {
            tripNameError.setVisibility(View.GONE);
            adminError.setVisibility(View.GONE);
            boolean isAnyAdminFound = false;
            for (TripMember per : persons) {
                if (per.isAdmin == 1) {
                    isAnyAdminFound = true;
                    break;
                }
            }

            if (isAnyAdminFound) {
                // Both dates are converted from the display format with toStorageDate before the
                // insert.
                dbHelper.insertTrip(tripName, tripDescription, ExportUtils.toStorageDate(startDateView.getText().toString()), ExportUtils.toStorageDate(endDateView.getText().toString()), currencySymbol, currencyText, imageUri, budget, imageName, 0);

                // The new trip's id comes from the last row returned by a query over all trip ids.
                // It stays -1 if the query returns no rows.
                int trip_id = -1;
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                String query = "select Trip_Column_Id from Trip_Table";
                Cursor c = db.rawQuery(query, null);
                if (c != null) {
                    if (c.moveToLast()) {
                        trip_id = c.getInt(c.getColumnIndex("Trip_Column_Id"));
                    }
                    c.close();
                }

                // Each member is stored under that trip id. A name is added to the suggestion
                // table only if it is not there yet, which feeds the autocomplete in later person
                // dialogs.
                for (TripMember person : persons) {
                    if (!dbHelper.suggestionExists(person.name)) {
                        dbHelper.insertSuggestion(person.name);
                    }
                    dbHelper.insertPerson(person.name, person.deposit, person.isAdmin, trip_id);
                }
                finish();
            } else {
                adminError.setText(getString(R.string.strPleaseSelectAdminForThisTrip));
                adminError.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is passed straight to Calendar.MONTH. The time of day is cleared to
        // midnight, as the other field parses, so a one-day trip is accepted.
        Calendar calendar = Calendar.getInstance();
        // clear() also resets the time fields that calendar.set does not touch.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        Date selectedDate = calendar.getTime();
        String date = dayMonthYearFormat.format(selectedDate);


        // The picked date is checked against the other field's parsed text. If that parse returns
        // null, the current moment is used instead. A ParseException is only printed, and the
        // field keeps its old text.
        if (isPickingStartDate) {
            try {
                Date endDate;
                Date d = dayMonthYearFormat.parse(endDateView.getText().toString());
                if (d == null) endDate = new Date();
                else endDate = d;

                // The comparison is strict, so a start equal to the end is accepted. Example: with
                // the end on the 10th, picking the 11th shows the toast and reopens the picker,
                // while picking the 10th is accepted.
                if (selectedDate.getTime() > endDate.getTime()) {
                    Toast.makeText(this, getString(R.string.steToastStartDateCanNotBeGraterThenEndDate), Toast.LENGTH_SHORT).show();
                    showStartDatePicker();
                } else
                    startDateView.setText(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Date startDate;
                Date d = dayMonthYearFormat.parse(startDateView.getText().toString());
                if (d == null) startDate = new Date();
                else startDate = d;

                // Likewise, an end date equal to the start date passes, and only an earlier end
                // date is rejected, with the end picker reopened.
                if (selectedDate.getTime() < startDate.getTime()) {
                    Toast.makeText(this, getString(R.string.steToastEndDateCanNotBeGraterThenStartDate), Toast.LENGTH_SHORT).show();
                    showEndDatePicker();
                } else
                    endDateView.setText(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
