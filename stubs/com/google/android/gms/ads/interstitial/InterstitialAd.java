// Stand-in for the Google Mobile Ads SDK (play-services-ads): a loaded InterstitialAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StubFullScreenAd;

/**
 * This stub keeps no state of its own beyond what StubFullScreenAd holds.
 */
public class InterstitialAd extends StubFullScreenAd {
    private InterstitialAd(String adUnitId, long latency) {
        super(adUnitId, latency);
    }

    /**
     * This stub ignores the Context, which the SDK needs for loading.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load("InterstitialAd", adUnitId, request, latency -> callback.onAdLoaded(new InterstitialAd(adUnitId, latency)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}
