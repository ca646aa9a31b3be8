// Stand-in for the AppLovin SDK (third party, not served here): one instance per app; initializeSdk
// answers the listener on the main thread once it has "started".
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * initializeSdk does no setup and answers after one main-thread post; setMediationProvider only
 * prints, and the country code comes from the device's first locale.
 */
public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private static AppLovinSdk instance;
    private final AppLovinSdkConfiguration configuration;

    private AppLovinSdk(Context context) {
        configuration = new AppLovinSdkConfiguration(
                context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context.getApplicationContext());
        }
        return instance;
    }

    public void setMediationProvider(String provider) {
        System.out.println("[stub] AppLovinSdk.setMediationProvider " + provider);
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        System.out.println("[stub] AppLovinSdk.initializeSdk");
        final AppLovinSdkConfiguration config = getInstance(context).configuration;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(config));
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }
}
