// Stand-in for the Google Mobile Ads SDK (play-services-ads): the AdMob network's own adapter, named for its request extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
