// Stand-in for the AppLovin MAX SDK (third party, not served here): what its rewarded and
// interstitial ads share. A load is ready unless the ad unit id is empty; a show plays the ad once,
// answering displayed, revenue paid, (rewarded,) hidden on the main thread.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

/**
 * Unlike the MAX SDK, nothing is fetched or drawn: any non-empty ad unit id loads after one
 * main-thread post, and a show fires displayed, revenue paid, reward and hidden together without
 * any screen.
 */
abstract class MaxFullscreenAd implements MaxAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final double ecpm;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    MaxFullscreenAd(String adUnitId, double ecpm) {
        this.adUnitId = adUnitId;
        this.ecpm = ecpm;
    }

    void listen(MaxAdListener l) {
        listener = l;
    }

    public void setRevenueListener(MaxAdRevenueListener l) {
        System.out.println("[stub] " + name() + ".setRevenueListener");
        revenueListener = l;
    }

    public void loadAd() {
        System.out.println("[stub] " + name() + ".loadAd " + adUnitId);
        main.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new Error(-1, "no ad unit id", "ad unit id is empty"));
            } else {
                ready = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isReady() {
        System.out.println("[stub] " + name() + ".isReady " + ready);
        return ready;
    }

    public void showAd() {
        System.out.println("[stub] " + name() + ".showAd " + adUnitId);
        final boolean shown = ready;
        ready = false;
        main.post(() -> {
            if (!shown) {
                listener.onAdDisplayFailed(this, new Error(-2, "ad not ready", null));
                return;
            }
            listener.onAdDisplayed(this);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(this);
            }
            rewardUser();
            listener.onAdHidden(this);
        });
    }

    /** Called between displayed and hidden; a rewarded ad rewards here. */
    void rewardUser() {
    }

    abstract String name();

    @Override
    public double getRevenue() {
        // A fixed figure of eCPM over 1000, e.g. 12.0 / 1000 = 0.012 for the rewarded stub, rather
        // than revenue reported by a network.
        return ecpm / 1000;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getPlacement() {
        return null;
    }

    @Override
    public String getNetworkPlacement() {
        return adUnitId;
    }

    @Override
    public String toString() {
        return name() + "{" + adUnitId + "}";
    }

    static final class Error implements MaxError {
        private final int code;
        private final String message;
        private final String loadFailureInfo;

        Error(int code, String message, String loadFailureInfo) {
            this.code = code;
            this.message = message;
            this.loadFailureInfo = loadFailureInfo;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String getAdLoadFailureInfo() {
            return loadFailureInfo;
        }
    }
}
