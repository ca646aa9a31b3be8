// Stand-in for the AppLovin SDK (third party, not served here): prints the privacy settings it receives.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasConsent, Context context) {
        System.out.println("[stub] AppLovinPrivacySettings.setHasUserConsent " + hasConsent);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        System.out.println("[stub] AppLovinPrivacySettings.setIsAgeRestrictedUser " + isAgeRestrictedUser);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        System.out.println("[stub] AppLovinPrivacySettings.setDoNotSell " + doNotSell);
    }
}
