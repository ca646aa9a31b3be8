// Stand-in for the AppLovin MAX SDK (third party, not served here): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    String getAdUnitId();

    String getPlacement();

    String getNetworkPlacement();
}
