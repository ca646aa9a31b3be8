// Stand-in for the Google Mobile Ads SDK (play-services-ads): how an adapter reports its start.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String error);
}
