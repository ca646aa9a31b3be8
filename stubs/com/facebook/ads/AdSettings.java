// Stand-in for Meta Audience Network (third party, not served here): prints the settings it receives.
package com.facebook.ads;

import java.util.Arrays;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options) {
        System.out.println("[stub] AdSettings.setDataProcessingOptions " + Arrays.toString(options));
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        System.out.println("[stub] AdSettings.setDataProcessingOptions " + Arrays.toString(options) + " " + country + " " + state);
    }

    public static void setMixedAudience(boolean mixedAudience) {
        System.out.println("[stub] AdSettings.setMixedAudience " + mixedAudience);
    }
}
