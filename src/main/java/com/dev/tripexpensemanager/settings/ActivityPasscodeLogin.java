/*
 * Shows the unlock screen reached at launch when a passcode is stored. onCreate binds a ten-key
 * pad, four progress circles and a menu icon, loads the saved code once into savedPasscode, and
 * may shrink the keypad on low-density screens. Each digit handler appends its label's text to
 * passcode and calls checkPasscode, which opens MainActivity on a match, shakes and clears after a
 * full-length mismatch, and refreshes the circles through updateCircles in every case. BACK
 * removes the last digit, and the menu icon leads to the security-question recovery screen.
 */
package com.dev.tripexpensemanager.settings;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import app.export.DateFormats;
import app.export.ExportUtils;

import com.dev.tripexpensemanager.MainActivity;
import com.dev.tripexpensemanager.R;

public class ActivityPasscodeLogin extends AppCompatActivity implements DateFormats {

    public LinearLayout contentLayout, circleLayout;
    public RelativeLayout layoutOne, layoutTwo, layoutThree, layoutFour, layoutFive,
            laySix, laySeven, layEight, layNine, layZero;
    public TextView digit0Label, digit1Label, digit2Label, digit3Label, digit4Label,
            digit5Label, digit6Label, digit7Label, digit8Label, digit9Label;
    public Button circle1, circle2, circle3, circle4;
    public TextView passcodeDisplay, mTextViewPasscodeToUnlock;
    public ImageView menuIcon;
    /**
     * Holds a copy of pref_passcode taken in onCreate; the typed code is matched against it.
     */
    public String savedPasscode = "";

    /**
     * Holds the digits typed so far; the digit handlers grow it and BACK trims it.
     */
    public String passcode = "";

    /**
     * Example with 4071 saved: typing 4, 0, 7 only refreshes the circles. A fourth digit 1
     * unlocks, while a fourth digit 9 makes the lengths equal without a match, so the circles
     * shake and the keys are disabled until the reset. A code shorter than the saved one triggers
     * neither branch.
     */
    public final void checkPasscode() {
        if (passcode.equals(savedPasscode)) {
            setKeysEnabled(true);
            passcodeDisplay.setVisibility(View.INVISIBLE);
            mTextViewPasscodeToUnlock.setVisibility(View.VISIBLE);
            mTextViewPasscodeToUnlock.setText(getString(R.string.strLoading));
            // Finishing removes the lock screen, so Back from MainActivity does not land on it
            // again.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (passcode.length() == savedPasscode.length()) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            circleLayout.startAnimation(shake);
            setKeysEnabled(false);
            // After 500 ms, posted to this thread's looper, the typed code, its display and the
            // circles are cleared, the label switches to the wrong-passcode message and the keys
            // are re-enabled; any exception is only printed.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        passcode = "";
                        passcodeDisplay.setText("");
                        mTextViewPasscodeToUnlock.setVisibility(View.VISIBLE);
                        mTextViewPasscodeToUnlock.setText(getString(R.string.strWrongPasscodeTryAgain));
                        setKeysEnabled(true);
                        updateCircles();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
        // Runs on every path, so with a four-digit saved code a wrong entry shows four filled
        // circles until the delayed reset empties them.
        updateCircles();
    }

    /**
     * Shows a popup anchored at the menu icon's end; only actionForgotPassword opens
     * ActivitySecurityQuestionForget, which is started on top so this screen stays beneath it. The
     * listener returns true for every item, marking the click as handled.
     */
    public void showForgotMenu(View v) {
        PopupMenu popup = new PopupMenu(this, menuIcon, Gravity.END);
        popup.getMenuInflater().inflate(R.menu.menu_forgot_password, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            final int id = item.getItemId();
            if (id == R.id.actionForgotPassword) {
                Intent forgetIntent = new Intent(ActivityPasscodeLogin.this,
                        ActivitySecurityQuestionForget.class);
                startActivity(forgetIntent);
            }
            return true;
        });
        popup.show();
    }

    /**
     * super.onBackPressed is not called, so Back does not close this screen by default; the press
     * goes only to BackPressHandler.handle.
     */
    @Override
    public void onBackPressed() {
        BackPressHandler.handle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ViewGroup.LayoutParams params = null;
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen bounds, behind the
        // wallpaper image set further down.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Typeface tlight = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");
        Typeface tmedium = Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf");
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        circleLayout = (LinearLayout) findViewById(R.id.layCircleDot);
        passcodeDisplay = (TextView) findViewById(R.id.textView1);
        menuIcon = (ImageView) findViewById(R.id.textViewMenu);
        // Read only once, so a passcode changed while this screen lives is not picked up until it
        // is created again.
        savedPasscode = ExportUtils.getStringPreference(this, "pref_passcode", "");
        menuIcon.setOnClickListener(this::showForgotMenu);
        circle1 = (Button) findViewById(R.id.buttonCircle1);
        circle2 = (Button) findViewById(R.id.buttonCircle2);
        circle3 = (Button) findViewById(R.id.buttonCircle3);
        circle4 = (Button) findViewById(R.id.buttonCircle4);
        //Labels Of Buttons
        digit1Label = (TextView) findViewById(R.id.Button01);
        digit2Label = (TextView) findViewById(R.id.Button02);
        digit3Label = (TextView) findViewById(R.id.Button03);
        digit4Label = (TextView) findViewById(R.id.Button04);
        digit5Label = (TextView) findViewById(R.id.Button05);
        digit6Label = (TextView) findViewById(R.id.Button06);
        digit7Label = (TextView) findViewById(R.id.Button07);
        digit8Label = (TextView) findViewById(R.id.Button08);
        digit9Label = (TextView) findViewById(R.id.Button09);
        digit0Label = (TextView) findViewById(R.id.Button10);
        //Layouts for pressing And Releasing Buttons.
        layoutOne = (RelativeLayout) findViewById(R.id.layOne);
        layoutTwo = (RelativeLayout) findViewById(R.id.layTwo);
        layoutThree = (RelativeLayout) findViewById(R.id.layThree);
        layoutFour = (RelativeLayout) findViewById(R.id.layFour);
        layoutFive = (RelativeLayout) findViewById(R.id.layFive);
        laySix = (RelativeLayout) findViewById(R.id.laySix);
        laySeven = (RelativeLayout) findViewById(R.id.laySeven);
        layEight = (RelativeLayout) findViewById(R.id.layEight);
        layNine = (RelativeLayout) findViewById(R.id.layNine);
        layZero = (RelativeLayout) findViewById(R.id.layZero);
        //Setting typeface of the digit labels.
        digit1Label.setTypeface(tlight);
        digit2Label.setTypeface(tlight);
        digit3Label.setTypeface(tlight);
        digit4Label.setTypeface(tlight);
        digit5Label.setTypeface(tlight);
        digit6Label.setTypeface(tlight);
        digit7Label.setTypeface(tlight);
        digit8Label.setTypeface(tlight);
        digit9Label.setTypeface(tlight);
        digit0Label.setTypeface(tlight);
        mTextViewPasscodeToUnlock = (TextView) findViewById(R.id.textViewPasscodeToUnlock);
        mTextViewPasscodeToUnlock.setTypeface(tmedium);
        // The device wallpaper becomes the backdrop; if fetching it throws, the trace is printed
        // and the image view stays visible with whatever the layout gave it.
        try {
            ImageView background = (ImageView) findViewById(R.id.imageViewBackground);
            background.setVisibility(View.VISIBLE);
            background.setImageDrawable(WallpaperManager.getInstance(this).getDrawable());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On screens of 240 dpi or less, the keypad container is fixed at 245 by 290 dp, converted
        // with the display density: at 1.5 that is (int)367.5 = 367 by 435 pixels. Denser screens
        // keep the layout's own size.
        float sf = 0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        sf = metrics.density;
        DisplayMetrics metrics1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics1);
        int den = metrics1.densityDpi;
        if (den <= 240) {
            params = contentLayout.getLayoutParams();
            params.width = (int) (245 * sf);
            params.height = (int) (290 * sf);
            contentLayout.setLayoutParams(params);
        }
    }

    /**
     * Drops the last digit; with nothing typed it changes nothing but still refreshes the circles.
     * Unlike the digit handlers, it does not call checkPasscode.
     */
    public void BACK(View v) {
        if (passcode.length() > 0) {
            passcode = passcode.substring(0, passcode.length() - 1);
            passcodeDisplay.setText(passcode);
        }
        updateCircles();
    }

    /**
     * Appends the text of its own label, so the digit entered follows what the label shows; the
     * other digit handlers below repeat this pattern, each with its own label.
     */
    public void BEIGHT(View v) {
        String d8 = digit8Label.getText().toString();
        passcode = passcode + d8;
        passcodeDisplay.setText(passcode);
        checkPasscode();
    }

    public void BFIVE(View v) {
        String d5 = digit5Label.getText().toString();
        passcode = passcode + d5;
        passcodeDisplay.setText(passcode);
        checkPasscode();
    }

    public void BFOUR(View v) {
        String d4 = digit4Label.getText().toString();
        passcode = passcode + d4;
        passcodeDisplay.setText(passcode);
        checkPasscode();
    }

    public void BNINE(View v) {
        String d9 = digit9Label.getText().toString();
        passcode = passcode + d9;
        passcodeDisplay.setText(passcode);
        checkPasscode();
    }

    public void BONE(View v) {
        String d1 = digit1Label.getText().toString();
        passcode = passcode + d1;
        passcodeDisplay.setText(passcode);
        checkPasscode();
    }

    public void BSEVEN(View v) {
        String d7 = digit7Label.getText().toString();
        passcode = passcode + d7;
        passcodeDisplay.setText(passcode);
        checkPasscode();
    }

    public void BSIX(View v) {
        String d6 = digit6Label.getText().toString();
        passcode = passcode + d6;
        passcodeDisplay.setText(passcode);
        checkPasscode();
    }

    public void BTHREE(View v) {
        String d3 = digit3Label.getText().toString();
        passcode = passcode + d3;
        passcodeDisplay.setText(passcode);
        checkPasscode();
    }

    public void BTWO(View v) {
        String d2 = digit2Label.getText().toString();
        passcode = passcode + d2;
        passcodeDisplay.setText(passcode);
        checkPasscode();
    }

    /**
     * digit0Label is bound to the Button10 view in onCreate.
     */
    public void BZERO(View v) {
        String d0 = digit0Label.getText().toString();
        passcode = passcode + d0;
        passcodeDisplay.setText(passcode);
        checkPasscode();
    }

    /**
     * Switches clickability of all ten keypad cells on or off; the failure path in checkPasscode
     * turns it off during the shake, and the delayed reset turns it back on.
     */
    public final void setKeysEnabled(boolean flag) {
        layoutOne.setClickable(flag);
        layoutTwo.setClickable(flag);
        layoutThree.setClickable(flag);
        layoutFour.setClickable(flag);
        layoutFive.setClickable(flag);
        laySix.setClickable(flag);
        laySeven.setClickable(flag);
        layEight.setClickable(flag);
        layNine.setClickable(flag);
        layZero.setClickable(flag);
        layoutOne.setClickable(flag);
    }

    /**
     * Clears all four circles, then enables the first n for n typed digits from 1 to 4; for
     * example, two digits enable circle1 and circle2. Zero digits or more than four leave them all
     * disabled.
     */
    public final void updateCircles() {
        circle1.setEnabled(false);
        circle2.setEnabled(false);
        circle3.setEnabled(false);
        circle4.setEnabled(false);
        if (passcode.length() == 1) {
            circle1.setEnabled(true);
        } else if (passcode.length() == 2) {
            circle1.setEnabled(true);
            circle2.setEnabled(true);
        } else if (passcode.length() == 3) {
            circle1.setEnabled(true);
            circle2.setEnabled(true);
            circle3.setEnabled(true);
        } else if (passcode.length() == 4) {
            circle1.setEnabled(true);
            circle2.setEnabled(true);
            circle3.setEnabled(true);
            circle4.setEnabled(true);
        } else {
            return;
        }

    }
}
