/*
 * Supplies the large widget's list: each bind request gets a new WidgetRemoteViewsFactory, built
 * from the application context and the intent carrying the widget id.
 */
package com.dev.tripexpensemanager.widget_large;

import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViewsService;

import app.trip.core.widget.WidgetRemoteViewsFactory;

public class WidgetService extends RemoteViewsService {

	@Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
	
	@Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetRemoteViewsFactory(
        					this.getApplicationContext(), intent);
    }
}
