/*
 * Covers two main-screen behaviours. The rate-app dialog appears on every second start until its
 * neutral button sets the rate preference to "NEVER". The drawer's email and share entries are
 * checked through the intents they start.
 */
package com.dev.tripexpensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.export.ExportUtils;

@RunWith(RobolectricTestRunner.class)
public class RatePromptAndDrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resets the dialog record first, so getLatestDialog returns null when this start shows no
     * dialog instead of one left over from an earlier start.
     */
    private AlertDialog promptOnLaunch() throws Exception {
        ShadowDialog.reset();
        AppStart.launch();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateAppIsAskedOnEverySecondStartUntilNever() throws Exception {
        // Start counts: start 1 shows nothing and start 2 shows the prompt. The negative button
        // only postpones it, so start 3 is quiet and start 4 asks again.
        assertNull(promptOnLaunch());
        AlertDialog prompt = promptOnLaunch();
        assertEquals(app.getString(R.string.strDialogRateAppTitle), ((android.widget.TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(promptOnLaunch());
        promptOnLaunch().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling lets work posted by the neutral click finish before the preference is read. After
        // that, no start shows the prompt.
        ShadowLooper.idleMainLooper();
        assertEquals("NEVER", ExportUtils.getStringPreference(app, "pref_rate_app", ""));
        assertNull(promptOnLaunch());
        assertNull(promptOnLaunch());
    }

    @Test
    public void drawerMailsSupportAndSharesTheStoreLink() throws Exception {
        Activity main = AppStart.launch();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        main.findViewById(R.id.layEmailUs).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(app.getString(R.string.strSupportEmailID), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        main.findViewById(R.id.layShareApp).performClick();
        // The started intent carries the SEND intent in EXTRA_INTENT, as a chooser intent does, so
        // that inner intent is the one checked.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }
}
