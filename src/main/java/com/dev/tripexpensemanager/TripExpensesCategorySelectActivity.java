/*
 * Shows the saved expense categories in a list and returns the one the user taps to the calling
 * screen as an activity result. onCreate applies the stored theme, wires the views, and calls
 * loadCategories, which fills both category lists from a database cursor and attaches
 * categoryAdapter. Typing in the search box rebuilds displayedCategories from allCategories. The
 * add dialog and the icon picker dialog share selectedIconName and selectedIconView, so the
 * picker's choice is what the add dialog validates and saves. A banner ad is loaded only when the
 * network is up and the pro flag is empty.
 */
package com.dev.tripexpensemanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.BannerAdListener;
import app.export.DateFormats;
import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import app.model.TripRecord;
import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TripExpensesCategorySelectActivity extends AppCompatActivity implements DateFormats {

    public TripDatabaseHelper databaseHelper;
    public ListView categoryListView;
    /**
     * Categories currently shown, and the list that row positions and click tags index into.
     * Search and loadCategories replace it with a new list instead of changing it in place, and
     * categoryAdapter reads the field each time it is asked.
     */
    public ArrayList<TripRecord> displayedCategories = new ArrayList<>();
    /**
     * Full, unfiltered set from the last loadCategories call, used as the source for every search.
     */
    public ArrayList<TripRecord> allCategories = new ArrayList<>();
    /**
     * Icon preview inside the add dialog. It is assigned each time that dialog opens, and the icon
     * picker writes into it, so the picker is only opened from the add dialog.
     */
    public ImageView selectedIconView;
    /**
     * Icon names for the picker grid, rebuilt each time the picker opens. iconAdapter and the grid
     * click handler both index into it.
     */
    public ArrayList<String> iconNames = new ArrayList<>();
    /**
     * An empty string means no icon has been chosen yet. The save check rejects it, and each new
     * add dialog resets it.
     */
    public String selectedIconName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the theme chosen in the preferences
        int appColorNumber = ExportUtils.getIntPreference(this, "pref_app_theme_color_number", 0);
        // Values 0 to 24 each pick one style, and any other value leaves the manifest theme in
        // place. This must run before setContentView so that the layout inflates with the chosen
        // theme.
        if (appColorNumber == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (appColorNumber == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (appColorNumber == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (appColorNumber == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (appColorNumber == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (appColorNumber == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (appColorNumber == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (appColorNumber == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (appColorNumber == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (appColorNumber == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (appColorNumber == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (appColorNumber == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (appColorNumber == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (appColorNumber == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (appColorNumber == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (appColorNumber == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (appColorNumber == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (appColorNumber == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (appColorNumber == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (appColorNumber == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (appColorNumber == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (appColorNumber == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (appColorNumber == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (appColorNumber == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (appColorNumber == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
        setContentView(R.layout.activity_category_manage);

        // The action bar can be absent under some themes, so the up arrow is only enabled when one
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.strSelectCategory));

        databaseHelper = new TripDatabaseHelper(this);
        categoryListView = findViewById(R.id.listView1);

        FloatingActionButton addNewCategory = findViewById(R.id.addNewCategory);
        // The method reference fits View.OnClickListener because showAddCategoryDialog takes the
        // clicked View.
        addNewCategory.setOnClickListener(this::showAddCategoryDialog);

        EditText editTextSearch = findViewById(R.id.editTextSearch);

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke builds a new list using a case-insensitive substring match
                // against allCategories. For example, typing "fo" keeps "Food" and "Football".
                // Empty text keeps every category, because contains("") is always true.
                displayedCategories = new ArrayList<>();
                String searchText = s.toString();
                for (TripRecord category : allCategories) {
                    if (category.title.toLowerCase().contains(searchText.toLowerCase())) {
                        displayedCategories.add(category);
                    }
                }
                // Setting the adapter again makes the ListView re-read getCount and rebind its
                // rows against the new displayedCategories.
                categoryListView.setAdapter(categoryAdapter);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // This has to come after databaseHelper and categoryListView are assigned above, because
        // loadCategories uses both.
        loadCategories();

        // If no background colour preference is stored, the colorBackground resource is used.
        int backgroundColor = ExportUtils.getIntPreference(this, "pref_app_theme_color_background", ContextCompat.getColor(this, R.color.colorBackground));
        LinearLayout linearLayout = findViewById(R.id.layMain);
        linearLayout.setBackgroundColor(backgroundColor);
        boolean isConnected = ExportUtils.isNetworkAvailable(this);
        SharedPreferences preferences1 = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
        // Any non-empty stored value counts as purchased and suppresses the ad. A missing key
        // reads as "".
        String enabledProFeature = preferences1.getString("pref_pro_app_purchased", "");
        if (isConnected) {
            if (enabledProFeature.equals("")) {
                AdRequest.Builder bannerAdRequestBuilder = new AdRequest.Builder();
                AdRequest bannerAdRequest = bannerAdRequestBuilder.build();
                AdView adView = (AdView) findViewById(R.id.adView);
                adView.loadAd(bannerAdRequest);
                adView.setAdListener(new BannerAdListener(TripExpensesCategorySelectActivity.this, adView));
            }
        }
    }

    /**
     * Builds both lists from the same cursor rows, creating two separate TripRecord objects per
     * row so the lists share no instances. If the cursor is null or has no rows, both lists stay
     * empty and the list is shown empty. The cursor is closed once its rows are read.
     */
    public final void loadCategories() {
        displayedCategories = new ArrayList<>();
        allCategories = new ArrayList<>();
        Cursor c = databaseHelper.queryAllCategories();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    int id = c.getInt(c.getColumnIndex("Category_Column_Id"));
                    String catName = c.getString(c.getColumnIndex("Category_Name"));
                    String iconName = c.getString(c.getColumnIndex("Category_Icon_Name"));
                    int catColor = c.getInt(c.getColumnIndex("Category_Color"));
                    int position = c.getInt(c.getColumnIndex("Category_Position_In_List"));
                    displayedCategories.add(new TripRecord(id, catName, iconName, catColor, position));
                    allCategories.add(new TripRecord(id, catName, iconName, catColor, position));
                } while (c.moveToNext());
            }
            c.close();
        }
        // Reattaching the adapter shows the full list, so any search filter is not reapplied after
        // a reload.
        categoryListView.setAdapter(categoryAdapter);
    }

    /**
     * Binds displayedCategories into the list. getItem and getItemId are placeholders; selection
     * is handled by a click listener on each row's card instead of the ListView's item click.
     */
    public BaseAdapter categoryAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return displayedCategories.size();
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View row = view;
            CategoryHolder holder;
            // Only new rows are inflated and looked up. Recycled rows get their holder back from
            // the tag, so every field below must be rebound each time.
            if (row == null) {
                holder = new CategoryHolder();
                LayoutInflater inflater = LayoutInflater.from(TripExpensesCategorySelectActivity.this);
                row = inflater.inflate(R.layout.activity_category_manage_list_items, viewGroup, false);

                holder.icon = row.findViewById(R.id.imageViewCatIcon);
                holder.nameText = row.findViewById(R.id.textViewCatName);

                holder.circleIcon = row.findViewById(R.id.imageViewCircle);

                holder.cardView = row.findViewById(R.id.cardView1);

                row.setTag(holder);
            } else {
                holder = (CategoryHolder) row.getTag();
            }
            // The icon is tinted white and drawn over a circle whose colour comes from the icon
            // name, not from the stored Category_Color column.
            holder.icon.setColorFilter(ContextCompat.getColor(TripExpensesCategorySelectActivity.this, R.color.colorWhite));
            holder.icon.setImageResource(ExportUtils.getDrawableResId(TripExpensesCategorySelectActivity.this, displayedCategories.get(i).iconName));
            holder.nameText.setText(displayedCategories.get(i).title);
            holder.circleIcon.setCircleBackgroundColor(ExportUtils.getCategoryColor(displayedCategories.get(i).iconName));
            // The position is rewritten on every bind so that a recycled card always reports the
            // row it currently shows.
            holder.cardView.setTag(i);
            holder.cardView.setOnClickListener(this::onCategoryClick);
            return row;

        }

        // The tag is an index into displayedCategories, so after a search it still resolves to the
        // filtered item that was tapped. The name and record id are returned under CAT_NAME and
        // CAT_COLUMN_ID with RESULT_OK, and the activity then closes.
        public void onCategoryClick(View v) {
            int position = (int) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("CAT_NAME", displayedCategories.get(position).title);
            intent.putExtra("CAT_COLUMN_ID", displayedCategories.get(position).recordId);
            setResult(RESULT_OK, intent);
            finish();
        }

        // View holder kept in the row's tag, so that findViewById runs only once per inflated row.
        public class CategoryHolder {
            public ImageView icon;
            public TextView nameText;
            public CircleImageView circleIcon;
            public CardView cardView;
        }
    };

    /**
     * The selection is cleared first so that an icon picked in an earlier dialog cannot be saved
     * with a new name. The View argument is there only to match the click listener signature.
     */
    public void showAddCategoryDialog(View view) {
        selectedIconName = "";
        final Dialog dialog = new Dialog(TripExpensesCategorySelectActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_category);
        Window window = dialog.getWindow();
        if (window != null) {
            // Stretches the dialog to full width, while its height follows the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The Cancel and Save labels take the stored theme colour, falling back to colorPrimary.
        int colorPrimary = ExportUtils.getIntPreference(TripExpensesCategorySelectActivity.this, "pref_app_theme_color", ContextCompat.getColor(this, R.color.colorPrimary));
        TextView textViewCancel = dialog.findViewById(R.id.textViewCancel);
        TextView textViewSave = dialog.findViewById(R.id.textViewSave);
        textViewCancel.setTextColor(colorPrimary);
        textViewSave.setTextColor(colorPrimary);
        EditText editTextCatName = dialog.findViewById(R.id.editTextCatName);
        textViewCancel.setOnClickListener(view1 -> dialog.dismiss());
        textViewSave.setOnClickListener(view12 -> {
            // Checks run in order: empty name, then no icon, then a name the database already has,
            // and only the first failure's message is shown. Only an exactly empty name is
            // rejected, so a name of only spaces passes the first check.
            boolean isError = true;
            String errMsg = "";
            if (editTextCatName.getText().toString().equals("")) {
                isError = true;
                errMsg = getString(R.string.strToastCategoryNameCanNotBeBlank);
            } else if (selectedIconName.equals("")) {
                isError = true;
                errMsg = getString(R.string.strToastPleaseSelectCategoryIcon);
            } else if (databaseHelper.categoryExists(editTextCatName.getText().toString())) {
                isError = true;
                errMsg = getString(R.string.strToastCategoryAlreadyExists);
            } else {
                isError = false;
            }

            if (!isError) {
                // The colour saved with the category comes from the icon name, and the position is
                // always 0. After the insert, loadCategories rebuilds both lists. On an error the
                // dialog stays open and only a toast is shown.
                int categoryColor = ExportUtils.getCategoryColor(selectedIconName);
                databaseHelper.insertCategory(editTextCatName.getText().toString(), selectedIconName, categoryColor, 0);
                loadCategories();
                dialog.dismiss();
            } else {
                Toast.makeText(TripExpensesCategorySelectActivity.this,
                        errMsg, Toast.LENGTH_LONG).show();
            }
        });
        // Assigned before the click listener can fire, so the picker always has a preview view to
        // update.
        selectedIconView = dialog.findViewById(R.id.imageViewCategoryIcon);
        selectedIconView.setOnClickListener(view13 -> showIconPickerDialog());
        dialog.show();
    }

    /**
     * Opens a grid of a fixed set of sixty icon names. Tapping one stores the name in
     * selectedIconName and previews it in the add dialog, tinted white over that icon's category
     * colour. Only the picker closes; the add dialog stays open for saving.
     */
    public final void showIconPickerDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_activity_category_manage_category_icon);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        GridView gridView1 = dialog.findViewById(R.id.gridView1);
        // The list is rebuilt before the adapter is set, because iconAdapter's count and rows read
        // it directly.
        iconNames = new ArrayList<>();
        iconNames.add("icn_category_baseball");
        iconNames.add("icn_category_cricket");
        iconNames.add("icn_category_basketball");
        iconNames.add("icn_category_football");
        iconNames.add("icn_category_rugby");
        iconNames.add("icn_category_cloths");
        iconNames.add("icn_category_dress");
        iconNames.add("icn_category_tshirt");
        iconNames.add("icn_category_sandal");
        iconNames.add("icn_category_shoes");
        iconNames.add("icn_category_shopping");
        iconNames.add("icn_category_movie");
        iconNames.add("icn_category_tickets");
        iconNames.add("icn_category_tip");
        iconNames.add("icn_category_flight");
        iconNames.add("icn_category_train");
        iconNames.add("icn_category_bus");
        iconNames.add("icn_category_taxi");
        iconNames.add("icn_category_car");
        iconNames.add("icn_category_merchandise");
        iconNames.add("icn_category_transport");
        iconNames.add("icn_category_bike");
        iconNames.add("icn_category_scooter");
        iconNames.add("icn_category_bicycle");
        iconNames.add("icn_category_boat");
        iconNames.add("icn_category_road");
        iconNames.add("icn_category_book");
        iconNames.add("icn_category_gift");
        iconNames.add("icn_category_cake2");
        iconNames.add("icn_category_pizza");
        iconNames.add("icn_category_food");
        iconNames.add("icn_category_restaurant");
        iconNames.add("icn_category_restaurant2");
        iconNames.add("icn_category_beer");
        iconNames.add("icn_category_drinks");
        iconNames.add("icn_category_glass");
        iconNames.add("icn_category_pets");
        iconNames.add("icn_category_personal");
        iconNames.add("icn_category_education");
        iconNames.add("icn_category_bed");
        iconNames.add("icn_category_home");
        iconNames.add("icn_category_hotel");
        iconNames.add("icn_category_school");
        iconNames.add("icn_category_bank");
        iconNames.add("icn_category_factory");
        iconNames.add("icn_category_fuel");
        iconNames.add("icn_category_plumber");
        iconNames.add("icn_category_mechanic");
        iconNames.add("icn_category_mechanic_tools");
        iconNames.add("icn_category_health");
        iconNames.add("icn_category_call_center");
        iconNames.add("icn_category_dumbbell");
        iconNames.add("icn_category_fun");
        iconNames.add("icn_category_label");
        iconNames.add("icn_category_question");
        iconNames.add("icn_category_headphone");
        iconNames.add("icn_category_telephone");
        iconNames.add("icn_category_mobile");
        iconNames.add("icn_category_laptop");
        iconNames.add("icn_category_computer");
        gridView1.setAdapter(iconAdapter);
        // pos indexes iconNames in the same order the grid displays them, because both come from
        // the same list.
        gridView1.setOnItemClickListener((parent, vie, pos, id) -> {
            selectedIconName = iconNames.get(pos);
            selectedIconView.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
            selectedIconView.setImageResource(ExportUtils.getDrawableResId(TripExpensesCategorySelectActivity.this, iconNames.get(pos)));
            selectedIconView.setBackgroundColor(ExportUtils.getCategoryColor(iconNames.get(pos)));
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Binds iconNames into the picker grid. getItem and getItemId are placeholders, because the
     * grid's click handler reads iconNames by position itself.
     */
    public BaseAdapter iconAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return iconNames.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            View row = view;
            IconHolder holder;
            // Reuses recycled cells through the holder stored in the tag, rebinding the tint,
            // background and image each time.
            if (row == null) {
                holder = new IconHolder();
                LayoutInflater inflater = LayoutInflater.from(TripExpensesCategorySelectActivity.this);
                row = inflater.inflate(R.layout.dialog_activity_category_manage_category_icon_list_items, viewGroup, false);
                holder.icon = row.findViewById(R.id.imageViewCatIcon);
                row.setTag(holder);
            } else {
                holder = (IconHolder) row.getTag();
            }
            holder.icon.setColorFilter(ContextCompat.getColor(TripExpensesCategorySelectActivity.this, R.color.colorWhite));
            // Each cell's background is that icon's category colour, matching the colour a
            // category gets when it is saved with this icon.
            holder.icon.setBackgroundColor(ExportUtils.getCategoryColor(iconNames.get(i)));
            holder.icon.setImageResource(ExportUtils.getDrawableResId(TripExpensesCategorySelectActivity.this, iconNames.get(i)));
            return row;
        }

        public class IconHolder {
            public ImageView icon;
        }
    };

    /**
     * The up arrow closes the activity without calling setResult, so the caller receives the
     * default cancelled result and no category.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
