/*
 * Bridges a mediation custom-event interstitial request to the Google Mobile Ads InterstitialAd
 * API. requestInterstitialAd builds a request with the shared settings from UniAdmobAdapter and
 * loads the ad. On success it stores the ad and wires its full-screen callbacks to the mediation
 * listener. showInterstitial later presents the stored ad on the context remembered from the
 * request, so a request must come first. onDestroy drops the stored ad, so a later show only logs
 * an error.
 */
package com.netease.ntunisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;

public class AdmobInterstitialAdAdapter implements CustomEventInterstitial {

    private static final String TAG = "[AdmobInterstitialAdAdapter]";

    private InterstitialAd interstitialAd;
    private WeakReference<Context> ref;

    @Override
    public void requestInterstitialAd(Context context, final CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        // The context is held weakly. showInterstitial shows only while it is an Activity that is
        // still held.
        ref = new WeakReference<>(context);

        UniSdkUtils.i(TAG, "requestInterstitialAd: " + serverParameter);
        UniSdkUtils.i(TAG, "requestInterstitialAd: " + mediationAdRequest);
        UniSdkUtils.i(TAG, "requestInterstitialAd: " + customEventExtras);

        AdRequest.Builder builder = new AdRequest.Builder();
        // Adds the non-personalized extras when npaInterstitial is set and may install test device
        // IDs globally, so those static settings must be in place before the request is built.
        UniAdmobAdapter.preProcessInterstitialBuilder(builder);
        AdRequest request = builder.build();

        InterstitialAd.load(context, serverParameter, request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd pInterstitialAd) {
                // Stored before the callbacks are attached so showInterstitial can find it; a
                // second successful request replaces the earlier ad.
                interstitialAd = pInterstitialAd;
                UniSdkUtils.i(TAG, "Custom Event Interstitial onAdLoaded");

                interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        // Only the opened and closed events reach the mediation listener; a
                        // failure to show and an impression are only logged.
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            UniSdkUtils.e(TAG, "Custom Event Interstitial  onAdFailedToShowFullScreenContent: " + adError);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            UniSdkUtils.i(TAG, "Custom Event Interstitial onAdShowedFullScreenContent");
                            listener.onAdOpened();
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            UniSdkUtils.i(TAG, "Custom Event Interstitial onAdDismissedFullScreenContent");
                            listener.onAdClosed();
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded.
                            UniSdkUtils.i(TAG, "Custom Event Interstitial onAdImpression");
                        }
                    });

                // Reported after the full-screen callback is attached, so the listener may call
                // showInterstitial right away.
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                UniSdkUtils.i(TAG, "Custom Event Interstitial onAdFailedToLoad: " + loadAdError.getCode() + ", " + loadAdError.getMessage());
                // Only the numeric code is passed on; the message stays in the log.
                listener.onAdFailedToLoad(loadAdError.getCode());
            }
        });
    }
    @Override
    public void showInterstitial() {
        Context context = ref.get();
        // Shows only when a load has succeeded and the remembered context is still held and is an
        // Activity; an application context or a collected one takes the error branch.
        if (interstitialAd != null && context instanceof Activity) {
            interstitialAd.show((Activity) context);
        } else {
            UniSdkUtils.e(TAG, "fail to showInterstitial, ad null OR ad not loaded OR no Activity");
        }
    }

    @Override
    public void onDestroy() {
        // Drops the ad reference so showInterstitial no longer presents it; the weak context
        // reference is left as it is.
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
