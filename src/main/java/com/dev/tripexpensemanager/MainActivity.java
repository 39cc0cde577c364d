/*
 * Runs the app's home screen: a grid of trips read from the local database with their expense
 * totals, a navigation drawer, search and sort menus, ads and an in-app pro upgrade, plus a
 * background backup of trips to Dropbox. onResume drives most of the work: it reloads the list
 * through TripListLoadTask, builds the Dropbox client from a stored or fresh token, refreshes the
 * drawer profile and, when no upload chain is running, queues trips whose updated flag is 0 in
 * tripsToUpload. uploadNextTrip and DropboxUploadTask then call each other one trip at a time,
 * sharing zipFile, tripId and tripIndex. Billing starts from the upgrade dialog and goes through
 * connection, SKU query, purchase flow, then onPurchasesUpdated and handlePurchase, which store
 * the pro flag and hide the upgrade entries and ads.
 */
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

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

import app.BannerAdListener;
import app.SkuDetailsResultListener;
import app.export.DateFormats;
import app.export.ExcelExporter;
import app.export.ExportUtils;
import app.export.TripDatabaseHelper;
import app.model.ColorOption;
import app.model.Expense;
import app.model.Trip;
import app.model.TripMember;

/**
 * Serves as the click listener for every drawer row registered in onCreate; onClick tells the rows
 * apart by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, DateFormats {

    public NavigationView navigationView;
    public ImageView themeColorIcon;
    public CircleImageView profileImage;
    /**
     * Drawer header views filled by updateUserProfile from saved preferences.
     */
    public TextView userNameView, emailView;
    public View upgradeView;
    /**
     * Primary theme color read from preferences in onCreate; onResume compares it with the stored
     * value and recreates the activity when they differ, so a color chosen elsewhere takes effect
     * on return.
     */
    public int themeColor;
    /**
     * allTrips holds every loaded trip and is the source that search filters; trips is what the
     * adapter shows, either all of allTrips or a filtered subset. TripListLoadTask fills both with
     * separate Trip instances.
     */
    public ArrayList<Trip> allTrips = new ArrayList<>(), trips = new ArrayList<>();
    public TripDatabaseHelper tripDatabase;
    public GridView gridView;
    public ProgressBar progressBar;
    /**
     * Empty-state layout, shown when the loaded or filtered list has no trips.
     */
    public LinearLayout noTripsLayout;
    public MenuItem searchMenuItem;
    public SearchView searchView;
    /**
     * Created at most once in onResume when a token is available; while it is null, no account
     * fetch and no backup upload runs.
     */
    public DbxClientV2 dropboxClient;
    public LinearLayout upgradeLayout;
    /**
     * Set only when a banner is requested in onCreate, so hideUpgradeOptions checks it for null.
     */
    public AdView adView;
    public InterstitialAd nativeAd;

    /**
     * Routes purchase results from the billing client built in startBillingConnection to
     * onPurchasesUpdated.
     */
    public PurchasesUpdatedListener purchasesUpdatedListener = this::onPurchasesUpdated;
    /**
     * Rebuilt each time startBillingConnection runs and null until the upgrade button is first
     * used; onSkuDetailsResponse and handlePurchase run only after it has been set.
     */
    public BillingClient billingClient;

    /**
     * Asks the connected billing client for details of the single in-app pro product; the answer
     * arrives asynchronously at a SkuDetailsResultListener built around the activity. It is called
     * only after setup reports code 0, since the query needs a connected client.
     */
    public static void querySkuDetails(MainActivity activity) {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("trip_expense_manager_pro_upgrade");
        ArrayList<String> skus = new ArrayList<>(skuList);
        SkuDetailsResultListener skuDetailsListener = new SkuDetailsResultListener(activity);
        activity.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.INAPP).build(), skuDetailsListener);
    }

    /**
     * Builds the export for tripsToUpload at tripIndex and starts its upload. It reads the trip's
     * places to visit, members and expenses into model lists, hands them to ExcelExporter, keeps
     * the resulting file in zipFile and the trip id in tripId, then starts DropboxUploadTask,
     * whose onPostExecute advances tripIndex and calls back here while entries remain. Both
     * callers check tripIndex < tripsToUpload.size() first. Both callers run on the main thread,
     * so these database reads do too.
     */
    public final void uploadNextTrip() {
        TripDatabaseHelper tripDatabaseHelper = new TripDatabaseHelper(this);
        Trip loadedTrip = tripsToUpload.get(tripIndex);
        //Load places to visit
        ArrayList<ColorOption> placesToVisitList = new ArrayList<>();
        // Each row becomes a ColorOption with its id, text, in-list value and completed flag; a
        // null cursor or no rows leaves the list empty, and the export still goes ahead.
        Cursor cursor = tripDatabaseHelper.queryPlacesToVisitByTrip(loadedTrip.id);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int columnId = cursor.getInt(cursor.getColumnIndex("Places_To_Visit_Column_Id"));
                    String placesToVisitText = cursor.getString(cursor.getColumnIndex("Places_To_Visit_Text"));
                    int inList = cursor.getInt(cursor.getColumnIndex("Places_To_Visit_In_List"));
                    int completedFlag = cursor.getInt(cursor.getColumnIndex("Places_To_Visit_Completed_Flag"));
                    ColorOption place = new ColorOption(columnId, placesToVisitText, inList, completedFlag);
                    placesToVisitList.add(place);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        //Load person/member
        ArrayList<TripMember> memberArrayList = new ArrayList<>();
        // Members keep their deposited total as the string stored in the database.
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
        // The order of this cursor is the order in which expenses reach the exporter.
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
                    // The empty strings stay when the category id has no matching row, so such an
                    // expense still exports, with a blank category name and icon.
                    String categoryName = "", categoryIcon = "";
                    Cursor categoryCursor = tripDatabaseHelper.queryCategoryById(categoryId);
                    if (categoryCursor != null) {
                        if (categoryCursor.moveToFirst()) {
                            categoryName = categoryCursor.getString(categoryCursor.getColumnIndex("Category_Name"));
                            categoryIcon = categoryCursor.getString(categoryCursor.getColumnIndex("Category_Icon_Name"));
                        }
                        categoryCursor.close();
                    }

                    // Get User name who made this expense, For Displaying purpose!
                    String byUserName = tripDatabaseHelper.findPersonNameById(loadedTrip.id, byPersonId);

                    //Get String[] persons with corresponding id.
                    String[] personIds = sharedByPersonId.split("\\s*,\\s*");
                    // The shared-by ids were split on commas with surrounding spaces trimmed, so
                    // "3, 5 ,7" gives "3", "5" and "7"; each id is resolved to a name within this
                    // trip, and the names are rejoined with plain commas. The expense keeps both
                    // the raw id list and the readable names.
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
        // zipFile and tripId are fields, not locals, because DropboxUploadTask reads them later on
        // the thread pool; they stay correct only because one upload runs at a time, each next one
        // started from onPostExecute.
        zipFile = ExcelExporter.exportTripToExcel(this, loadedTrip, memberArrayList, expenseArrayList, placesToVisitList);

        //Upload to Dropbox
        new DropboxUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * File made for the trip currently uploading; doInBackground reads it and onPostExecute
     * deletes it whatever the upload result.
     */
    public File zipFile;

    /**
     * Uploads zipFile to the root of the linked Dropbox space in the background, then on the main
     * thread records success, removes the local file and moves the chain on.
     */
    public class DropboxUploadTask extends AsyncTask<String, Void, FileMetadata> {

        /**
         * Holds the failure caught in doInBackground; onPostExecute treats any non-null value as a
         * failed upload.
         */
        public Exception error;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public FileMetadata doInBackground(String... strings) {
            FileMetadata info = null;
            try {
                FileInputStream inputStream = new FileInputStream(zipFile);
                String path = "/" + zipFile.getName();
                info = dropboxClient.files().uploadBuilder(path).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
            } catch (DbxException | IOException e) {
                error = e;
            }
            return info;
        }

        @Override
        public void onPostExecute(FileMetadata backupresult) {
            super.onPostExecute(backupresult);
            // Only a completed upload sets the trip's updated flag to 1; a failed one leaves it at
            // 0, so a later onResume query queues the trip again.
            if (error == null && backupresult != null) {
                if (tripDatabase != null) {
                    tripDatabase.updateTripUpdatedFlag(tripId, 1);
                }
            }
            // The local export is removed whether or not the upload worked; a retry rebuilds it
            // from the database.
            if (zipFile.exists()) {
                boolean deleted = zipFile.delete();
                Log.d("ZIP FILE DELETED", String.valueOf(deleted));
            }
            // tripIndex advances after a failure too, so the chain moves on to the next trip; once
            // it equals the list size the chain stops, and onResume's size check lets a new batch
            // start.
            tripIndex++;
            if (tripsToUpload.size() > tripIndex) {
                uploadNextTrip();
            }
        }
    }

    /**
     * Id of the trip whose export is uploading; -1 until uploadNextTrip first runs.
     */
    public int tripId = -1;

    /**
     * Grid adapter that reads the trips field on each call, so assigning a new list to that field
     * (as updateDataList does) and calling notifyDataSetChanged is enough to redraw. Rows are
     * addressed only by position, which the card's tag carries to openTrip.
     */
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
            // A recycled row keeps its looked-up children in a TripViewHolder stored as the view's
            // tag, so findViewById runs only when a row is first inflated.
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
            // Any exception while binding is printed and the row is returned with whatever was
            // bound before it, so one bad trip does not stop the rest of the grid from drawing.
            try {
                viewHolder.name.setText(trips.get(i).name);
                // Dates read as start, a spaced dash, then end, in the display form set by
                // TripListLoadTask.
                viewHolder.dates.setText(trips.get(i).startDate.concat(" - ".concat(trips.get(i).endDate)));
                // Shows budget against spending, each with the trip's currency symbol: symbol "$",
                // budget "500" and total 120.5 give "$500 / $" followed by
                // ExportUtils.formatAmount(120.5). The empty-string concatenations add nothing to
                // the text.
                viewHolder.total.setText(trips.get(i).currencySymbol.concat("".concat(trips.get(i).budget))
                        .concat(" / ").concat(trips.get(i).currencySymbol.concat("".concat(ExportUtils.formatAmount(trips.get(i).totalExpense)))));
                // The spinner shows until the image loads or fails; every branch below hides it.
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                // The image is loaded only when the stored value is non-empty and its URI path
                // names an existing local file; otherwise the default trip image is set at once.
                // The error drawable covers a file that exists but cannot be loaded.
                String path = Uri.parse(trips.get(i).image).getPath();
                if (path != null) {
                    if (!trips.get(i).image.equals("") && new File(path).exists()) {
                        RequestCreator request = Picasso.get().load(Uri.parse(trips.get(i).image));
                        request.error(R.drawable.ic_trip_default_image);
                        // viewHolder is assigned in two branches and so is not effectively final;
                        // this copy lets the anonymous callback capture it.
                        TripViewHolder holder = viewHolder;
                        request.into(viewHolder.image, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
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
                // The card stores its position for openTrip; tag and listener are reset on each
                // bind because a recycled card shows a different position.
                viewHolder.cardView.setTag(i);
                viewHolder.cardView.setOnClickListener(this::openTrip);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        // Collapses an expanded search first, then opens TripExpensesActivity with the trip's
        // database id under "TRIP_ID". The position is looked up in trips as it stands at click
        // time, the list the grid is showing.
        public void openTrip(View v) {
            if (searchView != null && !searchView.isIconified()) {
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

    /**
     * Reloads every trip with its expense total in the saved pref_trip_sort_by order and swaps the
     * result into allTrips and trips on the main thread; onResume starts a new instance each time.
     */
    public class TripListLoadTask extends AsyncTask<String, Void, Boolean> {
        //Rows are built here in the background; onPostExecute hands them to the adapter's lists.
        public ArrayList<Trip> newAllTrips = new ArrayList<>(), newTrips = new ArrayList<>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the progress bar can be shown here.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(String... strings) {
            try {
                // This name-ascending query always runs first and is kept for sort value 0 or any
                // value not matched below. LEFT JOIN keeps trips with no expenses, GROUP BY gives
                // one row per trip, and SUM puts the expense total in the Total column, NULL for a
                // trip with no expenses.
                Cursor cursor = tripDatabase.getReadableDatabase().rawQuery("select *,SUM(tableExpense.Expense_Amount) as Total from Trip_Table tableTrip LEFT JOIN Expense_Table tableExpense USING(Trip_Column_Id) GROUP BY tableTrip.Trip_Column_Id ORDER BY tableTrip.Trip_Name ASC", null);
                Cursor nameAscCursor = cursor;
                // Sort values: 1 name descending, 2 start date descending, 3 the helper's
                // queryTripsWithTotals, 4 total descending, 5 total ascending. The preference is
                // read again for each test, and the matching cursor replaces the default one.
                if (ExportUtils.getIntPreference(MainActivity.this, "pref_trip_sort_by", 0) == 1) {
                    cursor = tripDatabase.getReadableDatabase().rawQuery("select *,SUM(tableExpense.Expense_Amount) as Total from Trip_Table tableTrip LEFT JOIN Expense_Table tableExpense USING(Trip_Column_Id) GROUP BY tableTrip.Trip_Column_Id ORDER BY tableTrip.Trip_Name DESC", null);
                } else if (ExportUtils.getIntPreference(MainActivity.this, "pref_trip_sort_by", 0) == 3) {
                    cursor = tripDatabase.queryTripsWithTotals();
                } else if (ExportUtils.getIntPreference(MainActivity.this, "pref_trip_sort_by", 0) == 2) {
                    cursor = tripDatabase.getReadableDatabase().rawQuery("select *,SUM(tableExpense.Expense_Amount) as Total from Trip_Table tableTrip LEFT JOIN Expense_Table tableExpense USING(Trip_Column_Id) GROUP BY tableTrip.Trip_Column_Id ORDER BY tableTrip.Trip_Start_Date DESC", null);
                } else if (ExportUtils.getIntPreference(MainActivity.this, "pref_trip_sort_by", 0) == 4) {
                    cursor = tripDatabase.getReadableDatabase().rawQuery("select *,SUM(tableExpense.Expense_Amount) as Total from Trip_Table tableTrip LEFT JOIN Expense_Table tableExpense USING(Trip_Column_Id) GROUP BY tableTrip.Trip_Column_Id ORDER BY Total DESC", null);
                } else if (ExportUtils.getIntPreference(MainActivity.this, "pref_trip_sort_by", 0) == 5) {
                    cursor = tripDatabase.getReadableDatabase().rawQuery("select *,SUM(tableExpense.Expense_Amount) as Total from Trip_Table tableTrip LEFT JOIN Expense_Table tableExpense USING(Trip_Column_Id) GROUP BY tableTrip.Trip_Column_Id ORDER BY Total ASC", null);
                }
                // The first cursor is closed here only when another replaced it; when it is still
                // in use it is closed after the loop.
                if (cursor != nameAscCursor) {
                    nameAscCursor.close();
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int tripId = cursor.getInt(cursor.getColumnIndex("Trip_Column_Id"));
                            String tripName = cursor.getString(cursor.getColumnIndex("Trip_Name"));
                            String tripDescription = cursor.getString(cursor.getColumnIndex("Trip_Description"));
                            // Dates are turned into display form here, so the grid and the search
                            // filter both see that form, not the stored one.
                            String tripFromDate = ExportUtils.toDisplayDate(cursor.getString(cursor.getColumnIndex("Trip_Start_Date")));
                            String tripToDate = ExportUtils.toDisplayDate(cursor.getString(cursor.getColumnIndex("Trip_End_Date")));
                            String tripCurrencySymbol = cursor.getString(cursor.getColumnIndex("Trip_Currency_Symbol"));
                            String tripCurrencyName = cursor.getString(cursor.getColumnIndex("Trip_Currency_Name"));
                            String tripBudgetTotal = cursor.getString(cursor.getColumnIndex("Trip_Budget"));
                            String tripImagePath = cursor.getString(cursor.getColumnIndex("Trip_Image"));
                            String createdTimeStamp = cursor.getString(cursor.getColumnIndex("Trip_Created_Time_Stamp"));
                            String tripTotal = cursor.getString(cursor.getColumnIndex("Total"));
                            // A NULL Total from the LEFT JOIN becomes "0" so parseDouble gives
                            // 0.0; a trip with expenses of 10 and 5.5 gets "15.5", that is 15.5.
                            if (tripTotal == null) {
                                tripTotal = "0";
                            }
                            // Two Trip objects per row keep the filter source and the shown list
                            // from sharing instances.
                            newAllTrips.add(new Trip(tripId, tripName, tripDescription, tripFromDate, tripToDate, tripCurrencySymbol, tripCurrencyName, tripImagePath, tripBudgetTotal, Double.parseDouble(tripTotal), createdTimeStamp));
                            newTrips.add(new Trip(tripId, tripName, tripDescription, tripFromDate, tripToDate, tripCurrencySymbol, tripCurrencyName, tripImagePath, tripBudgetTotal, Double.parseDouble(tripTotal), createdTimeStamp));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // Any failure, a bad number in Total included, drops the rows built so far and
                // reports false.
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);
            try {
                //A failed load keeps the trips shown before.
                if (loaded) {
                    // Both lists are refilled in place with the full result, which also replaces
                    // any filtered view left from a search.
                    allTrips.clear();
                    allTrips.addAll(newAllTrips);
                    trips.clear();
                    trips.addAll(newTrips);
                }
                // The adapter is attached after the first completed load and only notified after
                // that.
                if (gridView.getAdapter() == null) {
                    gridView.setAdapter(tripAdapter);
                } else {
                    tripAdapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
                // The empty state appears only after a successful load that found no trips; a
                // failed load hides it.
                if (trips.size() == 0 && loaded) {
                    noTripsLayout.setVisibility(View.VISIBLE);
                } else {
                    noTripsLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the linked account's email, display name and profile photo URL in the background and
     * stores them in preferences, then redraws the drawer header on the main thread. On a
     * DbxException nothing is stored and the header is redrawn from the values already saved.
     */
    public class DropboxUserInfoTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                FullAccount account = dropboxClient.users().getCurrentAccount();
                String email = account.getEmail();
                String name = account.getName().getDisplayName();
                String profilePhotoUrl = account.getProfilePhotoUrl();
                ExportUtils.saveStringPreference(MainActivity.this, "pref_user_email_id", email);
                ExportUtils.saveStringPreference(MainActivity.this, "pref_user_name", name);
                ExportUtils.saveStringPreference(MainActivity.this, "pref_user_profile_photo", profilePhotoUrl);
            } catch (DbxException e) {
                e.printStackTrace();
            }
            // The result is always null; the work is done through preferences, not the return
            // value.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            refreshUserProfile(MainActivity.this);
        }
    }

    /**
     * Static entry that redraws the given activity's drawer header.
     */
    public static void refreshUserProfile(MainActivity mainActivity) {
        mainActivity.updateUserProfile();
    }

    /**
     * Fills the drawer header from saved preferences. An empty stored email means no account info
     * has been saved: the email view becomes INVISIBLE, keeping its space, and the name and photo
     * are left as they are. Otherwise name and email are set and a non-empty photo URL is loaded
     * into the round image by Picasso.
     */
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
                Picasso.get().load(profilePhotoUrl).into(profileImage);
            }
        }
    }

    /**
     * Back closes an open drawer first and leaves the activity only when the drawer is closed; the
     * drawer click handlers also call this to close the drawer before navigating.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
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
                // Builds the pro upgrade dialog and tints its header shape, title, border and
                // button with the current theme color.
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_upgrade_to_pro);
                if (dialog.getWindow() != null) {
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the dialog spans the full width
                    // with a height fitted to its content.
                    dialog.getWindow().setLayout(-1, -2);
                }
                ImageView imageView = dialog.findViewById(R.id.imageViewHalfCircle);
                imageView.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                TextView title = dialog.findViewById(R.id.textViewUpgradeToProTag);
                title.setTextColor(themeColor);
                LinearLayout roundBorderLayout = dialog.findViewById(R.id.layRoundBorder);
                roundBorderLayout.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                TextView button = dialog.findViewById(R.id.buttonUpgrade);
                button.getBackground().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                // Billing starts only with a network connection; without one the dialog stays open
                // with an offline message, so the user can try again.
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
                // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; the
                // support address and a subject naming the app and its package are filled in.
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
                // Shares a plain-text note with a store page link built from the package name,
                // through a system chooser.
                String subject = getString(R.string.app_name), text = getString(R.string.app_name) + ", Easily manage your Trip Expenses!\n" + "Download URL: https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(shareIntent, "Share Via"));
                break;
            }
            case R.id.layRateApp: {
                onBackPressed();
                // Opens the app's store page through a market: URI.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                break;
            }
            case R.id.layMoreApps: {
                onBackPressed();
                // Tries the store app's publisher search first; when no app handles market: URIs,
                // the ActivityNotFoundException falls back to the web page for the same publisher.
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
        // setTheme has to run before setContentView for the inflated views to use it. Values 0 to
        // 24 pick AppTheme to AppTheme24; any other value leaves the activity's current theme.
        // Each test is separate, and at most one matches.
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
        setSupportActionBar(toolbar);
        // The helper is made before anything below queries it and stays for the activity's life,
        // used by the load task and the upload callbacks.
        tripDatabase = new TripDatabaseHelper(this);
        gridView = findViewById(R.id.gridViewTripList);
        noTripsLayout = findViewById(R.id.layNoTripsFound);
        progressBar = findViewById(R.id.progressBar1);
        ImageView noTrips = findViewById(R.id.imageViewNoTripFound);
        noTrips.setColorFilter(ContextCompat.getColor(this, R.color.textColorGrey));
        FloatingActionButton fab = findViewById(R.id.fabAddNewTrip);
        fab.setOnClickListener(view -> {
            Intent intent = new Intent(this, TripAddNewActivity.class);
            startActivity(intent);
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The toggle ties the toolbar's navigation icon to the drawer; it is also added as a
        // drawer listener so the icon follows the drawer's movement.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Sync the drawer indicator with the current drawer state.
        toggle.syncState();

        // Header views looked up here are filled later by updateUserProfile.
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


        imageViewManageCategory.setColorFilter(ContextCompat.getColor(this, R.color.colorManageCategory));
        imageViewDefaultCurrency.setColorFilter(ContextCompat.getColor(this, R.color.colorDefaultCurrency));
        imageViewUpgradeToPro.setColorFilter(ContextCompat.getColor(this, R.color.colorUpgradeToPro));
        imageViewSettings.setColorFilter(ContextCompat.getColor(this, R.color.colorSettings));
        imageViewEmailUs.setColorFilter(ContextCompat.getColor(this, R.color.colorEmailUs));
        imageViewShare.setColorFilter(ContextCompat.getColor(this, R.color.colorShareApp));
        imageViewRate.setColorFilter(ContextCompat.getColor(this, R.color.colorRateApp));

        //Navigation Drawer click.
        LinearLayout layoutManageCategory = navigationView.findViewById(R.id.layManageCategory), layoutDefaultCurrency = navigationView.findViewById(R.id.layDefaultCurrency), layoutUpgradeToPro = navigationView.findViewById(R.id.layUpgradeToPro), layoutSettings = navigationView.findViewById(R.id.laySettings), layoutEmailUs = navigationView.findViewById(R.id.layEmailUs), layoutShareApp = navigationView.findViewById(R.id.layShareApp), layoutRateApp = navigationView.findViewById(R.id.layRateApp), layoutMoreApps = navigationView.findViewById(R.id.layMoreApps);
        // The upgrade row and its view are kept in fields so hideUpgradeOptions can remove them
        // later, for example after a purchase.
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
        // An empty category table gets eighteen default categories, each with a localized name, an
        // icon name, the color ExportUtils gives that icon name, and 0 as the last argument; a
        // table with any row is left alone. The cursor is only used for its count.
        if (cursor.getCount() == 0) {
            tripDatabase.insertCategory(getString(R.string.strCloths), "icn_category_cloths", ExportUtils.getCategoryColor("icn_category_cloths"), 0);
            tripDatabase.insertCategory(getString(R.string.strDrinks), "icn_category_drinks", ExportUtils.getCategoryColor("icn_category_drinks"), 0);
            tripDatabase.insertCategory(getString(R.string.strEducation), "icn_category_education", ExportUtils.getCategoryColor("icn_category_education"), 0);
            tripDatabase.insertCategory(getString(R.string.strFood), "icn_category_food", ExportUtils.getCategoryColor("icn_category_food"), 0);
            tripDatabase.insertCategory(getString(R.string.strFuel), "icn_category_fuel", ExportUtils.getCategoryColor("icn_category_fuel"), 0);
            tripDatabase.insertCategory(getString(R.string.strFun), "icn_category_fun", ExportUtils.getCategoryColor("icn_category_fun"), 0);
            tripDatabase.insertCategory(getString(R.string.strFlight), "icn_category_flight", ExportUtils.getCategoryColor("icn_category_flight"), 0);
            tripDatabase.insertCategory(getString(R.string.strHealth), "icn_category_health", ExportUtils.getCategoryColor("icn_category_health"), 0);
            tripDatabase.insertCategory(getString(R.string.strHighway), "icn_category_road", ExportUtils.getCategoryColor("icn_category_road"), 0);
            tripDatabase.insertCategory(getString(R.string.strHotel), "icn_category_hotel", ExportUtils.getCategoryColor("icn_category_hotel"), 0);
            tripDatabase.insertCategory(getString(R.string.strMerchandise), "icn_category_merchandise", ExportUtils.getCategoryColor("icn_category_merchandise"), 0);
            tripDatabase.insertCategory(getString(R.string.strOther), "icn_category_question", ExportUtils.getCategoryColor("icn_category_question"), 0);
            tripDatabase.insertCategory(getString(R.string.strPersonal), "icn_category_personal", ExportUtils.getCategoryColor("icn_category_personal"), 0);
            tripDatabase.insertCategory(getString(R.string.strPets), "icn_category_pets", ExportUtils.getCategoryColor("icn_category_pets"), 0);
            tripDatabase.insertCategory(getString(R.string.strRestaurant), "icn_category_restaurant", ExportUtils.getCategoryColor("icn_category_restaurant"), 0);
            tripDatabase.insertCategory(getString(R.string.strShopping), "icn_category_shopping", ExportUtils.getCategoryColor("icn_category_shopping"), 0);
            tripDatabase.insertCategory(getString(R.string.strTips), "icn_category_tip", ExportUtils.getCategoryColor("icn_category_tip"), 0);
            tripDatabase.insertCategory(getString(R.string.strTransport), "icn_category_transport", ExportUtils.getCategoryColor("icn_category_transport"), 0);
        }
        cursor.close();
        //Set Theme
        themeColor = ExportUtils.getIntPreference(this, "pref_app_theme_color", ContextCompat.getColor(this, R.color.colorPrimary));
        // Dark and background colors come from preferences with resource colors as defaults; the
        // primary color is also kept in themeColor for onResume's change check.
        int themeDarkColor = this.getSharedPreferences("sharedpreferences", 0).getInt("pref_app_theme_color_dark", ContextCompat.getColor(this, R.color.colorPrimaryDark));
        int themeBackgroundColor = this.getSharedPreferences("sharedpreferences", 0).getInt("pref_app_theme_color_background", ContextCompat.getColor(this, R.color.colorBackground));
        LinearLayout layout = findViewById(R.id.layMain);
        layout.setBackgroundColor(themeBackgroundColor);
        themeColorIcon.setColorFilter(themeColor);
        View view = navigationView.findViewById(R.id.viewBackground);
        view.setBackgroundColor(themeDarkColor);

        //Rate App Dialog
        String rateApp = ExportUtils.getStringPreference(this, "pref_rate_app", "LATER");
        // While the answer is still LATER, the dialog shows on every second onCreate: a count of 0
        // is raised to 1 and nothing shows, a count of 1 or more is reset to 0 and the dialog
        // appears. Three launches give 0 to 1, then 1 to 0 with the dialog, then 0 to 1. RATED or
        // NEVER stop it, as neither equals LATER.
        int rateAppCount = this.getSharedPreferences("sharedpreferences", 0).getInt("pref_rate_app_count", 0);
        if (rateAppCount < 1) {
            ExportUtils.saveIntPreference(this, "pref_rate_app_count", rateAppCount + 1);
        } else {
            if (rateApp.equals("LATER")) {
                ExportUtils.saveIntPreference(this, "pref_rate_app_count", 0);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String title = getString(R.string.strDialogRateAppTitle);
                builder.setTitle(title);

                String message = getString(R.string.strDialogRateAppDescription);
                builder.setMessage(message);

                String later = getString(R.string.strLater);
                // Later only resets the counter, which is already 0 here, so the next onCreate
                // skips the dialog again.
                builder.setNegativeButton(later, (dialog, which) -> {
                    ExportUtils.saveIntPreference(MainActivity.this, "pref_rate_app_count", 0);
                    dialog.dismiss();
                });

                String rateNow = getString(R.string.strRateNow);
                // Rate now stores RATED before leaving, then opens the store app, falling back to
                // the store web page when no app handles market: URIs.
                builder.setPositiveButton(rateNow, (dialog, which) -> {
                    ExportUtils.saveStringPreference(MainActivity.this, "pref_rate_app", "RATED");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    dialog.dismiss();
                });

                String never = getString(R.string.strNever);
                builder.setNeutralButton(never, (dialog, which) -> {
                    ExportUtils.saveStringPreference(MainActivity.this, "pref_rate_app", "NEVER");
                    dialog.dismiss();
                });
                builder.show();
            }
        }

        // A banner loads only with a network connection and while no pro flag is stored;
        // BannerAdListener receives the ad's callbacks.
        if (ExportUtils.isNetworkAvailable(this) && this.getSharedPreferences("sharedpreferences", 0).getString("pref_pro_app_purchased", "").equals("")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView = findViewById(R.id.adView);
            adView.loadAd(adRequest);
            adView.setAdListener(new BannerAdListener(MainActivity.this, adView));
        }
        // handlePurchase and handleBillingResponse store exactly "true" once pro is owned.
        if (this.getSharedPreferences("sharedpreferences", 0).getString("pref_pro_app_purchased", "").equals("true")) {
            //Hide Advertisement view if Pro version is purchased!
            hideUpgradeOptions();
        }

        // Opening the drawer collapses an expanded search view; the other callbacks do nothing.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                if (searchView != null && !searchView.isIconified()) {
                    searchMenuItem.collapseActionView();
                }
            }

            @Override
            public void onDrawerClosed(View view) {

            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trip_list, menu);
        //Search

        searchMenuItem = menu.findItem(R.id.actionSearchTrip);
        searchView = (SearchView) searchMenuItem.getActionView();
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // A null or blank query shows all trips again.
                if (newText == null || newText.trim().isEmpty()) {
                    updateDataList(allTrips);
                    return true;
                }

                // A trip matches when its name or display start date contains the query, ignoring
                // case, so "par" matches a trip named "Paris"; the else-if adds each trip at most
                // once.
                List<Trip> filteredTrips = new ArrayList<>();
                for (Trip trip : allTrips) {
                    // check if the entered query matches
                    if (trip.name.toLowerCase().contains(newText.toLowerCase())) {
                        filteredTrips.add(trip);
                    } else if (trip.startDate.toLowerCase().contains(newText.toLowerCase())) {
                        filteredTrips.add(trip);
                    }
                }
                updateDataList(filteredTrips);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting shows the full list, not the filtered one.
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

        // The checked item follows the stored sort value; 0 to 5 map to the six items in menu
        // order, and any other value checks none.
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
        // Each sort item saves its value, checks itself and calls onResume directly, which reloads
        // the trips in the new order and also repeats onResume's theme check and Dropbox steps.
        // Returning false leaves the click to the normal menu handling.
        actionSortNameAZ.setOnMenuItemClickListener(item -> {
            ExportUtils.saveIntPreference(MainActivity.this, "pref_trip_sort_by", 0);
            actionSortNameAZ.setChecked(true);
            onResume();
            return false;
        });
        actionSortNameZA.setOnMenuItemClickListener(item -> {
            ExportUtils.saveIntPreference(MainActivity.this, "pref_trip_sort_by", 1);
            actionSortNameZA.setChecked(true);
            onResume();
            return false;
        });
        actionSortDateNewestFirst.setOnMenuItemClickListener(item -> {
            ExportUtils.saveIntPreference(MainActivity.this, "pref_trip_sort_by", 2);
            actionSortDateNewestFirst.setChecked(true);
            onResume();
            return false;
        });
        actionSortDateOldestFirst.setOnMenuItemClickListener(item -> {
            ExportUtils.saveIntPreference(MainActivity.this, "pref_trip_sort_by", 3);
            actionSortDateOldestFirst.setChecked(true);
            onResume();
            return false;
        });
        actionSortHigestExpenseFirst.setOnMenuItemClickListener(item -> {
            ExportUtils.saveIntPreference(MainActivity.this, "pref_trip_sort_by", 4);
            actionSortHigestExpenseFirst.setChecked(true);
            onResume();
            return false;
        });
        actionSortLowestExpenseFirst.setOnMenuItemClickListener(item -> {
            ExportUtils.saveIntPreference(MainActivity.this, "pref_trip_sort_by", 5);
            actionSortLowestExpenseFirst.setChecked(true);
            onResume();
            return false;
        });
        return true;
    }

    /**
     * Puts a fresh copy of the given list into trips and redraws; the adapter picks up the new
     * object because it reads the field on each call. allTrips is untouched, so clearing the
     * search restores everything. An empty result shows the empty state even when trips exist.
     */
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

    /**
     * Queue of trips awaiting backup. onResume appends trips whose updated flag is 0, and
     * uploadNextTrip handles the entry at tripIndex; entries before tripIndex have already been
     * tried.
     */
    public ArrayList<Trip> tripsToUpload = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        //Check if theme is changed.
        if (themeColor != ExportUtils.getIntPreference(this, "pref_app_theme_color", ContextCompat.getColor(this, R.color.colorPrimary))) {
            // A changed theme color recreates the activity so onCreate applies the new theme; the
            // rest of this method still runs for the current instance.
            recreate();
        }
        //Force Load Trip list
        new TripListLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Dropbox is set up only with network access. A saved token is used first; with none
        // saved, Auth.getOAuth2Token supplies the token from a finished Dropbox sign-in, if any,
        // and it is saved for later visits. A null token leaves the client unset.
        if (ExportUtils.isNetworkAvailable(this)) {
            String accessToken = this.getSharedPreferences("sharedpreferences", 0).getString("pref_dropbox_access_token", "");
            if (accessToken.equals("")) {
                accessToken = Auth.getOAuth2Token();
                if (accessToken != null) {
                    ExportUtils.saveStringPreference(this, "pref_dropbox_access_token", accessToken);
                }
            }
            if (accessToken != null) {
                //Init Dropbox client.
                if (dropboxClient == null && dropboxClient == null) {
                    // The client is built once, with an OkHttp3 requestor and the chosen token;
                    // later resumes keep it even if the stored token changes.
                    DbxRequestConfig.Builder requestConfig = DbxRequestConfig.newBuilder("YOUR_DROPBOX_APP_KEY");
                    requestConfig.withHttpRequestor(
                            new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()));
                    DbxRequestConfig config = requestConfig.build();
                    dropboxClient = new DbxClientV2(config, accessToken);
                }
            }
        }
        // The header is drawn from stored values now; DropboxUserInfoTask redraws it once fresh
        // account data is saved.
        updateUserProfile();

        //Get User Email ID,Profile Photo from Dropbox Account
        if (dropboxClient != null) {
            new DropboxUserInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            //An upload chain still running goes on alone; a second one would share zipFile, tripId and tripIndex.
            if (tripsToUpload.size() > tripIndex) {
                return;
            }

            //Fetch trips not yet uploaded to Dropbox.
            Cursor cursor = new TripDatabaseHelper(this).getReadableDatabase().rawQuery("select * from Trip_Table WHERE Trip_Updated_Flag = '" + 0 + "'", null);
            // Trips with flag 0 are appended after any earlier entries, keeping stored dates and a
            // total of 0. A first visit finding trips 4 and 9 gives [4, 9] with tripIndex 0; once
            // both are tried tripIndex is 2, and a later visit where trip 9 failed appends it
            // again as [4, 9, 9] and starts at index 2.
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
                        tripsToUpload.add(trip);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // A non-empty new batch starts the chain here; each later trip is started from
            // DropboxUploadTask.onPostExecute.
            if (tripsToUpload.size() > tripIndex) {
                uploadNextTrip();
            }
        }
    }

    /**
     * Position in tripsToUpload of the trip uploading or next to try; a value equal to the list
     * size means no chain is running.
     */
    public int tripIndex = 0;

    /**
     * Only logs the acknowledgement result; nothing else depends on it.
     */
    public AcknowledgePurchaseResponseListener purchaseAcknowledgedListener = result -> Log.d("IN_APP", "Purchase acknowledged!");

    /**
     * Builds a new billing client for this activity with pending purchases enabled and purchase
     * results sent to onPurchasesUpdated, then connects. When setup reports 0, the library's OK
     * code, the SKU query starts; any other setup result or a later disconnect does nothing, so
     * the user has to tap upgrade again.
     */
    public final void startBillingConnection() {
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    MainActivity.querySkuDetails(MainActivity.this);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Launches the purchase flow for the pro SKU when it is among the returned details; a null
     * list, or one without that SKU, launches nothing. The launch result goes to
     * handleBillingResponse: 7 marks pro as owned, several error codes show the failure message,
     * and the rest, 0 included, leave the outcome to onPurchasesUpdated.
     */
    public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        if (skuDetailsList != null) {
            for (SkuDetails skuDetails : (List<SkuDetails>) skuDetailsList) {
                if (skuDetails.getSku().equals("trip_expense_manager_pro_upgrade")) {
                    BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                    flowParamsBuilder.setSkuDetails(skuDetails);
                    BillingFlowParams billingFlowParams = flowParamsBuilder.build();
                    // Handle the result.
                    handleBillingResponse(billingClient.launchBillingFlow(this, billingFlowParams).getResponseCode());
                }
            }
        }
    }

    /**
     * Called by the billing client after a purchase flow. Code 0 with a list hands each purchase
     * to handlePurchase. Otherwise 1 shows the cancelled message, 7 goes to handleBillingResponse,
     * which records pro as owned and shows the restored message, and any other code, 0 with a null
     * list included, shows the failure message.
     */
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                handlePurchase(purchase);
            }
        } else {
            int responseCode = billingResult.getResponseCode();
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

    /**
     * Removes the pro upsells from the screen: the drawer's upgrade row and its view, the banner
     * if one was set up, and the interstitial reference. upgradeLayout and upgradeView are set in
     * onCreate, so this must not run before it.
     */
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

    /**
     * Only purchase state 1 counts as bought: the pro flag is stored as "true", upsells are
     * hidden, and a purchase not yet acknowledged is acknowledged with its token through the
     * current billing client. Any other state changes nothing.
     */
    public final void handlePurchase(Purchase purchases) {
        int purchaseStatus = purchases.getPurchaseState();
        if (purchaseStatus == 1) {
            ExportUtils.saveStringPreference(this, "pref_pro_app_purchased", "true");
            hideUpgradeOptions();

            if (!purchases.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, purchaseAcknowledgedListener);
            }
        }
    }

    public final void handleBillingResponse(int response) {
        // Maps a response code to an outcome: 7 is treated as pro already owned, so the flag is
        // stored and the restored message shown; -3, -2, -1, 3, 4 and 5 show the failure message;
        // any other code, 0 included, does nothing.
        switch (response) {
            case 7:
                //Purchase trip expense manager pro!
                ExportUtils.saveStringPreference(this, "pref_pro_app_purchased", "true");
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
