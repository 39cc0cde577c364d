/*
 * Builds the large home-screen widget and handles its button clicks. For each widget id, onUpdate
 * reads the trip stored under that id and fills the header from a trip query that includes the
 * expense total. It then binds three buttons to broadcasts back to this provider, each action
 * being a prefix plus the widget id, attaches the list to WidgetService, and routes row clicks to
 * ActionReceiver. onReceive matches the prefix, strips it to recover the widget id, starts the
 * matching activity, and then rebuilds every widget of this provider. The per-widget trip
 * preference is the state shared with the configuration activity.
 */
package com.dev.tripexpensemanager.widget_large;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.export.DateFormats;
import app.export.TripDatabaseHelper;
import app.export.ExportUtils;

import com.dev.tripexpensemanager.R;
import com.dev.tripexpensemanager.TripExpensesAddActivity;
import com.dev.tripexpensemanager.settings.ActivityNavigation;

public class MyWidgetProviderLarge extends AppWidgetProvider implements DateFormats{
    
	/**
	 * Action prefixes. The widget id is appended to each, so different widgets get distinct
	 * PendingIntents and onReceive can tell them apart. None of the prefixes starts another, so
	 * the startsWith checks never overlap.
	 */
	public String tripListAction 		= "OPEN_TRIP_LIST";
	public String addTransactionAction 	= "OPEN_ADD_TRANSACTION";
	public String openAppAction 		= "OPEN_APP";
	
	@Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetID : appWidgetIds) {
            RemoteViews mView = new RemoteViews(context.getPackageName(),R.layout.widget_layout_large);
            final TripDatabaseHelper databaseHelper = new TripDatabaseHelper(context);

            // The key is the widget id followed by the suffix; for example, widget 12 reads
            // "12pref_widget_trip_id". An unconfigured widget falls back to trip 1.
            int tripId = ExportUtils.getIntPreference(context, widgetID + "pref_widget_trip_id" , 1);

            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // The LEFT JOIN keeps the trip row even when the trip has no expenses. GROUP BY on the
            // trip id yields at most one row, so the loop below fills the header once.
            final String SELECT_TABLE = "select *,SUM(tableExpense.Expense_Amount) as Total from Trip_Table tableTrip "
                    +"LEFT JOIN Expense_Table tableExpense USING(Trip_Column_Id) WHERE tableTrip.Trip_Column_Id='"+tripId+"' "
                    +"GROUP BY tableTrip.Trip_Column_Id";
            Cursor cursor = db.rawQuery(SELECT_TABLE, null);

            if (cursor != null) {

                if(cursor.moveToFirst()){

                    do{
                        String tripStartDate 		= cursor.getString(cursor.getColumnIndex("Trip_Start_Date"));
                        String tripEndDate  		= cursor.getString(cursor.getColumnIndex("Trip_End_Date"));
                        String tripName 			= cursor.getString(cursor.getColumnIndex("Trip_Name"));
                        String tripCurrencySymbol 	= cursor.getString(cursor.getColumnIndex("Trip_Currency_Symbol"));
                        // String.valueOf gives text such as "12.5" or "1200.0". With the symbol
                        // "$" the tag then reads "($12.5)".
                        String totalAmount 			= String.valueOf(cursor.getDouble(cursor.getColumnIndex("Total")));

                        mView.setTextViewText(R.id.textViewDates,ExportUtils.toDisplayDate(tripStartDate) + " - " + ExportUtils.toDisplayDate(tripEndDate) );
                        mView.setTextViewText(R.id.textViewTitleTag,tripName );
                        mView.setTextViewText(R.id.textViewAmountTag,"(" +tripCurrencySymbol +totalAmount + ")" );

                    }while (cursor.moveToNext());
                }
                cursor.close();
            }
            databaseHelper.close();

            // Tapping the widget body sends OPEN_APP plus the widget id, for example "OPEN_APP12",
            // back to onReceive.
            mView.setOnClickPendingIntent(R.id.layWidgetMain, 		createPendingIntent(context, (openAppAction 		+ widgetID)));
            mView.setOnClickPendingIntent(R.id.imageViewAddExpense, createPendingIntent(context, (addTransactionAction 	+ widgetID)));
            mView.setOnClickPendingIntent(R.id.imageViewTripList, 	createPendingIntent(context, (tripListAction 		+ widgetID)));

            // Expenses are counted separately to toggle the empty-list label: it is shown when the
            // trip has none and removed from the layout otherwise.
            int expensesCount = 0;
            TripDatabaseHelper expenseDatabaseHelper = new TripDatabaseHelper(context) ;
            Cursor expenseDetails = expenseDatabaseHelper.queryExpensesByTrip(tripId);
            if(expenseDetails != null){
                expensesCount = expenseDetails.getCount();
                expenseDetails.close();
            }
            expenseDatabaseHelper.close();
            if(expensesCount > 0){
                mView.setViewVisibility(R.id.textViewNoTasksFound, View.GONE);
            }else{
                mView.setViewVisibility(R.id.textViewNoTasksFound, View.VISIBLE);
            }

            //Calling the WidgetService and passing it the widgetID.
            Intent serviceIntent = new Intent(context, WidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
            // Extras are ignored when intents are compared, so putting the intent's own URI into
            // its data makes each widget's service intent distinct. Without it, every widget could
            // share one list factory.
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            mView.setRemoteAdapter(R.id.listView1, serviceIntent);
            // Tells the host that the list data changed for all the given ids, so their rows are
            // reloaded.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listView1);


            //hook up the PendingIntent Template to the ActionReceiver
            Intent clickIntent 			= new Intent(context, ActionReceiver.class);		//Defining the Component that needs to be opened.
            PendingIntent clickPI 		= PendingIntent.getBroadcast(context, 0, clickIntent ,PendingIntent.FLAG_UPDATE_CURRENT);	//Wrapping it in a broadcast PendingIntent.
            mView.setPendingIntentTemplate(R.id.listView1, clickPI);					//And setting it as the list item click template.


            int defaultThemeColor = ContextCompat.getColor(context, R.color.colorPrimary);
            final int appThemeColor = context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_app_theme_color", defaultThemeColor);
            int defaultThemeColorBackground = ContextCompat.getColor(context, R.color.colorBackground);
            final int appThemeColorBackground = context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_app_theme_color_background", defaultThemeColorBackground);
            int textColor = ContextCompat.getColor(context, R.color.colorWhite);

            // The add and list icons are tinted white, while the top and bottom images take the
            // saved theme and background colours.
            mView.setInt(R.id.imageViewAddExpense,  "setColorFilter", textColor);
            mView.setInt(R.id.imageViewTripList,  	"setColorFilter", textColor);
            mView.setInt(R.id.imageViewWidgetTop, 	"setColorFilter", appThemeColor);
            mView.setInt(R.id.imageViewWidgetBottom,"setColorFilter", appThemeColorBackground);

            appWidgetManager.updateAppWidget(widgetID, mView);  		//Update the App Widget with the changes
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
    /**
     * Uses request code 0 and no flags. Intents that differ only in action give separate
     * PendingIntents, while a repeated action returns the existing one.
     */
    public PendingIntent createPendingIntent(Context context,String action) {
		Intent intent = new Intent(context,MyWidgetProviderLarge.class);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, 0);		
	}
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }
    
    @Override
    public void onReceive(Context mContext, Intent intent) {
    	
        // Besides the button actions, this also receives the provider's system broadcasts. Those
        // match no prefix and lead only to the refresh and super call below.
        String tempAction = intent.getAction();
        
        if(tempAction != null){
			if(tempAction.startsWith(openAppAction)){

				Intent openAppIntent = new Intent(mContext, ActivityNavigation.class);
				openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(openAppIntent);

			}else if (tempAction.startsWith(addTransactionAction)){

				// Stripping the prefix leaves the widget id as text; for example,
				// "OPEN_ADD_TRANSACTION12" becomes "12", which rebuilds the same key that onUpdate
				// uses. A missing entry gives trip -1.
				tempAction = tempAction.replace(addTransactionAction, "");
				int tripId;
				int adminId;
				String adminName;

				tripId = ExportUtils.getIntPreference(mContext, tempAction + "pref_widget_trip_id", -1);

				adminId = -1;
				adminName = "";
				TripDatabaseHelper databaseHelper = new TripDatabaseHelper(mContext);
				// When several admins exist, the loop keeps the last row's values. The values -1
				// and the empty name mark that none was found.
				Cursor adminCursor = databaseHelper.queryAdminsByTrip(tripId);
				if (adminCursor != null) {

					if (adminCursor.moveToFirst()) {
						do {
							adminId 	= adminCursor.getInt(adminCursor.getColumnIndex("Person_Column_Id"));
							adminName 	= adminCursor.getString(adminCursor.getColumnIndex("Person_Name"));
						} while (adminCursor.moveToNext());
					}
					adminCursor.close();
				}

				Intent addExpenseIntent = new Intent(mContext, TripExpensesAddActivity.class);
				addExpenseIntent.putExtra("TRIP_ID", tripId);
				// The person extras are added only when an admin was found; otherwise the add
				// screen gets just the trip.
				if(!adminName.equals("") && adminId > -1){
					addExpenseIntent.putExtra("PERSON_NAME", adminName);
					addExpenseIntent.putExtra("PERSON_ID", adminId);
				}
				addExpenseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(addExpenseIntent);

			}else if (tempAction.startsWith(tripListAction)){

				tempAction = tempAction.replace(tripListAction, "");
				int tripId = ExportUtils.getIntPreference(mContext, tempAction + "pref_widget_trip_id", -1);

				//Starting the "new activity"
        		Intent browseIntent = new Intent(mContext, WidgetTripSelectionActivity.class);
        		// The widget id is passed as the stripped string, not as an int.
        		browseIntent.putExtra("WIDGET_ID", tempAction);
        		browseIntent.putExtra("TRIP_ID", tripId);
        		browseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		mContext.startActivity(browseIntent);

			}
        }
            
    	// After every broadcast, including unmatched ones, all widgets of this provider are
    	// rebuilt through a fresh instance, whose action fields hold the same values.
    	AppWidgetManager mgr 		= AppWidgetManager.getInstance(mContext);
    	ComponentName widgetComponent 	= new ComponentName(mContext, MyWidgetProviderLarge.class);

    	int[] appWidgetIds 			= mgr.getAppWidgetIds(widgetComponent);
    	if (appWidgetIds.length > 0) {
            new MyWidgetProviderLarge().onUpdate(mContext, mgr, appWidgetIds);
        }
    	
    	// super dispatches the standard widget broadcasts, such as update, to onUpdate and the
    	// other callbacks.
    	super.onReceive(mContext, intent);
    }
}
