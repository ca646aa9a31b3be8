// Stand-in for the Google Mobile Ads SDK (play-services-ads): a rewarded ad an adapter has loaded.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
