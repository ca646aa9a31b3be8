// Stand-in for the ironSource SDK (third party, not served here): what an ad event is about.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adUnit;
    private final String appKey;

    public AdInfo(String adUnit, String appKey) {
        this.adUnit = adUnit;
        this.appKey = appKey;
    }

    @Override
    public String toString() {
        return "AdInfo{adUnit=" + adUnit + ", appKey=" + appKey + "}";
    }
}
