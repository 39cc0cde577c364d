package app;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dev.tripexpensemanager.MainActivity;

import java.util.List;

/**
 * Hands the store's SKU details on to the main screen, which launches the purchase flow.
 */
public class SkuDetailsResultListener implements SkuDetailsResponseListener {
    public MainActivity activity;

    public SkuDetailsResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        activity.onSkuDetailsResponse(billingResult, skuDetailsList);
    }
}
