// Stand-in for the Google Mobile Ads SDK (play-services-ads): starting the SDK and the global request settings.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    /** Answers on the main thread with the status of the SDK's own adapter. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        System.out.println("[stub] MobileAds.initialize");
        long start = System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus(
                Collections.singletonMap(MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY,
                        "Ready", (int) (System.currentTimeMillis() - start))))));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        System.out.println("[stub] MobileAds.setRequestConfiguration " + configuration);
        requestConfiguration = configuration;
    }
}
