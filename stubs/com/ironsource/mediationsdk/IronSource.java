// Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk.IronSource).
package com.ironsource.mediationsdk;

public class IronSource {
    public static void setConsent(boolean consent) {
        System.out.println("[stub] IronSource.setConsent " + consent);
    }
}
