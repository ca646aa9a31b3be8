// Stand-in for the Google Mobile Ads SDK (play-services-ads): what its full-screen ads (interstitial, rewarded, rewarded interstitial) share in this
// stand-in. A load answers on the main thread: loaded, or an invalid-request error for an empty ad
// unit id (or one of blanks). A show answers shown, impression, paid, reward (rewarded formats), dismissed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.Consumer;

/**
 * No ad is fetched or drawn: a show fires shown, impression, paid, reward and dismissed together
 * in one main-thread post, each paid event is a fixed 12500 micros (0.0125 USD), and the reward is
 * always 1 of type "reward" rather than the ad unit's configured one.
 */
public abstract class StubFullScreenAd {
    /** The stand-in's price of one impression: $12.50 a thousand. */
    private static final long MICROS_PER_IMPRESSION = 12500;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    protected StubFullScreenAd(String adUnitId, long latency) {
        this.adUnitId = adUnitId;
        Bundle credentials = new Bundle();
        credentials.putString("pubid", adUnitId);
        responseInfo = new ResponseInfo(new AdapterResponseInfo(AdMobAdapter.class.getName(), "AdMob Network", latency, null, credentials));
    }

    protected static void load(String what, String adUnitId, AdRequest request, Consumer<Long> loaded, Consumer<LoadAdError> failed) {
        System.out.println("[stub] " + what + ".load " + adUnitId + " " + request);
        long start = System.currentTimeMillis();
        MAIN.post(() -> {
            if (TextUtils.isEmpty(adUnitId) || adUnitId.trim().isEmpty()) {
                failed.accept(new LoadAdError(1, "Invalid request: empty ad unit id", "com.google.android.gms.ads"));
            } else {
                loaded.accept(System.currentTimeMillis() - start);
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener) {
        System.out.println("[stub] " + getClass().getSimpleName() + ".show " + adUnitId);
        MAIN.post(() -> {
            FullScreenContentCallback cb = fullScreenContentCallback;
            if (cb != null) {
                cb.onAdShowedFullScreenContent();
                cb.onAdImpression();
            }
            if (onPaidEventListener != null) {
                onPaidEventListener.onPaidEvent(new AdValue(1, "USD", MICROS_PER_IMPRESSION));
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(new RewardItem() {
                    public String getType() {
                        return "reward";
                    }

                    public int getAmount() {
                        return 1;
                    }
                });
            }
            if (cb != null) {
                cb.onAdDismissedFullScreenContent();
            }
        });
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + adUnitId + "]";
    }
}
