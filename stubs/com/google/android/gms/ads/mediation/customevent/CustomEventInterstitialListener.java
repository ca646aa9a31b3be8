// Stand-in for the Google Mobile Ads SDK (play-services-ads): how a custom-event interstitial reports.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();
}
