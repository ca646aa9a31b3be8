// Stand-in for the Vungle SDK 6.x (third party, not served here): prints the consent it receives.
package com.vungle.warren;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    public static void updateConsentStatus(Consent status, String consentMessageVersion) {
        System.out.println("[stub] Vungle.updateConsentStatus " + status + " " + consentMessageVersion);
    }

    public static void updateCCPAStatus(Consent status) {
        System.out.println("[stub] Vungle.updateCCPAStatus " + status);
    }
}
