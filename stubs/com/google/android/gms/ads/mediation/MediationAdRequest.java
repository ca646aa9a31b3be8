// Stand-in for the Google Mobile Ads SDK (play-services-ads): the request a custom event gets.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
