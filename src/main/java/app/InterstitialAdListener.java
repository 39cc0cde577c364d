package app;

import android.app.Activity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Shows a screen's interstitial ad as soon as it has loaded.
 */
public class InterstitialAdListener extends InterstitialAdLoadCallback {
    public Activity activity;

    public InterstitialAdListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        ad.show(activity);
    }
}
