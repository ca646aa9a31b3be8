// Stand-in for Google's User Messaging Platform (UMP) SDK: its entry points.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * No form appears, unlike UMP; the activity only finds ConsentInformation.
 */
public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.get(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation.get(activity).showConsentForm(listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation.get(activity).showPrivacyOptions(listener);
    }
}
