// Stand-in for the AppLovin MAX SDK (third party, not served here): an interstitial ad.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd {
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId, 6.0);
        System.out.println("[stub] MaxInterstitialAd " + adUnitId);
    }

    public void setListener(MaxAdListener l) {
        System.out.println("[stub] MaxInterstitialAd.setListener");
        listen(l);
    }

    @Override
    String name() {
        return "MaxInterstitialAd";
    }
}
