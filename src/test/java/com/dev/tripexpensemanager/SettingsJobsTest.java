/*
 * Exercises the settings screens end to end: setting, typing, changing and disabling a passcode
 * with its security question, the daily reminder alarm, and the theme colour. Each step reaches a
 * screen by clicking its entry and starting the captured intent with AppStart.start. The outcome
 * is then read from ExportUtils preferences, the shadowed AlarmManager or the next started
 * activity. The passcode preferences written in one step decide what the next launch opens, so the
 * order of launches inside a test matters.
 */
package com.dev.tripexpensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dev.tripexpensemanager.settings.ActivityPasscodeLogin;
import com.dev.tripexpensemanager.settings.ActivityPasscodeSetup;
import com.dev.tripexpensemanager.settings.ActivitySecurityQuestionForget;
import com.dev.tripexpensemanager.settings.ActivitySecurityQuestionSetup;
import com.dev.tripexpensemanager.settings.SettingsActivity;

import com.dev.tripexpensemanager.utils.AlertReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import app.export.ExportUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Launches the app, taps the settings entry on the main screen and starts the intent that tap
     * queued, returning the settings activity.
     */
    private Activity openSettings() throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.laySettings).performClick();
        return AppStart.start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Taps each keypad view in the order given, as a user typing on the lock screen.
     */
    private static void keys(Activity lock, int... ids) {
        for (int id : ids) lock.findViewById(id).performClick();
    }

    @Test
    public void passcodeSetUpInSettingsLocksTheStartUntilItIsTyped() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.layPasscodeSetup).performClick();
        Activity setup = AppStart.start(shadowOf(settings).getNextStartedActivity());
        assertEquals(ActivityPasscodeSetup.class, setup.getClass());
        ((EditText) setup.findViewById(R.id.editTextPasscode)).setText("1234");
        ((EditText) setup.findViewById(R.id.editTextConfirmPasscode)).setText("1234");
        setup.findViewById(R.id.btnSubmit).performClick();
        Activity question = AppStart.start(shadowOf(setup).getNextStartedActivity());
        assertEquals(ActivitySecurityQuestionSetup.class, question.getClass());
        ((EditText) question.findViewById(R.id.editTextQuestion)).setText("First pet?");
        ((EditText) question.findViewById(R.id.editTextAnswer)).setText("Rex");
        // The passcode preference is read only after the question step, which ends the setup
        // chain.
        question.findViewById(R.id.btnSubmit).performClick();
        assertEquals("1234", ExportUtils.getStringPreference(app, "pref_passcode", ""));

        // Drops the intents the setup screens queued, so the next launch is judged on its own.
        shadowOf(app).clearNextStartedActivities();
        Activity lock = AppStart.launch();
        assertEquals(ActivityPasscodeLogin.class, lock.getClass());
        // 9999 does not match 1234. Waiting 600 ms lets any delayed handling of the fourth digit
        // run, yet no screen starts and the prompt shows the wrong-passcode text.
        keys(lock, R.id.layNine, R.id.layNine, R.id.layNine, R.id.layNine);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertEquals(app.getString(R.string.strWrongPasscodeTryAgain),
                ((TextView) lock.findViewById(R.id.textViewPasscodeToUnlock)).getText().toString());

        // After 1, 2 and back, one digit remains, so only the first indicator circle is enabled.
        // The keys 2, 3 and 4 then complete 1234, and MainActivity is started.
        keys(lock, R.id.layOne, R.id.layTwo, R.id.layBack);
        assertTrue(lock.findViewById(R.id.buttonCircle1).isEnabled());
        assertFalse(lock.findViewById(R.id.buttonCircle2).isEnabled());
        keys(lock, R.id.layTwo, R.id.layThree, R.id.layFour);
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void reminderIsSetForTheNextEightPmAndCancelledWhenTurnedOff() throws Exception {
        Activity settings = openSettings();
        // The shadow records the alarms set on the app's AlarmManager, so scheduling and
        // cancelling can be read back.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The first tap of the toggle leaves no alarm; the second schedules one for the next 8 PM.
        settings.findViewById(R.id.layNotificationOnOff).performClick();
        assertNull(alarms.getNextScheduledAlarm());
        settings.findViewById(R.id.layNotificationOnOff).performClick();
        assertNextEightPm(alarms.getNextScheduledAlarm().getTriggerAtMs());

        // Firing the receiver by hand must schedule the following 8 PM again, which is how the
        // reminder repeats.
        new AlertReceiver().onReceive(app, new Intent(app, AlertReceiver.class));
        assertNextEightPm(alarms.getNextScheduledAlarm().getTriggerAtMs());

        // A third tap turns the reminder off and removes the alarm.
        settings.findViewById(R.id.layNotificationOnOff).performClick();
        assertNull(alarms.getNextScheduledAlarm());
    }

    /**
     * Passes when the trigger falls at 20:00 in the default time zone and lies after now, but no
     * more than 24 h (86,400,000 ms) ahead. That makes it the next 8 PM, not a past one or a later
     * one.
     */
    private static void assertNextEightPm(long trigger) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(trigger);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long ahead = trigger - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 24 * 60 * 60 * 1000L);
    }

    @Test
    public void pickedThemeColourIsSavedAndUsedByTheScreens() throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.laySettings).performClick();
        // Built through a controller instead of AppStart.start, so the test can fetch the activity
        // again after it is recreated.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Activity settings = controller.get();
        settings.findViewById(R.id.layAppTheme).performClick();
        Dialog colors = ShadowDialog.getLatestDialog();
        GridView grid = colors.findViewById(R.id.gridViewAppColor);
        // Clicking grid position 3 stores 3 as the colour number and the resolved colorPrimary3
        // value as the colour.
        grid.performItemClick(null, 3, 0);
        assertEquals(3, ExportUtils.getIntPreference(app, "pref_app_theme_color_number", 0));
        assertEquals(app.getColor(R.color.colorPrimary3), ExportUtils.getIntPreference(app, "pref_app_theme_color", 0));
        // The pick recreates Settings, which saves its state first; the new screen shows the colour.
        AppStart.settle();
        assertNotSame(settings, controller.get());
        assertEquals(app.getColor(R.color.colorPrimary3), ((TextView) controller.get().findViewById(R.id.textViewCustomizeTag)).getCurrentTextColor());
    }

    /**
     * Types the answer, submits it and returns the message text of the dialog that follows.
     */
    private static String answer(Activity forget, String text) {
        ((EditText) forget.findViewById(R.id.editTextAnswer)).setText(text);
        forget.findViewById(R.id.btnSubmit).performClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void forgottenPasscodeIsShownForTheRightAnswerAndSettingsChangeAndDisableIt() throws Exception {
        // The preferences are seeded directly, so the forget screen has a passcode, a question and
        // an answer to check against.
        ExportUtils.saveStringPreference(app, "pref_passcode", "1234");
        ExportUtils.saveStringPreference(app, "pref_question", "First pet?");
        ExportUtils.saveStringPreference(app, "pref_answer", "Rex");
        Activity forget = AppStart.start(new Intent(app, ActivitySecurityQuestionForget.class));
        // "Max" is refused. "rex" matches the saved "Rex" despite the case difference and reveals
        // 1234.
        assertEquals(app.getString(R.string.strAnswerNotMatchPleaseTryAgain), answer(forget, "Max"));
        assertEquals("1234", answer(forget, "rex"));

        Activity settings = AppStart.start(new Intent(app, SettingsActivity.class));
        settings.findViewById(R.id.layPasscodeChange).performClick();
        Activity change = AppStart.start(shadowOf(settings).getNextStartedActivity());
        ((EditText) change.findViewById(R.id.editTextPasscode)).setText("5678");
        ((EditText) change.findViewById(R.id.editTextConfirmPasscode)).setText("5678");
        change.findViewById(R.id.btnSubmit).performClick();
        assertEquals("5678", ExportUtils.getStringPreference(app, "pref_passcode", ""));
        settings.findViewById(R.id.laySecurityQuestionChange).performClick();
        Activity question = AppStart.start(shadowOf(settings).getNextStartedActivity());
        ((EditText) question.findViewById(R.id.editTextQuestion)).setText("City?");
        ((EditText) question.findViewById(R.id.editTextAnswer)).setText("Oslo");
        question.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Oslo", ExportUtils.getStringPreference(app, "pref_answer", ""));

        // Confirming the disable removes the lock. After idling, the next launch opens
        // MainActivity directly instead of the login screen.
        settings.findViewById(R.id.layPasscodeDisable).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearNextStartedActivities();
        assertEquals(MainActivity.class, AppStart.launch().getClass());
    }
}
