package com.dev.tripexpensemanager.widget_large;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.export.ExportUtils;

public class StartupReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// MyWidgetProviderLarge is a receiver, not a service: the widgets are refreshed directly.
		ExportUtils.updateLargeWidget(context);
	} 
}
