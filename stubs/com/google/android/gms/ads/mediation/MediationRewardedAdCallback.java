// Stand-in for the Google Mobile Ads SDK (play-services-ads): how an adapter reports the show of a rewarded ad.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onAdClosed();

    void onAdFailedToShow(AdError error);

    void reportAdImpression();

    void onUserEarnedReward(RewardItem rewardItem);
}
