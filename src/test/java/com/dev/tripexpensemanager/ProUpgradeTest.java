/*
 * Drives the pro upgrade. Tapping the upgrade panel and its dialog button leaves the purchased
 * preference empty and the panel visible. Only a purchase passed to
 * MainActivity.onPurchasesUpdated with an OK result sets the preference to "true" and hides the
 * panel.
 */
package com.dev.tripexpensemanager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.export.ExportUtils;

@RunWith(RobolectricTestRunner.class)
public class ProUpgradeTest {

    @Test
    public void upgradeStaysUnpaidUntilAPurchaseCompletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = (MainActivity) AppStart.launch();
        // Online and unpaid, the banner is asked for an ad; none comes, so it hides.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        main.findViewById(R.id.layUpgradeToPro).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonUpgrade).performClick();
        // Settles pending work, so any change the upgrade button could make has landed before the
        // checks that nothing was bought.
        AppStart.settle();
        assertEquals("", ExportUtils.getStringPreference(app, "pref_pro_app_purchased", ""));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layUpgradeToPro).getVisibility());

        // The purchase is built from JSON alone, with an empty signature; its productId names the
        // upgrade product that onPurchasesUpdated is given.
        Purchase bought = new Purchase("{\"productId\":\"trip_expense_manager_pro_upgrade\",\"purchaseToken\":\"t1\",\"acknowledged\":false}", "");
        main.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(bought));
        assertEquals("true", ExportUtils.getStringPreference(app, "pref_pro_app_purchased", ""));
        assertEquals(View.GONE, main.findViewById(R.id.layUpgradeToPro).getVisibility());
    }
}
