// Stand-in for the Google Mobile Ads SDK (play-services-ads): ad formats.
package com.google.android.gms.ads;

public enum AdFormat {
    INTERSTITIAL, REWARDED
}
