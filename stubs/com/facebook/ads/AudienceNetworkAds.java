// Stand-in for Meta Audience Network (third party, not served here): SDK start.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
        System.out.println("[stub] AudienceNetworkAds.initialize");
    }
}
