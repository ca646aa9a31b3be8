// Stand-in for the Google Mobile Ads SDK (play-services-ads): the reward a user earned.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
