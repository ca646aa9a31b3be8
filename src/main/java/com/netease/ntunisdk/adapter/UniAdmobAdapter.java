/*
 * Holds the mediation-adapter basics shared by the AdMob rewarded and interstitial adapters:
 * initialization, version reporting and static request settings. initialize succeeds only for an
 * Activity context with at least one rewarded or interstitial configuration. The public static
 * flags and test device arrays are read by the preProcess methods each time an adapter builds an
 * AdRequest, so a change applies from the next request onward.
 */
package com.netease.ntunisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public abstract class UniAdmobAdapter extends Adapter {

    private static final String TAG = "[UniAdmobAdapter]";
    /**
     * Adapter version reported to the mediation layer by getVersionInfo; S_VER is what
     * getSDKVersionInfo reports.
     */
    private static final VersionInfo M_VER = new VersionInfo(1, 0, 0);
    private static final VersionInfo S_VER = new VersionInfo(19, 3, 0);

    /**
     * Server-parameter key under which each configuration carries its ad unit ID; both initialize
     * and the rewarded load read it.
     */
    static final String AD_UNIT_KEY = "parameter";

    public static boolean npaRewarded = false; // non-personalized Ads
    public static boolean npaInterstitial = false; // non-personalized Ads
    public static String[] testDevicesForRewarded = null;
    public static String[] testDevicesForInterstitial = null;

    private static Bundle npaBundle; // non-personalized Ads

    @Override
    public void initialize(final Context context, final InitializationCompleteCallback initializationCompleteCallback, List<MediationConfiguration> mediationConfigurations) {
        if (!(context instanceof Activity)) {
            UniSdkUtils.e(TAG, "context is not instanceof Activity");
            initializationCompleteCallback.onInitializationFailed("Requires an Activity context to initialize");
            return;
        }


        // Collect the ad unit IDs of the rewarded and interstitial configurations.
        List<String> adUnitIds = new LinkedList<>();
        // Only rewarded and interstitial formats count, and their IDs are gathered solely to check
        // that at least one such configuration exists.
        for (MediationConfiguration mediationConfiguration : mediationConfigurations) {
            if (mediationConfiguration.getFormat() == AdFormat.REWARDED || mediationConfiguration.getFormat() == AdFormat.INTERSTITIAL) {
                adUnitIds.add(mediationConfiguration.getServerParameters().getString(AD_UNIT_KEY));
            }
        }

        if (adUnitIds.isEmpty()) {
            UniSdkUtils.e(TAG, "no ad unit ids found within parameter");
            initializationCompleteCallback.onInitializationFailed("Requires extra parameter to initialize");
            return;
        }

        UniSdkUtils.i(TAG, "initialize suc");
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @Override
    public VersionInfo getVersionInfo() {
        return M_VER;
    }

    @Override
    public VersionInfo getSDKVersionInfo() {
        return S_VER;
    }

    private static void appendNpaBundle(AdRequest.Builder builder) {
        // Built once on first use and then shared by every request of both formats.
        if (npaBundle == null) {
            npaBundle = new Bundle();
            // AdMob reads npa set to "1" in its network extras as a request for non-personalized
            // ads.
            npaBundle.putString("npa", "1");
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, npaBundle);
    }

    private static void appendTestDevices(String[] testDevices) {
        if (testDevices != null && testDevices.length > 0) {
            List<String> testDeviceList = Arrays.asList(testDevices);
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceList).build();
            // Replaces the global request configuration for all later requests, not just this
            // builder; a null or empty array leaves the earlier setting in place.
            MobileAds.setRequestConfiguration(configuration);
        }
    }

    static void preProcessRewardedBuilder(AdRequest.Builder builder) {
        if (npaRewarded) {
            appendNpaBundle(builder);
        }
        // Test devices are applied whether or not npaRewarded is set.
        appendTestDevices(testDevicesForRewarded);
    }

    static void preProcessInterstitialBuilder(AdRequest.Builder builder) {
        if (npaInterstitial) {
            appendNpaBundle(builder);
        }
        appendTestDevices(testDevicesForInterstitial);
    }
}
