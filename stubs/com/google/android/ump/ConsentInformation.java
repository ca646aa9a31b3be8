// Stand-in for Google's User Messaging Platform (UMP) SDK: the user's consent state. An update
// finds whether the user is in the EEA (the debug geography, else the device's country); there
// consent is required until the form is answered, and privacy options are required. The stand-in's
// user consents when a form shows. As a TCF consent layer it writes the IABTCF_* values to the
// default SharedPreferences.
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Unlike UMP, an update never contacts a server or calls onFailure, and EEA membership comes from
 * the debug geography or the default locale's country, not from where the device is.
 */
public class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private static final int INVALID_OPERATION = 3;
    private static final int DEBUG_GEOGRAPHY_EEA = 1;
    private static final int CMP_SDK_ID = 300;
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS",
            "LI", "NO", "GB", "CH");
    private static ConsentInformation instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SharedPreferences prefs;
    private boolean updated;
    private boolean inEea;
    private boolean obtained;

    private ConsentInformation(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    static synchronized ConsentInformation get(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context.getApplicationContext());
        }
        return instance;
    }

    public void requestConsentInfoUpdate(android.app.Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        int geography = params.debugSettings == null ? 0 : params.debugSettings.debugGeography;
        inEea = geography != 0 ? geography == DEBUG_GEOGRAPHY_EEA : EEA.contains(Locale.getDefault().getCountry());
        updated = true;
        prefs.edit().putInt("IABTCF_gdprApplies", inEea ? 1 : 0).apply();
        System.out.println("[stub] ConsentInformation.requestConsentInfoUpdate geography=" + geography
                + " underAge=" + params.tagForUnderAgeOfConsent + " eea=" + inEea);
        main.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        return updated && (!inEea || obtained);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (!updated) {
            return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
        return inEea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public void reset() {
        System.out.println("[stub] ConsentInformation.reset");
        updated = inEea = obtained = false;
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("IABTCF_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    void showConsentForm(ConsentForm.OnConsentFormDismissedListener listener) {
        boolean show = updated && inEea && !obtained;
        System.out.println("[stub] UserMessagingPlatform.loadAndShowConsentFormIfRequired " + (show ? "shown" : "not required"));
        main.post(() -> {
            if (!updated) {
                listener.onConsentFormDismissed(new FormError(INVALID_OPERATION, "Consent information has not been requested"));
                return;
            }
            if (show) {
                consent();
            }
            listener.onConsentFormDismissed(null);
        });
    }

    void showPrivacyOptions(ConsentForm.OnConsentFormDismissedListener listener) {
        boolean required = getPrivacyOptionsRequirementStatus() == PrivacyOptionsRequirementStatus.REQUIRED;
        System.out.println("[stub] UserMessagingPlatform.showPrivacyOptionsForm " + (required ? "shown" : "not required"));
        main.post(() -> {
            if (required) {
                // The privacy options form records full consent again, where UMP lets the user
                // change their choices.
                consent();
                listener.onConsentFormDismissed(null);
            } else {
                listener.onConsentFormDismissed(new FormError(INVALID_OPERATION, "Privacy options form is not required"));
            }
        });
    }

    /** The user agrees to every purpose; the TC values record it. */
    private void consent() {
        obtained = true;
        String purposes = "11111111111";
        // The TC string written below is the URL-safe Base64 of this dotted text, not an
        // IAB-encoded TC string such as UMP writes.
        String tc = "2." + CMP_SDK_ID + "." + System.currentTimeMillis() / 100 + "." + purposes;
        prefs.edit().putInt("IABTCF_CmpSdkID", CMP_SDK_ID).putInt("IABTCF_CmpSdkVersion", 1)
                .putInt("IABTCF_PolicyVersion", 4).putInt("IABTCF_gdprApplies", 1)
                .putInt("IABTCF_PurposeOneTreatment", 0).putInt("IABTCF_UseNonStandardTexts", 0)
                .putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_TCString", Base64.getUrlEncoder().withoutPadding().encodeToString(tc.getBytes(StandardCharsets.UTF_8)))
                .apply();
    }
}
