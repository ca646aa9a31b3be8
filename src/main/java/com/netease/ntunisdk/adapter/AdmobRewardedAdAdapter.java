/*
 * Serves rewarded ads to the mediation layer through the Google Mobile Ads RewardedAd API.
 * loadRewardedAd checks the context and ad unit ID from the configuration and loads the ad with
 * the shared request settings. On success it hands this adapter to the load callback and keeps the
 * MediationRewardedAdCallback that onSuccess returns. showAd then attaches full-screen callbacks
 * and shows the ad on an Activity. It forwards open, close, impression, show-failure and reward
 * events through that kept callback, which exists only after a successful load.
 */
package com.netease.ntunisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.netease.ntunisdk.base.UniSdkUtils;

public class AdmobRewardedAdAdapter extends UniAdmobAdapter implements MediationRewardedAd {

    private static final String TAG = "[AdmobRewardedAdAdapter]";

    private MediationRewardedAdCallback mediationRewardedAdCallback;
    /**
     * Raw-typed copy of the load callback, read later by the asynchronous load result handlers.
     */
    private MediationAdLoadCallback uniMediationAdLoadCallback;
    private RewardedAd rewardedAd;

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        UniSdkUtils.i(TAG, "loadRewardedAd: " + mediationRewardedAdConfiguration + " /// " + mediationAdLoadCallback);
        uniMediationAdLoadCallback =  mediationAdLoadCallback;
        Context context = mediationRewardedAdConfiguration.getContext();
        // The ad unit ID sits in the server parameters under the key UniAdmobAdapter defines, the
        // same key initialize reads.
        String adUnitId = mediationRewardedAdConfiguration.getServerParameters().getString(UniAdmobAdapter.AD_UNIT_KEY);
        Bundle mediationExtras = mediationRewardedAdConfiguration.getMediationExtras();
        UniSdkUtils.i(TAG, "MediationExtras: " + mediationExtras);
        if (context == null) {
            // Both checks fail fast with this adapter's own error codes and return before any load
            // starts; a missing or empty ID takes the -97 path.
            mediationAdLoadCallback.onFailure(new AdError(-98, "Context is null", ""));
            UniSdkUtils.e(TAG, "Context is null");
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            mediationAdLoadCallback.onFailure(new AdError(-97, "adUnitId is null", ""));
            UniSdkUtils.e(TAG, "adUnitId is null");
            return;
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        // Adds non-personalized extras when npaRewarded is set and may set test device IDs
        // globally before the request is built.
        UniAdmobAdapter.preProcessRewardedBuilder(builder);

        AdRequest request = builder.build();
        RewardedAd.load(context, adUnitId, request, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd pRewardedAd) {
                UniSdkUtils.i(TAG, "Custom Event Rewarded Ad is Loaded");
                rewardedAd = pRewardedAd;
                // onSuccess returns the callback used for every later show event; the cast is
                // needed because the stored load callback is raw-typed.
                mediationRewardedAdCallback = (MediationRewardedAdCallback) uniMediationAdLoadCallback.onSuccess(AdmobRewardedAdAdapter.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                UniSdkUtils.w(TAG, "Custom Event Rewarded Ad Failed to Load:" + loadAdError);
                // The LoadAdError is passed through whole, so the mediation layer sees the
                // network's own code and message.
                uniMediationAdLoadCallback.onFailure(loadAdError);
            }
        });

    }

    @Override
    public void showAd(Context context) {
        // Needs a loaded ad and an Activity; any other Context, including null, takes the failure
        // branch.
        if(rewardedAd != null && context instanceof Activity) {
            // Set on every call just before show, so each show routes its events to the callback
            // kept from the load.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    UniSdkUtils.e(TAG, "Custom Event Rewarded Ad onRewardedAdFailedToShow: " + adError.getCode() + ", " + adError.getMessage());
                    mediationRewardedAdCallback.onAdFailedToShow(adError);

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    UniSdkUtils.i(TAG, "Custom Event Rewarded onAdShowedFullScreenContent");
                    mediationRewardedAdCallback.onAdOpened();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    UniSdkUtils.i(TAG, "Custom Event Rewarded onAdDismissedFullScreenContent");
                    mediationRewardedAdCallback.onAdClosed();
                }

                @Override
                public void onAdImpression() {
                    UniSdkUtils.i(TAG, "Custom Event Rewarded onAdImpression");
                    mediationRewardedAdCallback.reportAdImpression();
                }

            });

            // The reward item is forwarded as received, with its type and amount unchanged.
            rewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    UniSdkUtils.i(TAG, "Custom Event Rewarded Ad onUserEarnedReward: " + rewardItem);
                    mediationRewardedAdCallback.onUserEarnedReward(rewardItem);
                }
            });
        } else {
            UniSdkUtils.e(TAG, "rewardedAd null OR not loaded OR context not instanceof Activity");
            // the callback only exists once a load has succeeded
            if (mediationRewardedAdCallback != null) {
                // Code -99 marks this adapter's own show check, distinct from the -98 and -97 load
                // checks.
                mediationRewardedAdCallback.onAdFailedToShow(new AdError(-99, "rewardedAd null OR not loaded OR context not instanceof Activity", ""));
            }
        }
    }

}
