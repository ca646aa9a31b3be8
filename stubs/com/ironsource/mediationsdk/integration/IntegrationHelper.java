// Stand-in for the ironSource SDK (third party, not served here): the integration check.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        System.out.println("[stub] IntegrationHelper.validateIntegration " + activity.getClass().getSimpleName());
    }
}
