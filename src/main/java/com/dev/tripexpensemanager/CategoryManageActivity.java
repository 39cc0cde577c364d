/*
 * Lists expense categories from the database, lets the user search, add, rename, re-icon and
 * delete them, and shows a banner ad. loadCategories reads every category row into two lists, and
 * categoryAdapter draws one of them in the ListView. The add and edit dialogs share two fields
 * with the icon picker: the picker writes the chosen icon name into selectedCategoryIconName and
 * updates the preview in imageViewCategoryIcon, and the save handlers read that name back. Every
 * save or delete writes through databaseHelper and then reloads both lists from the database. The
 * theme must be chosen before setContentView.
 */
package com.dev.tripexpensemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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

import app.model.TripRecord;
import app.export.DateFormats;
import app.export.TripDatabaseHelper;
import app.export.ExportUtils;
import app.BannerAdListener;
import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Screen for listing, searching, adding, editing and deleting categories. The list shows
 * alCategories, and allCategories keeps the full set that the search filters from.
 */
public class CategoryManageActivity extends AppCompatActivity implements DateFormats{

    public ListView listView;
    public TripDatabaseHelper databaseHelper;
    /**
     * Points at the icon preview of whichever add or edit dialog opened most recently. The
     * picker's click handler writes into it, so the picker only works after one of those dialogs
     * has set this field.
     */
    public ImageView imageViewCategoryIcon;
    /**
     * An empty value means no icon has been picked, and both save paths refuse to save in that
     * case. Each dialog resets it when it opens; the edit dialog then fills it with the category's
     * current icon.
     */
    public String selectedCategoryIconName = "";
    /**
     * This is the list that categoryAdapter counts and indexes by position. The search and
     * loadCategories replace it with a new list rather than clearing it, so no adapter keeps a
     * reference to an old one.
     */
    public ArrayList<TripRecord> alCategories = new ArrayList<TripRecord>();
    /**
     * Holds separate TripRecord objects for the same rows as alCategories, so filtering never
     * changes this full set.
     */
    public ArrayList<TripRecord> allCategories = new ArrayList<TripRecord>();
    /**
     * Rebuilt each time the picker opens. iconAdapter draws its cells in this list's order, and
     * the grid click handler maps a position back to a name through it, so the two always agree.
     */
    public ArrayList<String> alCategoryIconsNames = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored theme number, 0 if none has been saved. Each value from 0 to 24 selects its own
        // style, and any other value leaves the manifest theme in place. setTheme must run before
        // setContentView so the inflated views pick up the style's attributes.
        int colorNumber = ExportUtils.getIntPreference(this, "pref_app_theme_color_number",0);

        if(colorNumber == 0)
            this.setTheme(R.style.AppThemeForAll);


        if(colorNumber == 1)
            this.setTheme(R.style.AppThemeForAll1);


        if(colorNumber == 2)
            this.setTheme(R.style.AppThemeForAll2);


        if(colorNumber == 3)
            this.setTheme(R.style.AppThemeForAll3);


        if(colorNumber == 4)
            this.setTheme(R.style.AppThemeForAll4);


        if(colorNumber == 5)
            this.setTheme(R.style.AppThemeForAll5);


        if(colorNumber == 6)
            this.setTheme(R.style.AppThemeForAll6);


        if(colorNumber == 7)
            this.setTheme(R.style.AppThemeForAll7);


        if(colorNumber == 8)
            this.setTheme(R.style.AppThemeForAll8);


        if(colorNumber == 9)
            this.setTheme(R.style.AppThemeForAll9);


        if(colorNumber == 10)
            this.setTheme(R.style.AppThemeForAll10);


        if(colorNumber == 11)
            this.setTheme(R.style.AppThemeForAll11);


        if(colorNumber == 12)
            this.setTheme(R.style.AppThemeForAll12);


        if(colorNumber == 13)
            this.setTheme(R.style.AppThemeForAll13);


        if(colorNumber == 14)
            this.setTheme(R.style.AppThemeForAll14);


        if(colorNumber == 15)
            this.setTheme(R.style.AppThemeForAll15);


        if(colorNumber == 16)
            this.setTheme(R.style.AppThemeForAll16);


        if(colorNumber == 17)
            this.setTheme(R.style.AppThemeForAll17);


        if(colorNumber == 18)
            this.setTheme(R.style.AppThemeForAll18);


        if(colorNumber == 19)
            this.setTheme(R.style.AppThemeForAll19);


        if(colorNumber == 20)
            this.setTheme(R.style.AppThemeForAll20);


        if(colorNumber == 21)
            this.setTheme(R.style.AppThemeForAll21);


        if(colorNumber == 22)
            this.setTheme(R.style.AppThemeForAll22);


        if(colorNumber == 23)
            this.setTheme(R.style.AppThemeForAll23);


        if(colorNumber == 24)
            this.setTheme(R.style.AppThemeForAll24);

        // Inflated only after the theme is set. The views found below come from this layout.
        setContentView(R.layout.activity_category_manage);

        //To enable the ActionBar with <<- Back navigation,
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.strManageCategory));

        // Must exist before loadCategories, which queries it.
        databaseHelper = new TripDatabaseHelper(this);

        // Must be looked up before loadCategories runs, because that method sets this list's
        // adapter.
        listView = findViewById(R.id.listView1);

        FloatingActionButton fab = findViewById(R.id.addNewCategory);
        // showAddCategoryDialog takes a View, so its method reference fits View.OnClickListener.
        fab.setOnClickListener(this::showAddCategoryDialog);

        EditText editTextSearch = findViewById(R.id.editTextSearch);
        editTextSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Filter the full category list into the displayed list
                alCategories = new ArrayList<TripRecord>();
                for(TripRecord rec : allCategories)
                {
                    // Matches on a substring in lower case on both sides. For example, typing
                    // "TAX" keeps a category titled "Taxi".
                    if(rec.title.toLowerCase().contains(s.toString().toLowerCase()))
                    {
                        alCategories.add(rec);
                    }
                }
                // Setting the adapter again makes the ListView call getCount and getView afresh,
                // and they read the new alCategories list.
                listView.setAdapter(categoryAdapter);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Fills both lists and attaches the adapter, so the list is shown before the search box is
        // first used.
        loadCategories();

        // Background color from preferences, falling back to the colorBackground resource.
        int colorBackground = ExportUtils.getIntPreference(this, "pref_app_theme_color_background",ContextCompat.getColor(this, R.color.colorBackground));
        LinearLayout layMain = findViewById(R.id.layMain);
        layMain.setBackgroundColor(colorBackground);



        // The ad is requested only while a network is available.
        if(ExportUtils.isNetworkAvailable(this))
        {
            // A non-empty stored value returns early from onCreate. Ad loading is the last step,
            // so nothing else is skipped.
            String purchased = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getString("pref_pro_app_purchased","");

            if(!purchased.equals(""))
            return;

            AdRequest.Builder adbuilder = new AdRequest.Builder();
            AdRequest adRequest = adbuilder.build();

            AdView mAdView = findViewById(R.id.adView);
            mAdView.loadAd(adRequest);

            // The listener receives both the activity and the ad view.
            mAdView.setAdListener(new BannerAdListener(this, mAdView));
        }


    }

    //Show add category dialog
    public void showAddCategoryDialog(View view)
    {
        // Cleared so an icon picked in an earlier dialog cannot satisfy the icon check in this new
        // one.
        selectedCategoryIconName = "";

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_category);

        Window window = dialog.getWindow();
        // Widens the dialog to full screen width, since the default Dialog width would wrap its
        // content.
        if (window != null)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Buttons use the stored theme color, or the colorPrimary resource when none is stored.
        int colorPrimary = ExportUtils.getIntPreference(this, "pref_app_theme_color",ContextCompat.getColor(this, R.color.colorPrimary));

        TextView txtCancel = dialog.findViewById(R.id.textViewCancel);
        TextView txtSave = dialog.findViewById(R.id.textViewSave);

        txtCancel.setTextColor(colorPrimary);
        txtSave.setTextColor(colorPrimary);

        EditText editTextCatName = dialog.findViewById(R.id.editTextCatName);

        txtCancel.setOnClickListener(v -> dialog.dismiss());

        txtSave.setOnClickListener(v -> {
           // A name that is exactly empty shows a toast and keeps the dialog open.
           if(editTextCatName.getText().toString().equals(""))
           {
               Toast.makeText(this,getString(R.string.strToastCategoryNameCanNotBeBlank),Toast.LENGTH_LONG).show();
               return;
           }

           if(selectedCategoryIconName.equals(""))
           {
               Toast.makeText(this,getString(R.string.strToastPleaseSelectCategoryIcon),Toast.LENGTH_LONG).show();
               return;
           }

           // A name that already exists shows a toast and leaves the dialog open so it can be
           // changed. Otherwise the row is inserted and the dialog closes.
           Boolean categoryExists = databaseHelper.categoryExists(editTextCatName.getText().toString());
           if(!categoryExists)
           {
               // The stored color comes from the icon name through getCategoryColor, so the same
               // icon always gives the same color.
               databaseHelper.insertCategory(editTextCatName.getText().toString(),selectedCategoryIconName, ExportUtils.getCategoryColor(selectedCategoryIconName),0);
               // Reloads before dismissing so the new category appears in the list at once. Any
               // search text is not applied again.
               loadCategories();
               dialog.dismiss();
           }
           else
               Toast.makeText(this,getString(R.string.strToastCategoryAlreadyExists),Toast.LENGTH_LONG).show();

        });

        // Sets the shared field to this dialog's preview so the picker updates this dialog and not
        // an older one.
        imageViewCategoryIcon = dialog.findViewById(R.id.imageViewCategoryIcon);
        imageViewCategoryIcon.setOnClickListener(v -> showIconPicker());

        dialog.show();
    }


    public final void showIconPicker()
    {
        // Opens as a second dialog on top of the add or edit dialog, which stays open underneath.
        Dialog dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_activity_category_manage_category_icon);

        Window window1 = dialog1.getWindow();
        if (window1 != null) {
            window1.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        GridView gridView1 = dialog1.findViewById(R.id.gridView1);

            // The order of these names is the grid order: position 0 is the first name added.
            alCategoryIconsNames = new ArrayList<String>();
            alCategoryIconsNames.add("icn_category_baseball");
            alCategoryIconsNames.add("icn_category_cricket");
            alCategoryIconsNames.add("icn_category_basketball");
            alCategoryIconsNames.add("icn_category_football");
            alCategoryIconsNames.add("icn_category_rugby");

            alCategoryIconsNames.add("icn_category_cloths");
            alCategoryIconsNames.add("icn_category_dress");
            alCategoryIconsNames.add("icn_category_tshirt");
            alCategoryIconsNames.add("icn_category_sandal");
            alCategoryIconsNames.add("icn_category_shoes");
            alCategoryIconsNames.add("icn_category_shopping");

            alCategoryIconsNames.add("icn_category_movie");
            alCategoryIconsNames.add("icn_category_tickets");
            alCategoryIconsNames.add("icn_category_tip");
            alCategoryIconsNames.add("icn_category_flight");
            alCategoryIconsNames.add("icn_category_train");
            alCategoryIconsNames.add("icn_category_bus");
            alCategoryIconsNames.add("icn_category_taxi");
            alCategoryIconsNames.add("icn_category_car");

            alCategoryIconsNames.add("icn_category_merchandise");
            alCategoryIconsNames.add("icn_category_transport");
            alCategoryIconsNames.add("icn_category_bike");
            alCategoryIconsNames.add("icn_category_scooter");
            alCategoryIconsNames.add("icn_category_bicycle");
            alCategoryIconsNames.add("icn_category_boat");
            alCategoryIconsNames.add("icn_category_road");

            alCategoryIconsNames.add("icn_category_book");
            alCategoryIconsNames.add("icn_category_gift");
            alCategoryIconsNames.add("icn_category_cake2");
            alCategoryIconsNames.add("icn_category_pizza");
            alCategoryIconsNames.add("icn_category_food");
            alCategoryIconsNames.add("icn_category_restaurant");
            alCategoryIconsNames.add("icn_category_restaurant2");


            alCategoryIconsNames.add("icn_category_beer");
            alCategoryIconsNames.add("icn_category_drinks");
            alCategoryIconsNames.add("icn_category_glass");

            alCategoryIconsNames.add("icn_category_pets");
            alCategoryIconsNames.add("icn_category_personal");
            alCategoryIconsNames.add("icn_category_education");

            alCategoryIconsNames.add("icn_category_bed");
            alCategoryIconsNames.add("icn_category_home");
            alCategoryIconsNames.add("icn_category_hotel");
            alCategoryIconsNames.add("icn_category_school");
            alCategoryIconsNames.add("icn_category_bank");
            alCategoryIconsNames.add("icn_category_factory");

            alCategoryIconsNames.add("icn_category_fuel");
            alCategoryIconsNames.add("icn_category_plumber");
            alCategoryIconsNames.add("icn_category_mechanic");
            alCategoryIconsNames.add("icn_category_mechanic_tools");

            alCategoryIconsNames.add("icn_category_health");
            alCategoryIconsNames.add("icn_category_call_center");
            alCategoryIconsNames.add("icn_category_dumbbell");

            alCategoryIconsNames.add("icn_category_fun");
            alCategoryIconsNames.add("icn_category_label");
            alCategoryIconsNames.add("icn_category_question");
            alCategoryIconsNames.add("icn_category_headphone");
            alCategoryIconsNames.add("icn_category_telephone");
            alCategoryIconsNames.add("icn_category_mobile");
            alCategoryIconsNames.add("icn_category_laptop");
            alCategoryIconsNames.add("icn_category_computer");

        // Attached only after the list is filled, because getCount reads the list's size.
        gridView1.setAdapter(iconAdapter);
        gridView1.setOnItemClickListener((parent, view, position, id) -> {

            // Maps the tapped grid position back to its icon name through the same list the
            // adapter drew from.
            selectedCategoryIconName = alCategoryIconsNames.get(position);
            // Updates the owning dialog's preview the same way the grid draws its cells: a white
            // tint over the icon and the category color as the background.
            imageViewCategoryIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
            imageViewCategoryIcon.setImageResource(ExportUtils.getDrawableResId(this,selectedCategoryIconName));

            imageViewCategoryIcon.setBackgroundColor(ExportUtils.getCategoryColor(selectedCategoryIconName));





            // Closes only the picker. The add or edit dialog underneath keeps the new selection
            // until it is saved or cancelled.
            dialog1.dismiss();
        });

        dialog1.show();
    }



    // category icon array adapter
    public BaseAdapter iconAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // The count follows alCategoryIconsNames, which is empty until the picker has been
            // opened once.
            return alCategoryIconsNames.size();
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

            final IconViewHolder holder;

            // Standard holder pattern: a new cell is inflated once and its ImageView is cached in
            // the view's tag. A recycled cell reads the holder back instead of searching for the
            // view again.
            if (convertView == null) {

                holder = new IconViewHolder();

                convertView = LayoutInflater.from(CategoryManageActivity.this).inflate(
                        R.layout.dialog_activity_category_manage_category_icon_list_items, parent, false);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.imageViewCatIcon);


                convertView.setTag(holder);

            } else {
                holder = (IconViewHolder) convertView.getTag();
            }

            // Every bind sets the tint, background and image, so a recycled cell never keeps the
            // previous icon.
            holder.iconImage.setColorFilter(ContextCompat.getColor(CategoryManageActivity.this, R.color.colorWhite));

            holder.iconImage.setBackgroundColor(ExportUtils.getCategoryColor(alCategoryIconsNames.get(position)));


            holder.iconImage.setImageResource(ExportUtils.getDrawableResId(CategoryManageActivity.this,alCategoryIconsNames.get(position)));


            return convertView;
        }

        public class IconViewHolder {
            public ImageView iconImage;
        }
    };


    public BaseAdapter categoryAdapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return alCategories.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;

            // Same holder pattern as the icon grid, with four cached views per row.
            if (convertView == null)
            {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(CategoryManageActivity.this).inflate(
                        R.layout.activity_category_manage_list_items, parent, false);

                holder.iconImage = convertView.findViewById(R.id.imageViewCatIcon);
                holder.txtCatName = convertView.findViewById(R.id.textViewCatName);
                holder.mImageViewCircle = convertView.findViewById(R.id.imageViewCircle);
                holder.mCardView = convertView.findViewById(R.id.cardView1);

                convertView.setTag(holder);

            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.iconImage.setColorFilter(ContextCompat.getColor(CategoryManageActivity.this, R.color.colorWhite));

            // The icon image and the circle color both come from the row's iconName, while the
            // text comes from its title.
            holder.iconImage.setImageResource(ExportUtils.getDrawableResId(CategoryManageActivity.this,alCategories.get(position).iconName));
            holder.txtCatName.setText(alCategories.get(position).title);
            holder.mImageViewCircle.setCircleBackgroundColor(ExportUtils.getCategoryColor(alCategories.get(position).iconName));


            // The row position goes on the card's tag because views are recycled. The listeners
            // below read the tag when tapped, so they act on the row shown at that moment and not
            // on the one first bound.
            holder.mCardView.setTag(position);

            holder.mCardView.setOnClickListener(v -> {
                // Passes the TripRecord itself, so the edit dialog starts from the title and icon
                // loaded into it.
                showEditCategoryDialog(CategoryManageActivity.this,alCategories.get((int)v.getTag()));
            });

            holder.mCardView.setOnLongClickListener(v -> {

                // Captured before the confirmation appears, so the delete button uses this id even
                // if the list is reloaded in between.
                int catID = alCategories.get((int)v.getTag()).recordId;

                // The expenses' trip ids are collected before deleting, since a query after
                // deleteExpensesByCategory would find none to flag.
                final ArrayList<Integer> expenseTripIds = new ArrayList<Integer>();
                Cursor cursor = databaseHelper.queryExpensesByCategory(catID);
                if(cursor != null)
                {
                    if(cursor.moveToFirst())
                    {
                        do
                        {
                            // Adds one entry per expense, so a trip id can repeat. For example,
                            // three expenses spread over two trips give a count of 3, and the flag
                            // update below runs three times, twice for the same trip.
                            int tripId = cursor.getInt(cursor.getColumnIndex("Trip_Column_Id"));

                            expenseTripIds.add(tripId);
                        }
                        while(cursor.moveToNext());
                    }
                    cursor.close();
                }

                // Counts expenses, not distinct trips.
                int cntExp = expenseTripIds.size();

                String areYouSure = getString(R.string.strAreYouSureYouWantToDelete);

                // The title is HTML-encoded so characters such as < or & in a name display
                // literally instead of being read as markup around the bold tags.
                Spanned msg = Html.fromHtml(areYouSure+" <b>"+TextUtils.htmlEncode(alCategories.get((int)v.getTag()).title)+"</b>?");

                // When expenses exist, the plain question is replaced by a message that gives
                // their count and says they will be deleted along with the category.
                if(cntExp > 0)
                    msg = Html.fromHtml(cntExp+" "+getString(R.string.strTransactionsFoundWith)+ " <b>"+TextUtils.htmlEncode(alCategories.get((int)v.getTag()).title)+" </b>"+getString(R.string.strAllTransactionsWillBeDeleted)+" <b>"+
                            TextUtils.htmlEncode(alCategories.get((int)v.getTag()).title)+"</b> "+getString(R.string.strCategoryWithAllOfItsTransactions));

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CategoryManageActivity.this);
                alertDialogBuilder.setMessage(msg);
                alertDialogBuilder.setPositiveButton(getString(R.string.strDelete), (dialog, which) -> {
                    // Deletes the expenses, then the category, then sets the updated flag to 0 for
                    // each trip id collected before the deletion.
                    databaseHelper.deleteExpensesByCategory(catID);
                    databaseHelper.deleteCategory(catID);

                    for (int tripId: expenseTripIds)
                    {
                        databaseHelper.updateTripUpdatedFlag(tripId,0);
                    }

                    // The reload shows every category again, even if the search box still holds
                    // text.
                    refreshCategories(CategoryManageActivity.this);

                    dialog.cancel();
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.strCancel), (dialog, which) -> {
                    dialog.cancel();
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                // Returning true consumes the long press, so the card's click listener does not
                // also open the edit dialog.
                return true;
            });
            return convertView;
        }

        public class ViewHolder
        {
            public ImageView iconImage;
            public CircleImageView mImageViewCircle;
            public TextView txtCatName;
            public CardView mCardView;
        }
    };

    /**
     * Static wrapper that reloads the given activity's lists. The delete handler calls it.
     */
    public static void refreshCategories(CategoryManageActivity activity)
    {
        activity.loadCategories();
    }

    //Fill categories on list
    public final void loadCategories()
    {
        // New lists are created rather than cleared, so the search and the adapter both move to
        // the new data.
        alCategories = new ArrayList<TripRecord>();
        allCategories = new ArrayList<TripRecord>();

        Cursor cursor = databaseHelper.queryAllCategories();

        if (cursor != null)
        {
            if(cursor.moveToFirst())
            {
                do
                {
                    int id = cursor.getInt(cursor.getColumnIndex("Category_Column_Id"));
                    String catName = cursor.getString(cursor.getColumnIndex("Category_Name"));
                    String iconName = cursor.getString(cursor.getColumnIndex("Category_Icon_Name"));
                    // Color and position are read as strings and parsed with Integer.parseInt. A
                    // value that is not numeric throws NumberFormatException and stops the load.
                    int catColor = Integer.parseInt(cursor.getString(cursor.getColumnIndex("Category_Color")));
                    int position = Integer.parseInt(cursor.getString(cursor.getColumnIndex("Category_Position_In_List")));

                    // Two separate TripRecord objects are made for each row, so the displayed list
                    // and the full list share no instances.
                    alCategories.add(new TripRecord(id, catName, iconName, catColor, position));
                    allCategories.add(new TripRecord(id, catName, iconName, catColor, position));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Runs even when the cursor is null, which leaves an empty list on screen.
        listView.setAdapter(categoryAdapter);
    }

    //Show edit category dialog
    public static void showEditCategoryDialog(CategoryManageActivity activity, TripRecord category)
    {
        // Cleared first, then set below to the category's own icon, so saving without opening the
        // picker keeps the current icon.
        activity.selectedCategoryIconName = "";

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the add dialog's layout. Only the title text and the save handler differ.
        dialog.setContentView(R.layout.dialog_add_category);

        Window window = dialog.getWindow();
        if (window != null)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int colorPrimary = ExportUtils.getIntPreference(activity, "pref_app_theme_color",ContextCompat.getColor(activity, R.color.colorPrimary));

        TextView txtTitle = dialog.findViewById(R.id.textViewTitle);
        txtTitle.setText(activity.getString(R.string.strEditCategory));

        TextView txtCancel = dialog.findViewById(R.id.textViewCancel);
        TextView txtSave = dialog.findViewById(R.id.textViewSave);

        txtCancel.setTextColor(colorPrimary);
        txtSave.setTextColor(colorPrimary);

        EditText editTextCatName = dialog.findViewById(R.id.editTextCatName);

        editTextCatName.setText(category.title);
        // Places the cursor after the existing name so typing continues at its end.
        editTextCatName.setSelection(editTextCatName.getText().toString().length());

        activity.selectedCategoryIconName = category.iconName;

        txtCancel.setOnClickListener(v -> dialog.dismiss());

        // Saving is handed to the instance method, which reads the shared icon field at tap time
        // and so sees any icon picked after the dialog opened.
        txtSave.setOnClickListener(v -> activity.saveEditedCategory(editTextCatName,category, dialog, v));

        // Points the shared preview field at this dialog, so the picker updates this dialog's
        // icon.
        activity.imageViewCategoryIcon = dialog.findViewById(R.id.imageViewCategoryIcon);
        activity.imageViewCategoryIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorWhite));

        // The preview starts with the category's current color and icon, drawn the same way as the
        // list rows.
        activity.imageViewCategoryIcon.setBackgroundColor(ExportUtils.getCategoryColor(category.iconName));

        activity.imageViewCategoryIcon.setImageResource(ExportUtils.getDrawableResId(activity,category.iconName));
        activity.imageViewCategoryIcon.setOnClickListener(v -> activity.showIconPicker());

        dialog.show();
    }

    //Save edited category
    public void saveEditedCategory(EditText editTextCatName, TripRecord category,Dialog dialog, View v) {

        // Same rules as adding: an empty name or no chosen icon shows a toast and keeps the dialog
        // open.
        if (editTextCatName.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.strToastCategoryNameCanNotBeBlank), Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedCategoryIconName.equals("")) {
            Toast.makeText(this, getString(R.string.strToastPleaseSelectCategoryIcon), Toast.LENGTH_LONG).show();
            return;
        }

        // Saves when the name is unchanged or when no category has the new name. For example,
        // keeping "Food" and changing only its icon saves, while renaming it to an existing "Taxi"
        // shows the toast. The equals check is case-sensitive.
        if ((category.title.equals(editTextCatName.getText().toString())) || !databaseHelper.categoryExists(editTextCatName.getText().toString())) {
            databaseHelper.updateCategory(editTextCatName.getText().toString(), selectedCategoryIconName, category.recordId);
            // Reloads so the renamed row and its new icon show, then closes the dialog.
            loadCategories();
            dialog.dismiss();
        }
        else
            Toast.makeText(CategoryManageActivity.this, getString(R.string.strToastCategoryAlreadyExists), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow, enabled in onCreate, closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
