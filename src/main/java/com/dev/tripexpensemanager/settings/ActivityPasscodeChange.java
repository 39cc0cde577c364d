/*
 * Lets the user replace the stored launch passcode. onCreate picks one of 25 styles from the saved
 * theme number before inflating the passcode layout, relabels it for changing, and tints the
 * background and submit button from stored colours. A TextWatcher on the confirm box flags a
 * mismatch as soon as that box holds four characters. onClick validates both boxes and, when they
 * agree, writes pref_passcode and closes the screen.
 */
package com.dev.tripexpensemanager.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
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

public class ActivityPasscodeChange extends AppCompatActivity implements DateFormats,
    View.OnClickListener {
    /**
     * Views bound in onCreate and read by the watcher and by onClick; mismatchError also serves as
     * the label for the length error.
     */
    public EditText passcodeInput, confirmInput;
    public TextView mismatchError;
    public Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView so the inflated views pick it up; numbers
        // 0 to 24 select a style, and any other value keeps the activity's default theme.
        int color = ExportUtils.getIntPreference(this, "pref_app_theme_color_number", 0);
        if (color == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (color == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (color == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (color == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (color == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (color == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (color == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (color == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (color == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (color == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (color == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (color == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (color == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (color == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (color == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (color == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (color == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (color == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (color == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (color == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (color == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (color == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (color == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (color == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
        if (color == 24) {
            setTheme(R.style.AppThemeForAll24);
        }
        // This is the same layout the setup screen inflates; only the title text set below tells
        // the two apart.
        setContentView(R.layout.activity_passcode_setup);
        // The Up arrow is shown only when an action bar exists, and its press is handled in
        // onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.strPasscode));

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(getString(R.string.strChangePasscode));
        TextView textViewInfo = (TextView) findViewById(R.id.textViewInformation);
        textViewInfo.setText(getString(R.string.strThisPasscodeIsRequiredToLaunchApp) + " "
            + getString(R.string.app_name));
        mismatchError = (TextView) findViewById(R.id.textViewPasscodeNotMatch);
        passcodeInput = (EditText) findViewById(R.id.editTextPasscode);
        confirmInput = (EditText) findViewById(R.id.editTextConfirmPasscode);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
        // Runs a live check on each keystroke in the confirm box. The text is first reset to the
        // mismatch message because onClick may have left the length message showing. Only at
        // exactly four characters is it compared with the first box: passcode 1234 with confirm
        // 1243 shows the error, and 1234 hides it. Any other length hides it.
        confirmInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mismatchError.setText(getString(R.string.strPasscodeNotMatch));
                if (s.length() == 4) {
                    if (!passcodeInput.getText().toString().equals(s.toString())) {
                        mismatchError.setVisibility(View.VISIBLE);
                    } else {
                        mismatchError.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mismatchError.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // The background colour comes through ExportUtils, defaulting to colorBackground, while
        // the button colour is read straight from the sharedpreferences file, defaulting to
        // colorPrimary.
        int bgColor = ExportUtils.getIntPreference(this, "pref_app_theme_color_background",
            ContextCompat.getColor(this, R.color.colorBackground));
        int defaultThemeColorID = ContextCompat.getColor(this, R.color.colorPrimary);
        SharedPreferences sp = getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
        final int appThemeColorID = sp.getInt("pref_app_theme_color", defaultThemeColorID);
        LinearLayout layoutChangePasscode = (LinearLayout) findViewById(R.id.layMain);
        layoutChangePasscode.setBackgroundColor(bgColor);
        submitButton.setBackgroundColor(appThemeColorID);

    }

    /**
     * Plays the shake animation on one input to point at the field that failed validation.
     */
    public final void shakeView(EditText view) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        view.startAnimation(shake);
    }

    /**
     * Checks run in order: empty passcode, empty confirmation, passcode shorter than four, then
     * equality. For example, 12 in both boxes passes the empty checks but stops at the length
     * rule, with no shake. Only on a match is anything stored.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSubmit) {
            String passcode = passcodeInput.getText().toString();
            String confirmPasscode = confirmInput.getText().toString();
            if (passcode.equals("")) {
                shakeView(passcodeInput);
                mismatchError.setText(getString(R.string.strPasscodeMustBe4CharactersLong));
                mismatchError.setVisibility(View.VISIBLE);
            } else if (confirmPasscode.equals("")) {
                shakeView(confirmInput);
                mismatchError.setText(getString(R.string.strPasscodeMustBe4CharactersLong));
                mismatchError.setVisibility(View.VISIBLE);
            } else {
                if (passcode.length() < 4) {
                    mismatchError.setText(getString(R.string.strPasscodeMustBe4CharactersLong));
                    mismatchError.setVisibility(View.VISIBLE);
                } else if (passcode.equals(confirmPasscode)) {
                    // The login screen reads this same key through the same helper when it starts;
                    // finish then returns to the previous screen.
                    ExportUtils.saveStringPreference(this, "pref_passcode", passcode);
                    finish();
                } else {
                    shakeView(confirmInput);
                    mismatchError.setText(getString(R.string.strPasscodeNotMatch));
                    mismatchError.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The Up arrow closes the screen without saving anything; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuItem_id = item.getItemId();
        if (menuItem_id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
