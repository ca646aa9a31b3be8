// Stand-in for the Google Mobile Ads SDK (play-services-ads): its mediation layer, which creates the
// adapters that the AdMob console names by class name, starts them, loads and shows through them,
// and hears what they report (one printed line each).
package com.google.android.gms.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;

/**
 * Unlike the SDK, where the app decides when to call show, each load here shows the ad on the main
 * thread as soon as the adapter reports success, and every callback an adapter makes only prints a
 * line.
 */
public class StubMediation {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Starts an adapter with one rewarded configuration holding the server parameters (a JSON object). */
    public static void initialize(String className, Context context, String serverParameters) {
        Adapter adapter = create(className);
        System.out.println("[stub] StubMediation.initialize " + className + " " + adapter.getVersionInfo()
                + " sdk " + adapter.getSDKVersionInfo());
        adapter.initialize(context, new InitializationCompleteCallback() {
            public void onInitializationSucceeded() {
                System.out.println("[stub] InitializationCompleteCallback.onInitializationSucceeded");
            }

            public void onInitializationFailed(String error) {
                System.out.println("[stub] InitializationCompleteCallback.onInitializationFailed " + error);
            }
        }, Collections.singletonList(new MediationConfiguration(AdFormat.REWARDED, bundle(serverParameters))));
    }

    /** Loads a rewarded ad through the adapter, and shows it once loaded. */
    public static void loadAndShowRewarded(String className, Activity activity, String serverParameters) {
        // The mediation extras are always an empty Bundle here, while the SDK fills them from the
        // app's ad request.
        StubMediation.<Adapter>create(className).loadRewardedAd(new MediationRewardedAdConfiguration(activity, bundle(serverParameters), new Bundle()),
                new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                    public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                        System.out.println("[stub] MediationAdLoadCallback.onSuccess");
                        MAIN.post(() -> ad.showAd(activity));
                        return new MediationRewardedAdCallback() {
                            public void onAdOpened() {
                                System.out.println("[stub] MediationRewardedAdCallback.onAdOpened");
                            }

                            public void onAdClosed() {
                                System.out.println("[stub] MediationRewardedAdCallback.onAdClosed");
                            }

                            public void onAdFailedToShow(AdError error) {
                                System.out.println("[stub] MediationRewardedAdCallback.onAdFailedToShow " + error);
                            }

                            public void reportAdImpression() {
                                System.out.println("[stub] MediationRewardedAdCallback.reportAdImpression");
                            }

                            public void onUserEarnedReward(RewardItem item) {
                                System.out.println("[stub] MediationRewardedAdCallback.onUserEarnedReward "
                                        + item.getType() + " " + item.getAmount());
                            }
                        };
                    }

                    public void onFailure(AdError error) {
                        System.out.println("[stub] MediationAdLoadCallback.onFailure " + error);
                    }
                });
    }

    /** Requests a custom-event interstitial, shows it once loaded, and destroys it once closed. */
    public static void loadAndShowInterstitial(String className, Context context, String serverParameter) {
        CustomEventInterstitial event = create(className);
        event.requestInterstitialAd(context, new CustomEventInterstitialListener() {
            public void onAdLoaded() {
                System.out.println("[stub] CustomEventInterstitialListener.onAdLoaded");
                MAIN.post(event::showInterstitial);
            }

            public void onAdFailedToLoad(int errorCode) {
                System.out.println("[stub] CustomEventInterstitialListener.onAdFailedToLoad " + errorCode);
            }

            public void onAdOpened() {
                System.out.println("[stub] CustomEventInterstitialListener.onAdOpened");
            }

            public void onAdClosed() {
                System.out.println("[stub] CustomEventInterstitialListener.onAdClosed");
                event.onDestroy();
            }
        }, serverParameter, null, new Bundle());
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no adapter " + className, e);
        }
    }

    private static Bundle bundle(String json) {
        Bundle b = new Bundle();
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                b.putString(key, o.getString(key));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("server parameters must be a JSON object: " + json, e);
        }
        return b;
    }
}
