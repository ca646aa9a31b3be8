// Stand-in for the Google Mobile Ads SDK (play-services-ads): a loaded RewardedInterstitialAd.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StubFullScreenAd;

public class RewardedInterstitialAd extends StubFullScreenAd {
    private RewardedInterstitialAd(String adUnitId, long latency) {
        super(adUnitId, latency);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        load("RewardedInterstitialAd", adUnitId, request, latency -> callback.onAdLoaded(new RewardedInterstitialAd(adUnitId, latency)), callback::onAdFailedToLoad);
    }

    /**
     * Always a fresh empty Bundle in this stub, whereas the SDK returns the loaded ad's metadata.
     */
    public Bundle getAdMetadata() {
        return new Bundle();
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(activity, listener);
    }
}
