package com.dev.tripexpensemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import b.b.k.b0;
import b.b.k.l;

import c.b.a.a.d_2;
import c.b.a.a.o;
import c.b.a.a.p;
import c.b.a.a.q;
import c.b.a.a.r;
import c.b.a.a.t;
import c.b.a.a.w;
import c.d.a.z.e.a0;
import c.d.a.z.e.i0;
import c.d.a.z.e.k;
import c.j.a.u;
import c.j.a.y;

import com.dev.tripexpensemanager.settings.SettingsActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

import app.AdLoadListener2;
import app.SkuDetailsResultListener;
import app.export.DateFormats;
import app.export.ExcelExporter;
import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import app.model.ColorOption;
import app.model.Expense;
import app.model.Trip;
import app.model.TripMember;

public class MainActivity extends l implements View.OnClickListener, DateFormats {

    public NavigationView navigationView;
    public ImageView themeColorIcon;
    public CircleImageView profileImage;
    public TextView userNameView, emailView;
    public View upgradeView;
    public int themeColor;
    public ArrayList<Trip> allTrips = new ArrayList<>(), trips = new ArrayList<>();
    public TripDatabaseHelper tripDatabase;
    public GridView gridView;
    public ProgressBar progressBar;
    public LinearLayout noTripsLayout;
    public MenuItem searchMenuItem;
    public SearchView searchView;
    public c.d.a.z.a_2 dropboxManager;
    public LinearLayout upgradeLayout;
    public AdView adView;
    public c.h.b.a.a.x.a_2 nativeAd;

    public c.b.a.a.i purchasesUpdatedListener = this::onPurchasesUpdated;
    public c.b.a.a.c_2 billingClient;

    public static void querySkuDetails(MainActivity activity) {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("trip_expense_manager_pro_upgrade");
        ArrayList<String> skus = new ArrayList<>(skuList);
        c.b.a.a.c_2 billingClient = activity.billingClient;
        SkuDetailsResultListener skuDetailsListener = new SkuDetailsResultListener(activity);
        d_2 cl = (d_2) billingClient;
        c.b.a.a.g_2 billingResult;
        if (!cl.b()) {
            billingResult = p.l;
        } else if (TextUtils.isEmpty("inapp")) {
            c.h.b.a.e.e.a_2.g("BillingClient", "Please fix the input params. SKU type can't be empty.");
            billingResult = p.f;
        } else {
            ArrayList<q> skuParams = new ArrayList<>();
            for (String sku : skus) {
                if (TextUtils.isEmpty(sku)) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                skuParams.add(new q(sku));
            }
            if ((Future) cl.f(new w(cl, "inapp", skuParams, skuDetailsListener), 30000L, new c.b.a.a.y(skuDetailsListener), cl.c()) != null) {
                return;
            }
            billingResult = cl.e();
        }
        skuDetailsListener.a(billingResult, null);
    }

    public final void loadTripData() {
        TripDatabaseHelper tripDatabaseHelper = new TripDatabaseHelper(this);
        Trip loadedTrip = loadedTrips.get(tripIndex);
        //Load places to visit
        ArrayList<ColorOption> placesToVisitList = new ArrayList<>();
        Cursor cursor = tripDatabaseHelper.queryPlacesToVisitByTrip(loadedTrip.id);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int columnId = cursor.getInt(cursor.getColumnIndex("Places_To_Visit_Column_Id"));
                    String placesToVisitText = cursor.getString(cursor.getColumnIndex("Places_To_Visit_Text"));
                    int inList = cursor.getInt(cursor.getColumnIndex("Places_To_Visit_In_List"));
                    int completedFlag = cursor.getInt(cursor.getColumnIndex("Places_To_Visit_Completed_Flag"));
                    ColorOption colorItem = new ColorOption(columnId, placesToVisitText, inList, completedFlag);
                    placesToVisitList.add(colorItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        //Load person/member
        ArrayList<TripMember> memberArrayList = new ArrayList<>();
        cursor = tripDatabaseHelper.queryPersonsByTrip(loadedTrip.id);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int columnId = cursor.getInt(cursor.getColumnIndex("Person_Column_Id"));
                    String personName = cursor.getString(cursor.getColumnIndex("Person_Name"));
                    int isAdmin = cursor.getInt(cursor.getColumnIndex("Person_Is_Admin"));
                    String totalAmount = cursor.getString(cursor.getColumnIndex("Person_Total_Amount_Deposited"));
                    TripMember tripMember = new TripMember(columnId, personName, totalAmount, isAdmin);
                    memberArrayList.add(tripMember);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        //Load expenses
        ArrayList<Expense> expenseArrayList = new ArrayList<>();
        cursor = tripDatabaseHelper.queryExpensesByTripSortedByAmount(loadedTrip.id);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("Expense_Column_Id"));
                    String amount = cursor.getString(cursor.getColumnIndex("Expense_Amount"));
                    String description = cursor.getString(cursor.getColumnIndex("Expense_Description"));
                    String date = cursor.getString(cursor.getColumnIndex("Expense_Date"));
                    String sharedByPersonId = cursor.getString(cursor.getColumnIndex("Expense_Share_By_Person_Id"));
                    String byPersonId = cursor.getString(cursor.getColumnIndex("Expense_By_Person_Id"));
                    int categoryId = cursor.getInt(cursor.getColumnIndex("Expense_Category_Id"));
                    String categoryName = "", categoryIcon = "";
                    Cursor cursor1 = tripDatabaseHelper.queryCategoryById(categoryId);
                    if (cursor1 != null) {
                        if (cursor1.moveToFirst()) {
                            categoryName = cursor1.getString(cursor1.getColumnIndex("Category_Name"));
                            categoryIcon = cursor1.getString(cursor1.getColumnIndex("Category_Icon_Name"));
                        }
                        cursor1.close();
                    }

                    // Get User name who made this expense, For Displaying purpose!
                    String byUserName = tripDatabaseHelper.findPersonNameById(loadedTrip.id, byPersonId);

                    //Get String[] persons with corresponding id.
                    String[] personIds = sharedByPersonId.split("\\s*,\\s*");
                    ArrayList<String> userNames = new ArrayList<>();
                    for (String personId : personIds) {
                        userNames.add(String.valueOf(tripDatabaseHelper.findPersonNameById(loadedTrip.id, personId)));
                    }

                    String sharedBy = TextUtils.join(",", userNames);
                    Expense expense = new Expense(id, amount, description, date, sharedByPersonId, sharedBy, categoryId, categoryName, categoryIcon, byPersonId, byUserName);
                    expenseArrayList.add(expense);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        //Export expenses
        tripId = loadedTrip.id;
        zipFile = ExcelExporter.exportTripToExcel(this, loadedTrip, memberArrayList, expenseArrayList, placesToVisitList);

        //Upload to Dropbox
        new DropboxUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public File zipFile;

    public class DropboxUploadTask extends AsyncTask<String, Void, k> {

        public Exception error;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public k doInBackground(String... strings) {
            k info = null;
            try {
                FileInputStream inputStream = new FileInputStream(zipFile);
                c.d.a.z.e.b_2 files = dropboxManager.a;
                String path = "/" + zipFile.getName();
                c.d.a.z.e.a_2.a_3 commitInfo = new c.d.a.z.e.a_2.a_3(path);
                a0 uploadBuilder = new a0(files, commitInfo);
                i0 writeMode = i0.d;
                uploadBuilder.b.b = writeMode;
                info = uploadBuilder.a(inputStream);
            } catch (c.d.a.g_2 | IOException e) {
                error = e;
            }
            return info;
        }

        @Override
        public void onPostExecute(k backupresult) {
            super.onPostExecute(backupresult);
            if (error == null && backupresult != null) {
                if (tripDatabase != null) {
                    tripDatabase.updateTripUpdatedFlag(tripId, 1);
                }
            }
            if (zipFile.exists()) {
                boolean deleted = zipFile.delete();
                Log.d("ZIP FILE DELETED", String.valueOf(deleted));
            }
            tripIndex++;
            if (loadedTrips.size() > tripIndex) {
                loadTripData();
            }
        }
    }

    public int tripId = -1;

    public BaseAdapter tripAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return trips.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            TripViewHolder viewHolder;
            if (view == null) {
                viewHolder = new TripViewHolder();
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                view = inflater.inflate(R.layout.activity_main_content_main_list_items, viewGroup, false);
                viewHolder.name = view.findViewById(R.id.textViewTripName);
                viewHolder.dates = view.findViewById(R.id.textViewTripDates);
                viewHolder.total = view.findViewById(R.id.textViewTripTotalExpenseTillNow);
                viewHolder.image = view.findViewById(R.id.imageViewTripImage);
                viewHolder.progressBar = view.findViewById(R.id.progressBar1);
                viewHolder.cardView = view.findViewById(R.id.cardView1);
                view.setTag(viewHolder);
            } else {
                viewHolder = (TripViewHolder) view.getTag();
            }
            try {
                viewHolder.name.setText(trips.get(i).name);
                viewHolder.dates.setText(trips.get(i).startDate.concat(" - ".concat(trips.get(i).endDate)));
                viewHolder.total.setText(trips.get(i).currencySymbol.concat("".concat(trips.get(i).budget))
                        .concat(" / ").concat(trips.get(i).currencySymbol.concat("".concat(ExportUtils.formatAmount(trips.get(i).totalExpense)))));
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                String path = Uri.parse(trips.get(i).imagePath).getPath();
                if (path != null) {
                    if (!trips.get(i).imagePath.equals("") && new File(path).exists()) {
                        y request = u.d().f(Uri.parse(trips.get(i).imagePath));
                        request.a(R.drawable.ic_trip_default_image);
                        TripViewHolder holder = viewHolder;
                        request.c(viewHolder.image, new c.j.a.e_2() {
                            @Override
                            public void b() {
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void a(Exception e) {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        viewHolder.image.setImageResource(R.drawable.ic_trip_default_image);
                    }
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.image.setImageResource(R.drawable.ic_trip_default_image);
                }
                viewHolder.cardView.setTag(i);
                viewHolder.cardView.setOnClickListener(this::openTrip);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public void openTrip(View v) {
            if (searchView != null && !searchView.W) {
                searchMenuItem.collapseActionView();
            }
            Intent intent = new Intent(MainActivity.this, TripExpensesActivity.class);
            intent.putExtra("TRIP_ID", trips.get((Integer) v.getTag()).id);
            startActivity(intent);
        }

        public class TripViewHolder {
            public TextView name, dates, total;
            public ImageView image;
            public ProgressBar progressBar;
            public CardView cardView;
        }
    };

    public class TripListLoadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            allTrips = new ArrayList<>();
            trips = new ArrayList<>();
        }

        @Override
        public Boolean doInBackground(String... strings) {
            try {
                Cursor cursor = tripDatabase.getReadableDatabase().rawQuery("select *,SUM(tableExpense.Expense_Amount) as Total from Trip_Table tableTrip LEFT JOIN Expense_Table tableExpense USING(Trip_Column_Id) GROUP BY tableTrip.Trip_Column_Id ORDER BY tableTrip.Trip_Name ASC", null);
                if (ExportUtils.getIntPreference(MainActivity.this, "pref_trip_sort_by", 0) == 1) {
                    cursor = tripDatabase.getReadableDatabase().rawQuery("select *,SUM(tableExpense.Expense_Amount) as Total from Trip_Table tableTrip LEFT JOIN Expense_Table tableExpense USING(Trip_Column_Id) GROUP BY tableTrip.Trip_Column_Id ORDER BY tableTrip.Trip_Name DESC", null);
                } else if (ExportUtils.getIntPreference(MainActivity.this, "pref_trip_sort_by", 0) == 2) {
                    cursor = tripDatabase.queryTripsWithTotals();
                } else if (ExportUtils.getIntPreference(MainActivity.this, "pref_trip_sort_by", 0) == 3) {
                    cursor = tripDatabase.getReadableDatabase().rawQuery("select *,SUM(tableExpense.Expense_Amount) as Total from Trip_Table tableTrip LEFT JOIN Expense_Table tableExpense USING(Trip_Column_Id) GROUP BY tableTrip.Trip_Column_Id ORDER BY tableTrip.Trip_Start_Date DESC", null);
                } else if (ExportUtils.getIntPreference(MainActivity.this, "pref_trip_sort_by", 0) == 4) {
                    cursor = tripDatabase.getReadableDatabase().rawQuery("select *,SUM(tableExpense.Expense_Amount) as Total from Trip_Table tableTrip LEFT JOIN Expense_Table tableExpense USING(Trip_Column_Id) GROUP BY tableTrip.Trip_Column_Id ORDER BY Total DESC", null);
                } else if (ExportUtils.getIntPreference(MainActivity.this, "pref_trip_sort_by", 0) == 5) {
                    cursor = tripDatabase.getReadableDatabase().rawQuery("select *,SUM(tableExpense.Expense_Amount) as Total from Trip_Table tableTrip LEFT JOIN Expense_Table tableExpense USING(Trip_Column_Id) GROUP BY tableTrip.Trip_Column_Id ORDER BY Total ASC", null);
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int tripId = cursor.getInt(cursor.getColumnIndex("Trip_Column_Id"));
                            String tripName = cursor.getString(cursor.getColumnIndex("Trip_Name"));
                            String tripDescription = cursor.getString(cursor.getColumnIndex("Trip_Description"));
                            String tripFromDate = ExportUtils.formatDate(cursor.getString(cursor.getColumnIndex("Trip_Start_Date")));
                            String tripToDate = ExportUtils.formatDate(cursor.getString(cursor.getColumnIndex("Trip_End_Date")));
                            String tripCurrencySymbol = cursor.getString(cursor.getColumnIndex("Trip_Currency_Symbol"));
                            String tripCurrencyName = cursor.getString(cursor.getColumnIndex("Trip_Currency_Name"));
                            String tripBudgetTotal = cursor.getString(cursor.getColumnIndex("Trip_Budget"));
                            String tripImagePath = cursor.getString(cursor.getColumnIndex("Trip_Image"));
                            String createdTimeStamp = cursor.getString(cursor.getColumnIndex("Trip_Created_Time_Stamp"));
                            String tripTotal = cursor.getString(cursor.getColumnIndex("Total"));
                            if (tripTotal == null) {
                                tripTotal = "0";
                            }
                            allTrips.add(new Trip(tripId, tripName, tripDescription, tripFromDate, tripToDate, tripCurrencySymbol, tripCurrencyName, tripImagePath, tripBudgetTotal, Double.parseDouble(tripTotal), createdTimeStamp));
                            trips.add(new Trip(tripId, tripName, tripDescription, tripFromDate, tripToDate, tripCurrencySymbol, tripCurrencyName, tripImagePath, tripBudgetTotal, Double.parseDouble(tripTotal), createdTimeStamp));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            try {
                if (gridView.getAdapter() == null) {
                    gridView.setAdapter(tripAdapter);
                } else {
                    tripAdapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
                if (trips.size() == 0) {
                    noTripsLayout.setVisibility(View.VISIBLE);
                } else {
                    noTripsLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class DropboxUserInfoTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                String email = dropboxManager.b.a().c_4;
                String name = dropboxManager.b.a().b.d;
                String profilePhotoUrl = dropboxManager.b.a().e;
                ExportUtils.putStringPreference(MainActivity.this, "pref_user_email_id", email);
                ExportUtils.putStringPreference(MainActivity.this, "pref_user_name", name);
                ExportUtils.putStringPreference(MainActivity.this, "pref_user_profile_photo", profilePhotoUrl);
            } catch (c.d.a.g_2 e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(String backupresult) {
            super.onPostExecute(backupresult);
            refreshUserProfile(MainActivity.this);
        }
    }

    public static void refreshUserProfile(MainActivity mainActivity) {
        mainActivity.updateUserProfile();
    }

    public final void updateUserProfile() {
        if (ExportUtils.getStringPreference(this, "pref_user_email_id", "").equals("")) {
            emailView.setVisibility(View.INVISIBLE);
        } else {
            emailView.setVisibility(View.VISIBLE);
            userNameView.setText(getSharedPreferences("sharedpreferences", 0).getString("pref_user_name", ""));
            emailView.setText(getSharedPreferences("sharedpreferences", 0).getString("pref_user_email_id", ""));
            String profilePhotoUrl = getSharedPreferences("sharedpreferences", 0).getString("pref_user_profile_photo", "");
            if (profilePhotoUrl == null) {
                profilePhotoUrl = "";
            }
            if (!profilePhotoUrl.equals("")) {
                u picasso = u.d();
                if (profilePhotoUrl.trim().length() == 0) {
                    throw new IllegalArgumentException("Path must not be empty.");
                }
                picasso.f(Uri.parse(profilePhotoUrl)).c(profileImage, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.o(Gravity.START)) {
            drawer.c(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.layManageCategory: {
                onBackPressed();
                intent = new Intent(this, CategoryManageActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.layDefaultCurrency: {
                onBackPressed();
                intent = new Intent(this, CurrencyActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.layUpgradeToPro: {
                onBackPressed();
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_upgrade_to_pro);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setLayout(-1, -2);
                }
                ImageView imageView = dialog.findViewById(R.id.imageViewHalfCircle);
                imageView.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                TextView title = dialog.findViewById(R.id.textViewUpgradeToProTag);
                title.setTextColor(themeColor);
                LinearLayout round_border_image = dialog.findViewById(R.id.layRoundBorder);
                round_border_image.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                TextView button = dialog.findViewById(R.id.buttonUpgrade);
                button.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                button.setOnClickListener(v -> {
                    if (ExportUtils.isNetworkAvailable(MainActivity.this)) {
                        startBillingConnection();
                        dialog.dismiss();
                    } else {
                        ExportUtils.showMessage(MainActivity.this, this.getString(R.string.strInternetAppearsToBeOffline));
                    }
                });
                dialog.show();
                break;
            }
            case R.id.laySettings: {
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                onBackPressed();
                break;
            }
            case R.id.layEmailUs: {
                onBackPressed();
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.strSupportEmailID)});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Mail to ".concat(getString(R.string.app_name)) + " (".concat(getPackageName() + ")"));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(intent);
                break;
            }
            case R.id.layShareApp: {
                onBackPressed();
                String subject = getString(R.string.app_name), text = getString(R.string.app_name) + ", Easily manage your Trip Expenses!\n" + "Download URL: https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                i.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(i, "Share Via"));
                break;
            }
            case R.id.layRateApp: {
                onBackPressed();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                break;
            }
            case R.id.layMoreApps: {
                onBackPressed();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getString(R.string.strDeveloperPublisherAccount))));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + getString(R.string.strDeveloperPublisherAccount))));
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int appTheme = ExportUtils.getIntPreference(this, "pref_app_theme_color_number", 0);
        if (appTheme == 0) {
            setTheme(R.style.AppTheme);
        }
        if (appTheme == 1) {
            setTheme(R.style.AppTheme1);
        }
        if (appTheme == 2) {
            setTheme(R.style.AppTheme2);
        }
        if (appTheme == 3) {
            setTheme(R.style.AppTheme3);
        }
        if (appTheme == 4) {
            setTheme(R.style.AppTheme4);
        }
        if (appTheme == 5) {
            setTheme(R.style.AppTheme5);
        }
        if (appTheme == 6) {
            setTheme(R.style.AppTheme6);
        }
        if (appTheme == 7) {
            setTheme(R.style.AppTheme7);
        }
        if (appTheme == 8) {
            setTheme(R.style.AppTheme8);
        }
        if (appTheme == 9) {
            setTheme(R.style.AppTheme9);
        }
        if (appTheme == 10) {
            setTheme(R.style.AppTheme10);
        }
        if (appTheme == 11) {
            setTheme(R.style.AppTheme11);
        }
        if (appTheme == 12) {
            setTheme(R.style.AppTheme12);
        }
        if (appTheme == 13) {
            setTheme(R.style.AppTheme13);
        }
        if (appTheme == 14) {
            setTheme(R.style.AppTheme14);
        }
        if (appTheme == 15) {
            setTheme(R.style.AppTheme15);
        }
        if (appTheme == 16) {
            setTheme(R.style.AppTheme16);
        }
        if (appTheme == 17) {
            setTheme(R.style.AppTheme17);
        }
        if (appTheme == 18) {
            setTheme(R.style.AppTheme18);
        }
        if (appTheme == 19) {
            setTheme(R.style.AppTheme19);
        }
        if (appTheme == 20) {
            setTheme(R.style.AppTheme20);
        }
        if (appTheme == 21) {
            setTheme(R.style.AppTheme21);
        }
        if (appTheme == 22) {
            setTheme(R.style.AppTheme22);
        }
        if (appTheme == 23) {
            setTheme(R.style.AppTheme23);
        }
        if (appTheme == 24) {
            setTheme(R.style.AppTheme24);
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Install the toolbar as the support action bar.
        b.b.k.o delegate = (b.b.k.o) A();
        if (delegate.i_2 instanceof Activity) {
            delegate.G();
            b.b.k.a_2 actionBar = delegate.n_2;
            if (actionBar instanceof b0) {
                throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
            }
            delegate.o_2 = null;
            if (actionBar != null) {
                actionBar.i();
            }
            Window window;
            Window.Callback callback;
            if (toolbar != null) {
                Object host = delegate.i_2;
                b.b.k.y toolbarActionBar = new b.b.k.y(toolbar,
                        host instanceof Activity ? ((Activity) host).getTitle() : delegate.p, delegate.l);
                delegate.n_2 = toolbarActionBar;
                window = delegate.k;
                callback = toolbarActionBar.c;
            } else {
                delegate.n_2 = null;
                window = delegate.k;
                callback = delegate.l;
            }
            window.setCallback(callback);
            delegate.g();
        }
        tripDatabase = new TripDatabaseHelper(this);
        gridView = findViewById(R.id.gridViewTripList);
        noTripsLayout = findViewById(R.id.layNoTripsFound);
        progressBar = findViewById(R.id.progressBar1);
        ImageView noTrips = findViewById(R.id.imageViewNoTripFound);
        noTrips.setColorFilter(b.i.e.a_2.b(this, R.color.textColorGrey));
        FloatingActionButton fab = findViewById(R.id.fabAddNewTrip);
        fab.setOnClickListener(view -> {
            Intent intent = new Intent(this, TripAddNewActivity.class);
            startActivity(intent);
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        b.b.k.c_2 toggle = new b.b.k.c_2(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.a(toggle);
        // Sync the drawer indicator with the current drawer state.
        toggle.e(toggle.b.o(Gravity.START) ? 1.0F : 0.0F);
        if (toggle.e) {
            b.b.m.a.d_2 arrowDrawable = toggle.c;
            int contentDescription = toggle.b.o(Gravity.START) ? toggle.g : toggle.f;
            if (!toggle.i && !toggle.a.b()) {
                Log.w("ActionBarDrawerToggle",
                        "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                toggle.i = true;
            }
            toggle.a.a(arrowDrawable, contentDescription);
        }

        profileImage = navigationView.findViewById(R.id.imageViewProfileImage);
        userNameView = navigationView.findViewById(R.id.textViewTitle);
        emailView = navigationView.findViewById(R.id.textViewEmailID);


        ImageView imageViewManageCategory = navigationView.findViewById(R.id.imageViewManageCategory);
        ImageView imageViewDefaultCurrency = navigationView.findViewById(R.id.imageViewDefaultCurrency);
        themeColorIcon = navigationView.findViewById(R.id.imageViewThemeColor);
        ImageView imageViewSettings = navigationView.findViewById(R.id.imageViewSettings);
        ImageView imageViewUpgradeToPro = navigationView.findViewById(R.id.imageViewUpgradeToPro);
        ImageView imageViewEmailUs = navigationView.findViewById(R.id.imageViewEmailUs);
        ImageView imageViewShare = navigationView.findViewById(R.id.imageViewShare);
        ImageView imageViewRate = navigationView.findViewById(R.id.imageViewRate);


        imageViewManageCategory.setColorFilter(b.i.e.a_2.b(this, R.color.colorManageCategory));
        imageViewDefaultCurrency.setColorFilter(b.i.e.a_2.b(this, R.color.colorDefaultCurrency));
        imageViewUpgradeToPro.setColorFilter(b.i.e.a_2.b(this, R.color.colorUpgradeToPro));
        imageViewSettings.setColorFilter(b.i.e.a_2.b(this, R.color.colorSettings));
        imageViewEmailUs.setColorFilter(b.i.e.a_2.b(this, R.color.colorEmailUs));
        imageViewShare.setColorFilter(b.i.e.a_2.b(this, R.color.colorShareApp));
        imageViewRate.setColorFilter(b.i.e.a_2.b(this, R.color.colorRateApp));

        //Navigation Drawer click.
        LinearLayout layoutManageCategory = navigationView.findViewById(R.id.layManageCategory), layoutDefaultCurrency = navigationView.findViewById(R.id.layDefaultCurrency), layoutUpgradeToPro = navigationView.findViewById(R.id.layUpgradeToPro), layoutSettings = navigationView.findViewById(R.id.laySettings), layoutEmailUs = navigationView.findViewById(R.id.layEmailUs), layoutShareApp = navigationView.findViewById(R.id.layShareApp), layoutRateApp = navigationView.findViewById(R.id.layRateApp), layoutMoreApps = navigationView.findViewById(R.id.layMoreApps);
        upgradeLayout = layoutUpgradeToPro;
        upgradeView = navigationView.findViewById(R.id.viewUpgradeToPro);
        layoutManageCategory.setOnClickListener(this);
        layoutDefaultCurrency.setOnClickListener(this);
        layoutUpgradeToPro.setOnClickListener(this);
        layoutSettings.setOnClickListener(this);
        layoutEmailUs.setOnClickListener(this);
        layoutShareApp.setOnClickListener(this);
        layoutRateApp.setOnClickListener(this);
        layoutMoreApps.setOnClickListener(this);

        //Check for Category Table in Database
        Cursor cursor = tripDatabase.queryAllCategories();
        if (cursor.getCount() == 0) {
            tripDatabase.insertCategory(getString(R.string.strCloths), "icn_category_cloths", ExportUtils.getCategoryIconValue("icn_category_cloths"), 0);
            tripDatabase.insertCategory(getString(R.string.strDrinks), "icn_category_drinks", ExportUtils.getCategoryIconValue("icn_category_drinks"), 0);
            tripDatabase.insertCategory(getString(R.string.strEducation), "icn_category_education", ExportUtils.getCategoryIconValue("icn_category_education"), 0);
            tripDatabase.insertCategory(getString(R.string.strFood), "icn_category_food", ExportUtils.getCategoryIconValue("icn_category_food"), 0);
            tripDatabase.insertCategory(getString(R.string.strFuel), "icn_category_fuel", ExportUtils.getCategoryIconValue("icn_category_fuel"), 0);
            tripDatabase.insertCategory(getString(R.string.strFun), "icn_category_fun", ExportUtils.getCategoryIconValue("icn_category_fun"), 0);
            tripDatabase.insertCategory(getString(R.string.strFlight), "icn_category_flight", ExportUtils.getCategoryIconValue("icn_category_flight"), 0);
            tripDatabase.insertCategory(getString(R.string.strHealth), "icn_category_health", ExportUtils.getCategoryIconValue("icn_category_health"), 0);
            tripDatabase.insertCategory(getString(R.string.strHighway), "icn_category_road", ExportUtils.getCategoryIconValue("icn_category_road"), 0);
            tripDatabase.insertCategory(getString(R.string.strHotel), "icn_category_hotel", ExportUtils.getCategoryIconValue("icn_category_hotel"), 0);
            tripDatabase.insertCategory(getString(R.string.strMerchandise), "icn_category_merchandise", ExportUtils.getCategoryIconValue("icn_category_merchandise"), 0);
            tripDatabase.insertCategory(getString(R.string.strOther), "icn_category_question", ExportUtils.getCategoryIconValue("icn_category_question"), 0);
            tripDatabase.insertCategory(getString(R.string.strPersonal), "icn_category_personal", ExportUtils.getCategoryIconValue("icn_category_personal"), 0);
            tripDatabase.insertCategory(getString(R.string.strPets), "icn_category_pets", ExportUtils.getCategoryIconValue("icn_category_pets"), 0);
            tripDatabase.insertCategory(getString(R.string.strRestaurant), "icn_category_restaurant", ExportUtils.getCategoryIconValue("icn_category_restaurant"), 0);
            tripDatabase.insertCategory(getString(R.string.strShopping), "icn_category_shopping", ExportUtils.getCategoryIconValue("icn_category_shopping"), 0);
            tripDatabase.insertCategory(getString(R.string.strTips), "icn_category_tip", ExportUtils.getCategoryIconValue("icn_category_tip"), 0);
            tripDatabase.insertCategory(getString(R.string.strTransport), "icn_category_transport", ExportUtils.getCategoryIconValue("icn_category_transport"), 0);
        }
        //Set Theme
        themeColor = ExportUtils.getIntPreference(this, "pref_app_theme_color", b.i.e.a_2.b(this, R.color.colorPrimary));
        int themeDarkColor = this.getSharedPreferences("sharedpreferences", 0).getInt("pref_app_theme_color_dark", b.i.e.a_2.b(this, R.color.colorPrimaryDark));
        int themeBackgroundColor = this.getSharedPreferences("sharedpreferences", 0).getInt("pref_app_theme_color_background", b.i.e.a_2.b(this, R.color.colorBackground));
        LinearLayout layout = findViewById(R.id.layMain);
        layout.setBackgroundColor(themeBackgroundColor);
        themeColorIcon.setColorFilter(themeColor);
        View view = navigationView.findViewById(R.id.viewBackground);
        view.setBackgroundColor(themeDarkColor);

        //Rate App Dialog
        String rateApp = ExportUtils.getStringPreference(this, "pref_rate_app", "LATER");
        int rateAppCount = this.getSharedPreferences("sharedpreferences", 0).getInt("pref_rate_app_count", 0);
        if (rateAppCount < 1) {
            ExportUtils.putIntPreference(this, "pref_rate_app_count", rateAppCount + 1);
        } else {
            if (rateApp.equals("LATER")) {
                ExportUtils.putIntPreference(this, "pref_rate_app_count", 0);

                b.b.k.i.a_2 builder = new b.b.k.i.a_2(this);
                String title = getString(R.string.strDialogRateAppTitle);
                builder.a.f = title;

                String message = getString(R.string.strDialogRateAppDescription);
                builder.a.h = message;

                String later = getString(R.string.strLater);
                builder.c(later, (dialog, which) -> {
                    ExportUtils.putIntPreference(MainActivity.this, "pref_rate_app_count", 0);
                    dialog.dismiss();
                });

                String rateNow = getString(R.string.strRateNow);
                builder.f(rateNow, (dialog, which) -> {
                    ExportUtils.putStringPreference(MainActivity.this, "pref_rate_app", "RATED");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    dialog.dismiss();
                });

                String never = getString(R.string.strNever);
                builder.d(never, (dialog, which) -> {
                    ExportUtils.putStringPreference(MainActivity.this, "pref_rate_app", "NEVER");
                    dialog.dismiss();
                });
                builder.g();
            }
        }

        if (ExportUtils.isNetworkAvailable(this) && this.getSharedPreferences("sharedpreferences", 0).getString("pref_pro_app_purchased", "").equals("")) {
            c.h.b.a.a.e_2.a_2 builder2 = new c.h.b.a.a.e_2.a_2();
            c.h.b.a.a.e_2 adRequest = new c.h.b.a.a.e_2(builder2);
            adView = findViewById(R.id.adView);
            adView.a(adRequest);
            adView.setAdListener(new AdLoadListener2(MainActivity.this));
        }
        if (this.getSharedPreferences("sharedpreferences", 0).getString("pref_pro_app_purchased", "").equals("true")) {
            //Hide Advertisement view if Pro version is purchased!
            hideUpgradeOptions();
        }

        drawer.a(new DrawerLayout.c_2() {
            @Override
            public void b(View view, float v) {

            }

            @Override
            public void c(View view) {
                if (searchView != null && !searchView.W) {
                    searchMenuItem.collapseActionView();
                }
            }

            @Override
            public void d(View view) {

            }

            @Override
            public void a(int i) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trip_list, menu);
        //Search

        searchMenuItem = menu.findItem(R.id.actionSearchTrip);
        searchView = (SearchView) searchMenuItem.getActionView();
        SearchView.l queryTextListener = new SearchView.l() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText == null || newText.trim().isEmpty()) {
                    updateDataList(allTrips);
                    return true;
                }

                List<Trip> filteredExpenseList = new ArrayList<>();
                for (Trip trip : allTrips) {
                    // check if the entered query matches
                    if (trip.name.toLowerCase().contains(newText.toLowerCase())) {
                        filteredExpenseList.add(trip);
                    } else if (trip.startDate.toLowerCase().contains(newText.toLowerCase())) {
                        filteredExpenseList.add(trip);
                    }
                }
                updateDataList(filteredExpenseList);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                updateDataList(allTrips);
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

        MenuItem actionSortNameAZ = menu.findItem(R.id.sortActionNameAZ);
        MenuItem actionSortNameZA = menu.findItem(R.id.sortActionNameZA);
        MenuItem actionSortDateNewestFirst = menu.findItem(R.id.sortActionDateNF);
        MenuItem actionSortDateOldestFirst = menu.findItem(R.id.sortActionDateOF);
        MenuItem actionSortHigestExpenseFirst = menu.findItem(R.id.sortActionExpenseHF);
        MenuItem actionSortLowestExpenseFirst = menu.findItem(R.id.sortActionExpenseLF);

        if (ExportUtils.getIntPreference(this, "pref_trip_sort_by", 0) == 0) {
            actionSortNameAZ.setChecked(true);
        } else if (this.getSharedPreferences("sharedpreferences", 0).getInt("pref_trip_sort_by", 0) == 1) {
            actionSortNameZA.setChecked(true);
        } else if (this.getSharedPreferences("sharedpreferences", 0).getInt("pref_trip_sort_by", 0) == 2) {
            actionSortDateNewestFirst.setChecked(true);
        } else if (this.getSharedPreferences("sharedpreferences", 0).getInt("pref_trip_sort_by", 0) == 3) {
            actionSortDateOldestFirst.setChecked(true);
        } else if (this.getSharedPreferences("sharedpreferences", 0).getInt("pref_trip_sort_by", 0) == 4) {
            actionSortHigestExpenseFirst.setChecked(true);
        } else if (this.getSharedPreferences("sharedpreferences", 0).getInt("pref_trip_sort_by", 0) == 5) {
            actionSortLowestExpenseFirst.setChecked(true);
        }
        actionSortNameAZ.setOnMenuItemClickListener(item -> {
            ExportUtils.putIntPreference(MainActivity.this, "pref_trip_sort_by", 0);
            actionSortNameAZ.setChecked(true);
            onResume();
            return false;
        });
        actionSortNameZA.setOnMenuItemClickListener(item -> {
            ExportUtils.putIntPreference(MainActivity.this, "pref_trip_sort_by", 1);
            actionSortNameZA.setChecked(true);
            onResume();
            return false;
        });
        actionSortDateNewestFirst.setOnMenuItemClickListener(item -> {
            ExportUtils.putIntPreference(MainActivity.this, "pref_trip_sort_by", 2);
            actionSortDateNewestFirst.setChecked(true);
            onResume();
            return false;
        });
        actionSortDateOldestFirst.setOnMenuItemClickListener(item -> {
            ExportUtils.putIntPreference(MainActivity.this, "pref_trip_sort_by", 3);
            actionSortDateOldestFirst.setChecked(true);
            onResume();
            return false;
        });
        actionSortHigestExpenseFirst.setOnMenuItemClickListener(item -> {
            ExportUtils.putIntPreference(MainActivity.this, "pref_trip_sort_by", 4);
            actionSortHigestExpenseFirst.setChecked(true);
            onResume();
            return false;
        });
        actionSortLowestExpenseFirst.setOnMenuItemClickListener(item -> {
            ExportUtils.putIntPreference(MainActivity.this, "pref_trip_sort_by", 5);
            actionSortLowestExpenseFirst.setChecked(true);
            onResume();
            return false;
        });
        return true;
    }

    private void updateDataList(List<Trip> tripList) {
        trips = new ArrayList<>();
        trips.addAll(tripList);
        tripAdapter.notifyDataSetChanged();
        if (trips.size() == 0) {
            noTripsLayout.setVisibility(View.VISIBLE);
        } else {
            noTripsLayout.setVisibility(View.GONE);
        }
    }

    public ArrayList<Trip> loadedTrips = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        //Check if theme is changed.
        if (themeColor != ExportUtils.getIntPreference(this, "pref_app_theme_color", b.i.e.a_2.b(this, R.color.colorPrimary))) {
            recreate();
        }
        //Force Load Trip list
        new TripListLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (ExportUtils.isNetworkAvailable(this)) {
            String accessToken = this.getSharedPreferences("sharedpreferences", 0).getString("pref_dropbox_access_token", "");
            if (accessToken.equals("")) {
                accessToken = b.b.k.o.f_2.e0();
                if (accessToken != null) {
                    ExportUtils.putStringPreference(this, "pref_dropbox_access_token", accessToken);
                }
            }
            if (accessToken != null) {
                //Init Dropbox client.
                if (dropboxManager == null && dropboxManager == null) {
                    c.d.a.i.b_2 requestConfig = c.d.a.i.a("YOUR_DROPBOX_APP_KEY");
                    requestConfig.b(
                            new c.d.a.v.b_2(c.d.a.v.b_2.b()));
                    c.d.a.i config = requestConfig.a();
                    dropboxManager = new c.d.a.z.a_2(config, accessToken);
                }
            }
        }
        updateUserProfile();

        //Get User Email ID,Profile Photo from Dropbox Account
        if (dropboxManager != null) {
            new DropboxUserInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            //Fetch trips not yet uploaded to Dropbox.
            Cursor cursor = new TripDatabaseHelper(this).getReadableDatabase().rawQuery("select * from Trip_Table WHERE Trip_Updated_Flag = '" + 0 + "'", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        int tripId = cursor.getInt(cursor.getColumnIndex("Trip_Column_Id"));
                        String tripName = cursor.getString(cursor.getColumnIndex("Trip_Name"));
                        String tripDescription = cursor.getString(cursor.getColumnIndex("Trip_Description"));
                        String tripFromDate = cursor.getString(cursor.getColumnIndex("Trip_Start_Date"));
                        String tripToDate = cursor.getString(cursor.getColumnIndex("Trip_End_Date"));
                        String tripCurrencySymbol = cursor.getString(cursor.getColumnIndex("Trip_Currency_Symbol"));
                        String tripCurrencyName = cursor.getString(cursor.getColumnIndex("Trip_Currency_Name"));
                        String tripImagePath = cursor.getString(cursor.getColumnIndex("Trip_Image"));
                        String tripBudgetTotal = cursor.getString(cursor.getColumnIndex("Trip_Budget"));
                        String createdTimeStamp = cursor.getString(cursor.getColumnIndex("Trip_Created_Time_Stamp"));

                        Trip trip = new Trip(tripId, tripName, tripDescription, tripFromDate, tripToDate, tripCurrencySymbol, tripCurrencyName, tripImagePath, tripBudgetTotal, 0D, createdTimeStamp);
                        loadedTrips.add(trip);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            if (loadedTrips.size() > tripIndex) {
                loadTripData();
            }
        }
    }

    public int tripIndex = 0;

    public c.b.a.a.b_2 purchaseAcknowledgedListener = result -> Log.d("IN_APP", "Purchase acknowledged!");

    public final void startBillingConnection() {
        c.b.a.a.i listener = purchasesUpdatedListener;
        if (listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        d_2 cl = new d_2(null, true, this, listener);
        billingClient = cl;

        c.b.a.a.e_2 skuDetailsResponseListener = new c.b.a.a.e_2() {
            public void a(c.b.a.a.g_2 billingResult) {
                if (billingResult.a == 0) {
                    MainActivity.querySkuDetails(MainActivity.this);
                }
            }
        };
        c.b.a.a.g_2 setupResult;
        if (cl.b()) {
            c.h.b.a.e.e.a_2.f("BillingClient", "Service connection is valid. No need to re-initialize.");
            setupResult = p.k;
        } else if (cl.a == 1) {
            c.h.b.a.e.e.a_2.g("BillingClient", "Client is already in the process of connecting to billing service.");
            setupResult = p.d;
        } else if (cl.a == 3) {
            c.h.b.a.e.e.a_2.g("BillingClient",
                    "Client was already closed and can't be reused. Please create another instance.");
            setupResult = p.l;
        } else {
            cl.a = 1;
            c.b.a.a.s broadcastManager = cl.d;
            r receiverHolder = broadcastManager.b;
            Context context = broadcastManager.a;
            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            if (!receiverHolder.b) {
                context.registerReceiver(receiverHolder.c_4.b, filter);
                receiverHolder.b = true;
            }
            c.h.b.a.e.e.a_2.f("BillingClient", "Starting in-app billing setup.");
            cl.g = new o(cl, skuDetailsResponseListener);
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            List<ResolveInfo> services = cl.e.getPackageManager().queryIntentServices(intent, 0);
            if (services != null && !services.isEmpty()) {
                ServiceInfo serviceInfo = services.get(0).serviceInfo;
                if (serviceInfo != null) {
                    String packageName = serviceInfo.packageName;
                    String className = serviceInfo.name;
                    String message;
                    if ("com.android.vending".equals(packageName) && className != null) {
                        ComponentName componentName = new ComponentName(packageName, className);
                        Intent serviceIntent = new Intent(intent);
                        serviceIntent.setComponent(componentName);
                        serviceIntent.putExtra("playBillingLibraryVersion", cl.b);
                        if (cl.e.bindService(serviceIntent, cl.g, 1)) {
                            c.h.b.a.e.e.a_2.f("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        message = "Connection to Billing service is blocked.";
                    } else {
                        message = "The device doesn't have valid Play Store.";
                    }
                    c.h.b.a.e.e.a_2.g("BillingClient", message);
                }
            }
            cl.a = 0;
            c.h.b.a.e.e.a_2.f("BillingClient", "Billing service unavailable on device.");
            setupResult = p.c;
        }
        skuDetailsResponseListener.a(setupResult);
    }

    public void onSkuDetailsResponse(c.b.a.a.g_2 billingResult, List skuDetailsList) {
        if (skuDetailsList != null) {
            for (c.b.a.a.j skuDetails : (List<c.b.a.a.j>) skuDetailsList) {
                if (skuDetails.a().equals("trip_expense_manager_pro_upgrade")) {
                    c.b.a.a.f_2.a_2 flowParamsBuilder = new c.b.a.a.f_2.a_2();
                    flowParamsBuilder.b(skuDetails);
                    c.b.a.a.f_2 billingFlowParams = flowParamsBuilder.a();
                    // Handle the result.
                    handleBillingResponse(billingClient.a(this, billingFlowParams).a);
                }
            }
        }
    }

    public void onPurchasesUpdated(c.b.a.a.g_2 billingResult, List purchases) {
        if (billingResult.a == 0 && purchases != null) {
            for (c.b.a.a.h purchase : (List<c.b.a.a.h>) purchases) {
                handlePurchase(purchase);
            }
        } else {
            int responseCode = billingResult.a;
            int messageId;
            if (responseCode == 1) {
                messageId = R.string.strPurchaseCancelled;
            } else {
                if (responseCode == 7) {
                    handleBillingResponse(responseCode);
                    return;
                }
                messageId = R.string.strFailedToParsePurchaseData;
            }
            ExportUtils.showMessage(this, getString(messageId));
        }
    }

    public final void hideUpgradeOptions() {
        upgradeLayout.setVisibility(View.GONE);
        upgradeView.setVisibility(View.GONE);
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
        if (nativeAd != null) {
            nativeAd = null;
        }
    }

    public final void handlePurchase(c.b.a.a.h purchases) {
        int purchaseState = purchases.c.optInt("purchaseState", 1);
        int purchaseStatus = purchaseState != 4 ? 1 : 2;
        if (purchaseStatus == 1) {
            ExportUtils.putStringPreference(this, "pref_pro_app_purchased", "true");
            hideUpgradeOptions();

            if (!purchases.c.optBoolean("acknowledged", true)) {
                JSONObject purchaseJson = purchases.c;
                String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                c.b.a.a.a_2 params = new c.b.a.a.a_2();
                params.a = purchaseToken;
                c.b.a.a.c_2 billingClient = this.billingClient;
                c.b.a.a.b_2 acknowledgedListener = purchaseAcknowledgedListener;

                d_2 cl = (d_2) billingClient;
                c.b.a.a.g_2 billingResult;
                if (!cl.b()) {
                    billingResult = p.l;
                } else if (TextUtils.isEmpty(params.a)) {
                    c.h.b.a.e.e.a_2.g("BillingClient", "Please provide a valid purchase token.");
                    billingResult = p.i;
                } else if (!cl.l) {
                    billingResult = p.b;
                } else {
                    if ((Future) cl.f(new c.b.a.a.u(cl, params, acknowledgedListener), 30000L, new t(acknowledgedListener), cl.c()) != null) {
                        return;
                    }
                    billingResult = cl.e();
                }
                acknowledgedListener.a(billingResult);
            }
        }
    }

    public final void handleBillingResponse(int response) {
        switch (response) {
            case 7:
                //Purchase trip expense manager pro!
                ExportUtils.putStringPreference(this, "pref_pro_app_purchased", "true");
                hideUpgradeOptions();

                ExportUtils.showMessage(this, getString(R.string.strPurchaseRestored));
                break;
            case -3:
            case -2:
            case -1:
            case 3:
            case 4:
            case 5:
                ExportUtils.showMessage(this, getString(R.string.strFailedToParsePurchaseData));
                break;
        }
    }
}
