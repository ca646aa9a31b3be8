// Stand-in for the Mintegral SDK object (third party, not served here): prints the privacy settings
// it receives.
package com.mbridge.msdk.system;

import android.content.Context;

public class MBridgeSDKImpl {
    public void setConsentStatus(Context context, int status) {
        System.out.println("[stub] MBridgeSDK.setConsentStatus " + status);
    }

    public void setDoNotTrackStatus(boolean doNotTrack) {
        System.out.println("[stub] MBridgeSDK.setDoNotTrackStatus " + doNotTrack);
    }

    public void setCoppaStatus(Context context, boolean coppa) {
        System.out.println("[stub] MBridgeSDK.setCoppaStatus " + coppa);
    }
}
