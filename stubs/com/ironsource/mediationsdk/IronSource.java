// Stand-in for the ironSource (LevelPlay) SDK (third party, not served here). init loads a rewarded
// video, whose availability is then reported; a show plays it and loads the next. An interstitial
// loads on request once the SDK is initialised. Listeners are answered on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

/**
 * Consent, metadata, debug and user-ID setters, onPause and onResume only print here, while the
 * real SDK acts on them.
 */
public class IronSource {
    private static LevelPlayRewardedVideoListener rewardedListener;
    private static LevelPlayInterstitialListener interstitialListener;
    private static String appKey;
    private static boolean rewardedAvailable;
    private static boolean interstitialReady;

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static void setConsent(boolean consent) {
        System.out.println("[stub] IronSource.setConsent " + consent);
    }

    public static void setMetaData(String key, String value) {
        System.out.println("[stub] IronSource.setMetaData " + key + " " + value);
    }

    public static void setAdaptersDebug(boolean debug) {
        System.out.println("[stub] IronSource.setAdaptersDebug " + debug);
    }

    public static void setUserId(String userId) {
        System.out.println("[stub] IronSource.setUserId " + userId);
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        System.out.println("[stub] IronSource.setLevelPlayRewardedVideoListener");
        rewardedListener = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        System.out.println("[stub] IronSource.setLevelPlayInterstitialListener");
        interstitialListener = listener;
    }

    /**
     * Initialisation here needs no network and cannot fail, unlike the SDK, which contacts its
     * servers; the video becomes available on the next main-thread turn.
     */
    public static void init(Activity activity, String key) {
        System.out.println("[stub] IronSource.init " + key);
        appKey = key;
        loadRewardedVideo();
    }

    private static void loadRewardedVideo() {
        main().post(() -> {
            rewardedAvailable = true;
            if (rewardedListener != null) {
                rewardedListener.onAdAvailable(new AdInfo("rewarded_video", appKey));
            }
        });
    }

    public static void onPause(Activity activity) {
        System.out.println("[stub] IronSource.onPause");
    }

    public static void onResume(Activity activity) {
        System.out.println("[stub] IronSource.onResume");
    }

    public static boolean isRewardedVideoAvailable() {
        System.out.println("[stub] IronSource.isRewardedVideoAvailable " + rewardedAvailable);
        return rewardedAvailable;
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        System.out.println("[stub] IronSource.getRewardedVideoPlacementInfo " + placementName);
        // Any non-empty name yields a Placement, where the SDK returns null for names it has not
        // configured.
        return TextUtils.isEmpty(placementName) ? null : new Placement(placementName);
    }

    public static void showRewardedVideo(final String placementName) {
        System.out.println("[stub] IronSource.showRewardedVideo " + placementName);
        final boolean available = rewardedAvailable;
        rewardedAvailable = false;
        main().post(() -> {
            LevelPlayRewardedVideoListener l = rewardedListener;
            AdInfo info = new AdInfo("rewarded_video", appKey);
            if (!available) {
                l.onAdShowFailed(new IronSourceError(509, "no ads to show"), info);
                return;
            }
            // All show callbacks fire back to back in one posted task, whereas the SDK spreads
            // them over the ad's playback.
            l.onAdUnavailable();
            l.onAdOpened(info);
            l.onAdRewarded(new Placement(placementName), info);
            l.onAdClosed(info);
            loadRewardedVideo();
        });
    }

    public static void loadInterstitial() {
        System.out.println("[stub] IronSource.loadInterstitial");
        main().post(() -> {
            if (appKey == null) {
                interstitialListener.onAdLoadFailed(new IronSourceError(510, "init not called"));
            } else {
                interstitialReady = true;
                interstitialListener.onAdReady(new AdInfo("interstitial", appKey));
            }
        });
    }

    public static void showInterstitial(String placementName) {
        System.out.println("[stub] IronSource.showInterstitial " + placementName);
        final boolean ready = interstitialReady;
        interstitialReady = false;
        main().post(() -> {
            LevelPlayInterstitialListener l = interstitialListener;
            AdInfo info = new AdInfo("interstitial", appKey);
            if (!ready) {
                l.onAdShowFailed(new IronSourceError(509, "no ads to show"), info);
                return;
            }
            l.onAdOpened(info);
            l.onAdShowSucceeded(info);
            l.onAdClosed(info);
        });
    }
}
