/*
 * Wraps the Google User Messaging Platform consent API behind one lazily created instance that
 * holds the app's ConsentInformation and default SharedPreferences. gatherConsent requests a
 * consent-info update, optionally with debug geography and test devices, then either chains into
 * loadAndShowConsentFormIfRequired or reports completion straight to the
 * OnConsentGatheringCompleteListener. The remaining methods read consent state, show the privacy
 * options form, reset consent, or read IABTCF values from the default preferences, and a set of
 * string ids names these operations.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleMobileAdsConsentManager {

    private final ConsentInformation consentInformation;
    private final SharedPreferences sharedPref;
    /**
     * Created on the first getInstance call and reused afterwards, so the context passed to later
     * calls is ignored.
     */
    private static GoogleMobileAdsConsentManager instance;

    /**
     * String ids for the operations below; MethodIds gathers all seven for membership checks.
     */
    public static final String RequestConsentInfoUpdate = "requestConsentInfoUpdate";
    public static final String LoadAndPresentIfRequired = "loadAndPresentIfRequired";
    public static final String CanRequestAds = "canRequestAds";
    public static final String PresentPrivacyOptionsForm = "presentPrivacyOptionsForm";
    public static final String PrivacyOptionsRequirementStatus = "privacyOptionsRequirementStatus";
    public static final String GetIABTCFValue = "getIABTCFValue";
    public static final String ResetUMP = "resetUMP";

    /**
     * IABTCF keys in this list are read as ints in getIABTCFValue; every other IABTCF_ key is read
     * as a string.
     */
    private static final List<String> IABTCFValueNumber = Arrays.asList("IABTCF_CmpSdkID", "IABTCF_CmpSdkVersion", "IABTCF_PolicyVersion", "IABTCF_gdprApplies", "IABTCF_PurposeOneTreatment", "IABTCF_UseNonStandardTexts");

    public static final Set<String> MethodIds = new HashSet<>(Arrays.asList(RequestConsentInfoUpdate, LoadAndPresentIfRequired, CanRequestAds, PresentPrivacyOptionsForm, PrivacyOptionsRequirementStatus, GetIABTCFValue, ResetUMP));

    /**
     * Receives the outcome of consent gathering: null when there was no error, otherwise the
     * FormError from the update request or from the form.
     */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    private GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * Maps the UMP requirement status to an int: REQUIRED gives 1, NOT_REQUIRED gives 2 and any
     * other status gives 0.
     */
    public int isPrivacyOptionsRequired() {
        switch (consentInformation.getPrivacyOptionsRequirementStatus()) {
            case REQUIRED -> {
                return 1;
            }
            case NOT_REQUIRED -> {
                return 2;
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * The listener must be non-null, because both the success and failure paths call it. On update
     * failure it gets the request error; on success it gets null when needLoadAndPresent is false,
     * or the form result when it is true.
     */
    public void gatherConsent(Activity activity,
                              boolean tagForUnderAgeOfConsent,
                              String geography,
                              boolean needLoadAndPresent,
                              String[] testDeviceIds,
                              final OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        // For testing purposes, you can force a DebugGeography of EEA or NOT_EEA.
        ConsentRequestParameters.Builder builder = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent);
        // Debug settings are added only when testDeviceIds is non-null. In that case geography is
        // parsed as the debug geography int, and a non-numeric or null value throws
        // NumberFormatException and falls back to 0. For example, "abc" gives 0 and "2" gives 2.
        if (testDeviceIds != null) {
            int number;
            try {
                number = Integer.parseInt(geography);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                number = 0;
            }
            ConsentDebugSettings.Builder debugSetting = new ConsentDebugSettings.Builder(activity).setDebugGeography(number);
            // Each id is added as a hashed test device id; an empty array yields debug settings
            // with only the geography.
            for (String testDeviceId : testDeviceIds) {
                debugSetting.addTestDeviceHashedId(testDeviceId);
            }
            builder.setConsentDebugSettings(debugSetting.build());
        }
        ConsentRequestParameters params = builder.build();
        // Each callback ends in the listener, so the caller gets a completion whether the update
        // succeeds or fails.
        consentInformation.requestConsentInfoUpdate(activity, params, () -> {
            if (needLoadAndPresent) {
                loadAndShowConsentFormIfRequired(activity, onConsentGatheringCompleteListener);
            } else {
                onConsentGatheringCompleteListener.consentGatheringComplete(null);
            }
        }, requestConsentError -> onConsentGatheringCompleteListener.consentGatheringComplete(requestConsentError));
    }

    /**
     * The form error, or null when there is none, is forwarded unchanged to the listener.
     */
    public void loadAndShowConsentFormIfRequired(Activity activity,
                                                 final OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> onConsentGatheringCompleteListener.consentGatheringComplete(formError));
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
    }

    /**
     * Keys without the IABTCF_ prefix come back unchanged, so "abc" returns "abc". Listed numeric
     * keys use getInt with default -1, and -1 (missing or stored) becomes "". Any other key,
     * including null, is read with getString defaulting to "".
     */
    public String getIABTCFValue(String key) {
        if (key != null && !key.startsWith("IABTCF_")) {
            return key;
        } else if (IABTCFValueNumber.contains(key)) {
            int number = sharedPref.getInt(key, -1);
            if (number == -1) {
                return "";
            }
            return String.valueOf(number);
        } else {
            return sharedPref.getString(key, "");
        }
    }

    /**
     * Clears the consent state held by ConsentInformation, so a later gatherConsent starts from
     * scratch.
     */
    public void resetUMP() {
        consentInformation.reset();
    }

}
