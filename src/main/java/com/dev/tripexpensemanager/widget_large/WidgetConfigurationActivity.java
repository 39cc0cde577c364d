/*
 * Lets the user pick which trip a large widget shows, using a dialog in place of an activity
 * layout. onCreate reads the widget id, lists all trips as radio buttons with the first or the
 * passed-in trip preselected, and shows the dialog. onClick saves the choice under the widget's
 * key, returns RESULT_OK with the id, and refreshes the widgets. Save ends the activity by
 * dismissing the dialog, whose dismiss listener finishes it; Cancel finishes it directly, leaving
 * the default cancelled result.
 */
package com.dev.tripexpensemanager.widget_large;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import app.export.DateFormats;
import app.export.TripDatabaseHelper;
import app.export.ExportUtils;

import com.dev.tripexpensemanager.R;

import java.util.ArrayList;

public class WidgetConfigurationActivity extends AppCompatActivity implements View.OnClickListener,DateFormats {

	public Dialog dialog;
	public int widgetId;
	/**
	 * The two lists run in parallel: index i holds a trip's id and name, and the same index serves
	 * as that trip's radio button id and tag.
	 */
	public ArrayList<Integer> tripIds 				= new ArrayList<>();
	public ArrayList<String> tripNames 			= new ArrayList<>();
	public TripDatabaseHelper databaseHelper;

	/**
	 * -1 means no trip is chosen, and Save refuses to store it.
	 */
	public int selectedTripId 				= -1;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.textViewCancel:
				finish();
				break;

			case R.id.textViewSave:

				if(selectedTripId != -1){
					// This is the key format the widget provider reads; for example, widget 12
					// with trip 4 stores 4 under "12pref_widget_trip_id".
					ExportUtils.saveIntPreference(this, widgetId + "pref_widget_trip_id", selectedTripId);
					Intent result = new Intent();
					result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
					setResult(RESULT_OK, result);
					// The widgets are refreshed before the dialog is dismissed, because dismissal
					// finishes the activity through the listener set in onCreate.
					ExportUtils.updateLargeWidget(this);
					dialog.dismiss();
				}else{
					Toast.makeText(this, getString(R.string.strPleaseSelectATrip), Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		databaseHelper = new TripDatabaseHelper(this);

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(R.layout.dialog_app_compat_checkbox);
		Window window = dialog.getWindow();
		if(window != null){
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		// Stays INVALID_APPWIDGET_ID when the intent has no extras.
		widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = readWidgetId(extras);
		}

		Log.d("WIDGET ID", String.valueOf(widgetId));
		
		int defaultThemeColor 	= ContextCompat.getColor(WidgetConfigurationActivity.this, R.color.colorPrimary);
		int themeColor 			= ExportUtils.getIntPreference(this, "pref_app_theme_color", 
				defaultThemeColor);

		int defaultBackgroundThemeColor 	= ContextCompat.getColor(WidgetConfigurationActivity.this, R.color.colorBackground);
		int backgroundThemeColor 		= this.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_app_theme_color_background",
				defaultBackgroundThemeColor);

		LinearLayout layMain = dialog.findViewById(R.id.layMain);
		layMain.setBackgroundColor(backgroundThemeColor);

		tripIds = new ArrayList<>();
		tripNames = new ArrayList<>();

		int tripId;
		String tripName;
		Cursor cursor = databaseHelper.queryTripsWithTotals();
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				do {
					tripId = cursor.getInt(cursor.getColumnIndex("Trip_Column_Id"));
					tripName = cursor.getString(cursor.getColumnIndex("Trip_Name"));

					tripIds.add(tripId);
					tripNames.add(tripName);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// With no trips, only a toast is shown and selectedTripId stays -1. The dialog then opens
		// with no buttons, and Save keeps refusing.
		if(tripNames.size() == 0){
			Toast.makeText(this, getString(R.string.strNoTripsFound), Toast.LENGTH_SHORT).show();
		}else{
			selectedTripId = tripIds.get(0);
		}
		// The widget's trip list button passes its current trip, which then starts selected.
		if(tripIds.contains(getIntent().getIntExtra("TRIP_ID", -1))){
			selectedTripId = getIntent().getIntExtra("TRIP_ID", -1);
		}

		final RadioGroup group = dialog.findViewById(R.id.checkBoxGroup);

		for (int i = 0; i < tripIds.size(); i++) {
			RadioButton button = new AppCompatRadioButton(this,null, androidx.appcompat.R.attr.radioButtonStyle);
			// setButtonTintList exists only from Lollipop, so older versions keep the default
			// tint.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				button.setButtonTintList(ColorStateList.valueOf(themeColor));
			}
			button.setHighlightColor(themeColor);
			button.setTextColor(ContextCompat.getColor(this, R.color.textColorDark));
			// Integer.equals against the autoboxed int compares values, so only the selected trip
			// starts checked.
			if(tripIds.get(i).equals(selectedTripId)){
				button.setChecked(true);
			}else{
				button.setChecked(false);
			}
			// Using the index as the view id lets the click handler pass it to group.check.
			button.setId(i);
			button.setTag(i);
			button.setText(tripNames.get(i));
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			// Converts 10 dp to pixels for this screen; for example, it gives 20 px at density 2.
			params.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) , 0, 0);
			button.setLayoutParams(params);

			group.addView(button);
			button.setOnClickListener(view -> {
				// The tag maps back to the list index, which gives the trip id to save.
				// group.check then keeps exactly one button checked.
				int j = (Integer) view.getTag();
				selectedTripId = tripIds.get(j);
				group.check(j);
			});
		}

		// Back presses and outside taps also dismiss the dialog, and this listener closes the
		// activity with it.
		dialog.setOnDismissListener(dialogInterface -> finish());

		TextView textViewCancel = dialog.findViewById(R.id.textViewCancel);
		textViewCancel.setTextColor(themeColor);
		textViewCancel.setOnClickListener(this);
		TextView textViewSave = dialog.findViewById(R.id.textViewSave);
		textViewSave.setTextColor(themeColor);
		textViewSave.setOnClickListener(this);

		dialog.show();
	}

	/**
	 * The widget to set up: the widget host passes it as the int EXTRA_APPWIDGET_ID.
	 */
	public int readWidgetId(Bundle extras) {
		return extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}
}
