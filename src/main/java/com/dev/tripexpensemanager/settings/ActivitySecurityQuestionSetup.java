/*
 * Collects a security question and answer and, once both are non-blank, stores them with the
 * passcode handed in by the launching intent, then closes. onCreate applies the saved theme, reads
 * the PASSCODE extra into a field, wires the submit button and two text watchers, and tints the
 * background and button from preferences. The watchers and onClick share the two error labels:
 * typing hides a label, while emptying a field or submitting it blank shows it. Leaving by the up
 * arrow finishes without saving anything.
 */
package com.dev.tripexpensemanager.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.export.DateFormats;
import app.export.ExportUtils;

import com.dev.tripexpensemanager.R;

public class ActivitySecurityQuestionSetup extends AppCompatActivity implements View.OnClickListener,DateFormats {

	/**
	 * Filled from the PASSCODE extra in onCreate. It stays null when the intent has no extras or
	 * no such key, and it is written to preferences only on a valid submit.
	 */
	public String passcode;
	public EditText questionInput,answerInput;
	public TextView questionError,answerError;
	public Button submitButton;

	@Override
	public void onClick(View view) {
		// Only the submit button is registered with this listener, so every other id is ignored.
		if(view.getId() == R.id.btnSubmit){

			String question = questionInput.getText().toString();
			String answer = answerInput.getText().toString();

			// Only exact empty strings are rejected, so a question made of spaces passes. The
			// question is checked first, so with both fields blank only the question error
			// appears.
			if(question.equals("")){
				questionInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				questionError.setVisibility(View.VISIBLE);
			}else if(answer.equals("")){
				answerInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				answerError.setVisibility(View.VISIBLE);
			}else{
				// All three values are saved only in this branch, after both checks pass, so a
				// blank field never leaves a partial setup behind.
				ExportUtils.saveStringPreference(this,  "pref_passcode", passcode);
				ExportUtils.saveStringPreference(this,  "pref_question", question);
				ExportUtils.saveStringPreference(this,  "pref_answer", answer);
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme number defaults to 0. It must be applied before setContentView so the inflated
		// views use it. Numbers outside 0 to 24 match no branch and leave the activity's declared
		// theme.
		int generalThemeNumber = ExportUtils.getIntPreference(this, "pref_app_theme_color_number", 0);

		if (generalThemeNumber == 0) {
			setTheme(R.style.AppThemeForAll);
		}
		if (generalThemeNumber == 1) {
			setTheme(R.style.AppThemeForAll1);
		}
		if (generalThemeNumber == 2) {
			setTheme(R.style.AppThemeForAll2);
		}
		if (generalThemeNumber == 3) {
			setTheme(R.style.AppThemeForAll3);
		}
		if (generalThemeNumber == 4) {
			setTheme(R.style.AppThemeForAll4);
		}
		if (generalThemeNumber == 5) {
			setTheme(R.style.AppThemeForAll5);
		}
		if (generalThemeNumber == 6) {
			setTheme(R.style.AppThemeForAll6);
		}
		if (generalThemeNumber == 7) {
			setTheme(R.style.AppThemeForAll7);
		}
		if (generalThemeNumber == 8) {
			setTheme(R.style.AppThemeForAll8);
		}
		if (generalThemeNumber == 9) {
			setTheme(R.style.AppThemeForAll9);
		}
		if (generalThemeNumber == 10) {
			setTheme(R.style.AppThemeForAll10);
		}
		if (generalThemeNumber == 11) {
			setTheme(R.style.AppThemeForAll11);
		}
		if (generalThemeNumber == 12) {
			setTheme(R.style.AppThemeForAll12);
		}
		if (generalThemeNumber == 13) {
			setTheme(R.style.AppThemeForAll13);
		}
		if (generalThemeNumber == 14) {
			setTheme(R.style.AppThemeForAll14);
		}
		if (generalThemeNumber == 15) {
			setTheme(R.style.AppThemeForAll15);
		}
		if (generalThemeNumber == 16) {
			setTheme(R.style.AppThemeForAll16);
		}
		if (generalThemeNumber == 17) {
			setTheme(R.style.AppThemeForAll17);
		}
		if (generalThemeNumber == 18) {
			setTheme(R.style.AppThemeForAll18);
		}
		if (generalThemeNumber == 19) {
			setTheme(R.style.AppThemeForAll19);
		}
		if (generalThemeNumber == 20) {
			setTheme(R.style.AppThemeForAll20);
		}
		if (generalThemeNumber == 21) {
			setTheme(R.style.AppThemeForAll21);
		}
		if (generalThemeNumber == 22) {
			setTheme(R.style.AppThemeForAll22);
		}
		if (generalThemeNumber == 23) {
			setTheme(R.style.AppThemeForAll23);
		}
		if (generalThemeNumber == 24) {
			setTheme(R.style.AppThemeForAll24);
		}

		setContentView(R.layout.activity_security_question);

		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle(getString(R.string.strSecurityQuestion));

		final Bundle extras = getIntent().getExtras();
		if(extras != null){
			passcode = extras.getString("PASSCODE");
		}

		final TextView title = findViewById(R.id.textViewTitle);
		title.setText(getString(R.string.strSetupSecurityQuestion));

		questionInput = findViewById(R.id.editTextQuestion);
		answerInput = 	findViewById(R.id.editTextAnswer);
		submitButton = 	findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);

		questionError = findViewById(R.id.textViewQuestionMustNotBeBlank);
		answerError = 	findViewById(R.id.textViewAnswerMustNotBeBlank);

		// Shows the question error as soon as the field is emptied. It hides the label with
		// INVISIBLE rather than GONE, so the label keeps its space and the layout does not shift.
		questionInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() == 0) {
					questionError.setVisibility(View.VISIBLE);
				}else{
					questionError.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The answer field and its label follow the same rule.
		answerInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (s.length() == 0) {
					answerError.setVisibility(View.VISIBLE);
				}else{
					answerError.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// When no theme colour was saved, the background falls back to colorBackground and the
		// button to colorPrimary.
		int appThemeColorBackground = ExportUtils.getIntPreference(this, "pref_app_theme_color_background", ContextCompat.getColor(this, R.color.colorBackground));
		int defaultThemeColor = ContextCompat.getColor(this, R.color.colorPrimary);
		final int appThemeColor = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE).getInt("pref_app_theme_color", defaultThemeColor);

		LinearLayout layMain = findViewById(R.id.layMain);
		layMain.setBackgroundColor(appThemeColorBackground);
		submitButton.setBackgroundColor(appThemeColor);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item is the up arrow enabled in onCreate. It closes the screen without storing
		// anything.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
