package com.dev.tripexpensemanager.widget_large;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

/**
 * Trip chooser opened by the widget's trip list button: the same dialog as the widget setup, for
 * the widget whose id arrives as the String extra WIDGET_ID. The chosen trip is saved under
 * "<WIDGET_ID>pref_widget_trip_id" and the widgets are refreshed.
 */
public class WidgetTripSelectionActivity extends WidgetConfigurationActivity {

	@Override
	public int readWidgetId(Bundle extras) {
		try {
			return Integer.parseInt(extras.getString("WIDGET_ID"));
		} catch (NumberFormatException e) {
			return AppWidgetManager.INVALID_APPWIDGET_ID;
		}
	}
}
