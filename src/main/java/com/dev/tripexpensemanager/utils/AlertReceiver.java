/*
 * Posts a reminder notification whose text is picked at random from three string resources;
 * tapping the notification opens MainActivity. Afterwards it schedules the next alarm from the
 * saved notification time.
 */
package com.dev.tripexpensemanager.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.export.DateFormats;
import app.export.ExportUtils;

import com.dev.tripexpensemanager.MainActivity;
import com.dev.tripexpensemanager.R;

import java.util.Random;

public class AlertReceiver extends BroadcastReceiver implements DateFormats {

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent mainIntent = new Intent(context, MainActivity.class);
		// Request code 121 with FLAG_UPDATE_CURRENT reuses one PendingIntent across alarms,
		// updating it instead of creating another.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 121, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager != null){

			// Notification channels exist only from Android O. Creating the "default" channel
			// again with the same id does not add a second channel, so doing it on every alarm is
			// allowed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				int imporatance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel notificationChannel = new NotificationChannel("default",context.getPackageName(), imporatance);
				notificationChannel.setDescription(context.getString(R.string.app_name));
				notificationManager.createNotificationChannel(notificationChannel);
			}

			String message = "";
			String generatedMessage[] = new String[3];
			generatedMessage[0] = context.getString(R.string.strNotificationText1);
			generatedMessage[1] = context.getString(R.string.strNotificationText2);
			generatedMessage[2] = context.getString(R.string.strNotificationText3);
			Random random = new Random();
			// nextInt(3) returns 0, 1 or 2, so any of the three messages can be chosen and the
			// index stays in bounds.
			int randomNumber = random.nextInt(3);
			message = generatedMessage[randomNumber];
			mBuilder = new NotificationCompat.Builder(context, "default");
			mBuilder.setAutoCancel(true);
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setSmallIcon(R.mipmap.ic_launcher);
			String appName = context.getString(R.string.app_name);
			mBuilder.setTicker(appName);
			mBuilder.setContentText(message);
			mBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
			// This replaces the DEFAULT_ALL flags set above with sound, vibration and lights.
			mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			mBuilder.setContentIntent(contentIntent);
			mBuilder.setContentInfo("Info");
			// The fixed id 121 makes a new reminder replace one that is still shown, instead of
			// stacking them.
			notificationManager.notify(121, mBuilder.build());
		}

		// Runs even without a NotificationManager, so the next alarm is still set; "08:00 PM" is
		// the default time, as in SettingsActivity.
		ExportUtils.scheduleAlarm(context, ExportUtils.getStringPreference(context, "pref_notification_time", "08:00 PM"));
	}
}
