/*
 * Routes each launch: it reads the stored pref_passcode and opens MainActivity when that is empty,
 * otherwise the passcode login screen.
 */
package com.dev.tripexpensemanager.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.export.DateFormats;
import app.export.ExportUtils;

import com.dev.tripexpensemanager.MainActivity;
import com.dev.tripexpensemanager.R;

public class ActivityNavigation extends AppCompatActivity implements DateFormats {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);
		Intent intent = null;
		String passcode = ExportUtils.getStringPreference(this,
			"pref_passcode", "");
		if (passcode.equals("")) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, ActivityPasscodeLogin.class);
		}
		startActivity(intent);
		// Finishing drops this routing screen from the back stack once the target is started.
		finish();
	}
}
