/*
 * Receives clicks on rows of the large widget's list and opens TripExpensesEditActivity, passing
 * on the row's TRIP_ID and EXPENSE_DATA extras.
 */
package com.dev.tripexpensemanager.widget_large;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dev.tripexpensemanager.TripExpensesEditActivity;

public class ActionReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent) {
		
		// TRIP_ID becomes -1 and EXPENSE_DATA becomes null when the click intent lacks them.
		final int tripId 		 	= intent.getIntExtra("TRIP_ID", -1);
		final String expenseData 	= intent.getStringExtra("EXPENSE_DATA");
		
		//Starting the "new activity"
        Intent browseIntent 		= new Intent(context, TripExpensesEditActivity.class);
        // NEW_TASK is required because a receiver's context is not an activity.
        browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browseIntent.putExtra("TRIP_ID", tripId);
        browseIntent.putExtra("EXPENSE_DATA", expenseData);
        context.startActivity(browseIntent);
    }
}
