// Stand-in for the Google Mobile Ads SDK (play-services-ads): a loaded RewardedAd.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StubFullScreenAd;

public class RewardedAd extends StubFullScreenAd {
    private RewardedAd(String adUnitId, long latency) {
        super(adUnitId, latency);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load("RewardedAd", adUnitId, request, latency -> callback.onAdLoaded(new RewardedAd(adUnitId, latency)), callback::onAdFailedToLoad);
    }

    /**
     * Always a fresh empty Bundle here; the SDK returns the loaded ad's metadata.
     */
    public Bundle getAdMetadata() {
        return new Bundle();
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(activity, listener);
    }
}
