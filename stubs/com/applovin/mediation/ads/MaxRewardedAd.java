// Stand-in for the AppLovin MAX SDK (third party, not served here): a rewarded ad, one instance per
// ad unit id.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Ignores getInstance's activity, and each show grants a fixed 1 "coins" rather than the ad unit's
 * configured reward.
 */
public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, 12.0);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        System.out.println("[stub] MaxRewardedAd.getInstance " + adUnitId);
        return INSTANCES.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener l) {
        System.out.println("[stub] MaxRewardedAd.setListener");
        listener = l;
        listen(l);
    }

    @Override
    void rewardUser() {
        listener.onUserRewarded(this, new MaxReward("coins", 1));
    }

    @Override
    String name() {
        return "MaxRewardedAd";
    }
}
