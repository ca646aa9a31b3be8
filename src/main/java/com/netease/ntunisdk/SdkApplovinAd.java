/*
 * Adapts AppLovin MAX rewarded and interstitial ads to the SdkBase channel model under the channel
 * name applovin_ad. init starts AppLovin only when the applovin.sdk.key meta-data is present, and
 * AppLovin's callback sets didInit. extendFunc first lets PrivacyConfig consume the JSON, refuses
 * ad requests until didInit is set, and otherwise hands the JSON to AdvUtil with this instance as
 * the NewAdListener whose newAdv builds ad objects. Each ad object creates a MAX ad and its
 * listeners on load, keeps them in fields, reuses them on show and turns MAX events into
 * AdvUtil.onAdCallback events. Login, order and user-info methods do nothing or return null.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.netease.ntunisdk.adv2.AdCommonInterface;
import com.netease.ntunisdk.adv2.AdUnit;
import com.netease.ntunisdk.adv2.AdvGas;
import com.netease.ntunisdk.adv2.AdvUtil;
import com.netease.ntunisdk.adv2.NewAdListener;
import com.netease.ntunisdk.applovinad.PrivacyConfig;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;

public class SdkApplovinAd extends SdkBase implements NewAdListener {

    private static final String TAG = "SdkApplovinAd";
    /**
     * Returned by both getSDKVersion and getUniSDKVersion.
     */
    private static final String VERSION = "13.0.0";
    private static final String CHANNEL = "applovin_ad";

    /**
     * Set only from the AppLovin initialisation callback; extendFunc rejects ad requests while it
     * is false.
     */
    private boolean didInit = false;

    public SdkApplovinAd(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
    }

    @Override
    public void init(final OnFinishInitListener onFinishInitListener) {
        UniSdkUtils.i(TAG, "init");
        if (TextUtils.isEmpty(getMetaData(myCtx, "applovin.sdk.key"))) {
            // Without an SDK key AppLovin is not initialized, but init is still reported as finished
            if (onFinishInitListener != null)
                onFinishInitListener.finishInit(0);
        } else {
            // On this branch the finish listener fires only from AppLovin's callback, so init
            // reports finished only after AppLovin is ready.
            AdvUtil.init(myCtx);

            AppLovinSdk sdk = AppLovinSdk.getInstance(myCtx);
            // MAX is chosen as the mediation provider before initializeSdk is called.
            sdk.setMediationProvider("max");
            AppLovinSdk.initializeSdk( myCtx, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration sdkConfig) {
                    UniSdkUtils.i(TAG, "onSdkInitialized: " + sdkConfig);
                    didInit = true;
                    if (onFinishInitListener != null)
                        onFinishInitListener.finishInit(0);
                }
            });

        }
    }

    /**
     * Returns null when the lookup throws, for example when the app has no meta-data bundle. init
     * treats null like an empty key.
     */
    private static String getMetaData(Context ctx, String key) {
        String ret = null;

        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo;
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;

            ret = bundle.getString(key);
            UniSdkUtils.i(TAG, "value for [" + key + "] is: " +  ret);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;

    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void extendFunc(String jsonParam) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonParam);
        // When PrivacyConfig.checkConfig returns true the call ends here, so this path works even
        // before AppLovin is initialised.
        if (PrivacyConfig.checkConfig(this, jsonParam, myCtx))
            return;

        if (!didInit) {
            UniSdkUtils.e(TAG, "sdk not init, did you fill your Unipack form parametre for [applovin_ad]???");
            return;
        }
        // This instance serves as both the SDK and the NewAdListener, and TYPE_BOTH is passed as
        // the ad type.
        AdvUtil.process(jsonParam, this, AdvUtil.TYPE_BOTH, this);
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void checkOrder(final OrderInfo orderInfo) {
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void openManager() {
    }

    /**
     * The type is matched case-insensitively, so "RewardedVideo" gives a rewarded ad and
     * "Interstitial" gives an interstitial. Any other type, including null, returns null.
     */
    @Override
    public AdCommonInterface newAdv(String adId, String type) {
        if ("rewardedVideo".equalsIgnoreCase(type)) {
            return new AplRwAdImpl(this, adId);
        }
        if ("interstitial".equalsIgnoreCase(type)) {
            return new AplItAdImpl(this, adId);
        }
        return null;
    }


    // for max ad
    class AplRwAdImpl implements AdCommonInterface {

        /**
         * load and show check this reference and stop when the owning SDK has been collected.
         */
        private final WeakReference<SdkApplovinAd> ref;
        private final String adUnitId;
        private MaxRewardedAdListener listener;
        // 广告收益回调
        private MaxAdRevenueListener revenueListener;

        private MaxRewardedAd rewardedAd;

        AplRwAdImpl(SdkApplovinAd sdkApplovinAd, String adunit) {
            ref = new WeakReference<>(sdkApplovinAd);
            adUnitId = adunit;
        }

        @Override
        public void load(final AdUnit adUnit) {
            UniSdkUtils.i(TAG, "load: " + adUnit);
            if (ref.get() == null) {
                UniSdkUtils.e(TAG, "no sdk inst");
                return;
            }

            // Personalised-ad consent is set from the unit before loading, passing true when npa
            // is false.
            GdprUtils.set(ref.get().myCtx, !adUnit.npa);

            // The SDK context is cast to Activity, so the SDK must have been created with an
            // Activity or the cast throws.
            rewardedAd = MaxRewardedAd.getInstance(adUnitId, (Activity) ref.get().myCtx) ;
            listener = new MaxRewardedAdListener() {
                // Only logs; revenue is reported to AdvUtil by revenueListener below.
                public void onAdRevenuePaid(MaxAd ad) {
                    UniSdkUtils.i(TAG, "onAdRevenuePaid: " + ad);
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    UniSdkUtils.i(TAG, "userRewardVerified: " + ad + "," + reward);
                    // A reward marks the finish time, reports onAdRewarded, then confirms the view
                    // through AdvUtil.confirmAdv, whose result is only logged.
                    adUnit.markFinishTime();
                    // Every non-error event passes -999 as the code and an empty message.
                    AdvUtil.onAdCallback(ref.get(), "onAdRewarded", adUnitId, adUnit, -999, "");
                    AdvUtil.confirmAdv(ref.get().getChannel(), adUnitId, adUnit, new AdvGas.AdvGasCallback() {
                        @Override
                        public void onResult(AdvGas.AdvGasCallbackResult rst, String errMsg) {
                            UniSdkUtils.i(TAG, "onResult: " + rst + "," + errMsg);
                        }
                    }, false);
                }

                @Override
                public void onAdLoaded(final MaxAd ad) {
                    UniSdkUtils.i(TAG, "onAdLoaded: " + ad);
                    AdvUtil.onAdCallback(ref.get(), "onAdLoaded", adUnitId, adUnit, -999, "");
                }

                @Override
                public void onAdLoadFailed(String failedAdUnitId, MaxError maxError) {
                    UniSdkUtils.w(TAG, "onAdLoadFailed: " + failedAdUnitId + "/" + maxError.getMessage());
                    // Load failures report failedAdUnitId from AppLovin, not the adUnitId field.
                    AdvUtil.onAdCallback(ref.get(), "onAdFailedToLoad", failedAdUnitId, adUnit, maxError.getCode(), maxError.getAdLoadFailureInfo());
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    UniSdkUtils.i(TAG, "onAdDisplayed: " + ad);
                    adUnit.markShowTime();
                    AdvUtil.onAdCallback(ref.get(), "onAdOpened", adUnitId, adUnit, -999, "");
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    UniSdkUtils.i(TAG, "onAdHidden: " + ad);
                    AdvUtil.onAdCallback(ref.get(), "onAdClosed", adUnitId, adUnit, -999, "");
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    UniSdkUtils.i(TAG, "onAdClicked: " + ad);
                    AdvUtil.onAdCallback(ref.get(), "onAdClicked", adUnitId, adUnit, -999, "");
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                    UniSdkUtils.w(TAG, "onAdDisplayFailed: " + ad + "/" + maxError.getMessage());
                    // Display failures pass the MAX error code, with its load-failure info as the
                    // message.
                    AdvUtil.onAdCallback(ref.get(), "onAdFailedToShow", adUnitId, adUnit, maxError.getCode(), maxError.getAdLoadFailureInfo());
                }
            };
            revenueListener = new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    UniSdkUtils.i(TAG, "onAdRevenuePaid: " + ad);
                    double revenue = ad.getRevenue();

                    String countryCode = AppLovinSdk.getInstance(myCtx).getConfiguration().getCountryCode(); // "US" for the United States, etc.
                    String networkName = ad.getNetworkName();
                    // This local shadows the adUnitId field, so revenue events carry the unit id
                    // reported by MAX rather than the configured one.
                    String adUnitId = ad.getAdUnitId();
                    String placement = ad.getPlacement();
                    String networkPlacement = ad.getNetworkPlacement();
                    // Extra arguments follow the code and message as name/value pairs: revenue,
                    // country code, network name and the two placements.
                    AdvUtil.onAdCallback(ref.get(), "onAdRevenue", adUnitId, adUnit, -999, "",
                            "revenue", revenue,
                            "countryCode", countryCode,
                            "networkName", networkName,
                            "placement", placement,
                            "networkPlacement", networkPlacement);
                }
            };
            // Listeners are attached before loadAd so that load results reach them.
            rewardedAd.setListener(listener);
            rewardedAd.setRevenueListener(revenueListener);
            rewardedAd.loadAd();
        }

        @Override
        public boolean show(final AdUnit unit) {
            UniSdkUtils.i(TAG, "show: " + unit);
            if (ref.get() == null) {
                UniSdkUtils.e(TAG, "no sdk inst");
                return false;
            }
            // A non-null listener shows that load has run. Listeners are attached again before
            // showAd, so the ones from the latest load are used.
            if (rewardedAd != null && rewardedAd.isReady() && listener != null) {
                rewardedAd.setListener(listener);
                rewardedAd.setRevenueListener(revenueListener);
                rewardedAd.showAd();
                return true;
            } else {
                // A missing or unready ad is reported as onAdFailedToShow with code -1, and false
                // is returned.
                AdvUtil.onAdCallback(ref.get(), "onAdFailedToShow", adUnitId, unit, -1, "ad not load");
            }
            return false;
        }
    }

    // for max ad
    class AplItAdImpl implements AdCommonInterface {

        private final WeakReference<SdkApplovinAd> ref;
        private final String adUnitId;
        private MaxAdListener listener;
        // 广告收益回调
        private MaxAdRevenueListener revenueListener;
        private MaxInterstitialAd interstitialAd;

        AplItAdImpl(SdkApplovinAd sdkApplovinAd, String adunit) {
            ref = new WeakReference<>(sdkApplovinAd);
            adUnitId = adunit;
        }

        @Override
        public void load(final AdUnit adUnit) {
            UniSdkUtils.i(TAG, "load: " + adUnit);
            if (ref.get() == null) {
                UniSdkUtils.e(TAG, "no sdk inst");
                return;
            }

            GdprUtils.set(ref.get().myCtx, !adUnit.npa);

            // Each load creates a new MaxInterstitialAd and new listeners, replacing the ones
            // stored by any earlier load.
            interstitialAd = new MaxInterstitialAd( adUnitId, (Activity) ref.get().myCtx );
            listener = new MaxAdListener() {
                @Override
                public void onAdLoaded(final MaxAd ad) {
                    UniSdkUtils.i(TAG, "onAdLoaded: " + ad);
                    AdvUtil.onAdCallback(ref.get(), "onAdLoaded", adUnitId, adUnit, -999, "");
                }

                @Override
                public void onAdLoadFailed(String failedAdUnitId, MaxError maxError) {
                    UniSdkUtils.w(TAG, "onAdLoadFailed: " + failedAdUnitId + "/" + maxError.getMessage());
                    AdvUtil.onAdCallback(ref.get(), "onAdFailedToLoad", failedAdUnitId, adUnit, maxError.getCode(), maxError.getAdLoadFailureInfo());
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    UniSdkUtils.i(TAG, "onAdDisplayed: " + ad);
                    adUnit.markShowTime();
                    AdvUtil.onAdCallback(ref.get(), "onAdOpened", adUnitId, adUnit, -999, "");
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    UniSdkUtils.i(TAG, "onAdHidden: " + ad);
                    // Interstitials have no reward callback, so the finish time and confirmAdv
                    // happen on close instead.
                    adUnit.markFinishTime();
                    AdvUtil.onAdCallback(ref.get(), "onAdClosed", adUnitId, adUnit, -999, "");
                    AdvUtil.confirmAdv(ref.get().getChannel(), adUnitId, adUnit, new AdvGas.AdvGasCallback() {
                        @Override
                        public void onResult(AdvGas.AdvGasCallbackResult rst, String errMsg) {
                            UniSdkUtils.i(TAG, "onResult: " + rst + "," + errMsg);
                        }
                    }, false);
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    UniSdkUtils.i(TAG, "onAdClicked: " + ad);
                    AdvUtil.onAdCallback(ref.get(), "onAdClicked", adUnitId, adUnit, -999, "");
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                    UniSdkUtils.w(TAG, "onAdDisplayFailed: " + ad + "/" + maxError.getMessage());
                    AdvUtil.onAdCallback(ref.get(), "onAdFailedToShow", adUnitId, adUnit, maxError.getCode(), maxError.getAdLoadFailureInfo());
                }

                // Only logs; revenue is reported to AdvUtil by revenueListener below.
                public void onAdRevenuePaid(MaxAd ad) {
                    UniSdkUtils.i(TAG, "onAdRevenuePaid: " + ad);
                }
            };
            revenueListener = new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    UniSdkUtils.i(TAG, "onAdRevenuePaid: " + ad);
                    double revenue = ad.getRevenue();

                    String countryCode = AppLovinSdk.getInstance(myCtx).getConfiguration().getCountryCode(); // "US" for the United States, etc.
                    String networkName = ad.getNetworkName();
                    // This local shadows the adUnitId field, so revenue events carry the unit id
                    // reported by MAX.
                    String adUnitId = ad.getAdUnitId();
                    String placement = ad.getPlacement();
                    String networkPlacement = ad.getNetworkPlacement();
                    AdvUtil.onAdCallback(ref.get(), "onAdRevenue", adUnitId, adUnit, -999, "",
                            "revenue", revenue,
                            "countryCode", countryCode,
                            "networkName", networkName,
                            "placement", placement,
                            "networkPlacement", networkPlacement);
                }
            };

            interstitialAd.setListener(listener);
            interstitialAd.setRevenueListener(revenueListener);
            interstitialAd.loadAd();
        }

        @Override
        public boolean show(AdUnit unit) {
            UniSdkUtils.i(TAG, "show: " + unit);
            if (ref.get() == null) {
                UniSdkUtils.e(TAG, "no sdk inst");
                return false;
            }
            // Same readiness check as the rewarded path: a missing or unready ad reports
            // onAdFailedToShow with -1 and returns false.
            if (interstitialAd != null && interstitialAd.isReady() && listener != null) {
                interstitialAd.setListener(listener);
                interstitialAd.setRevenueListener(revenueListener);
                interstitialAd.showAd();
                return true;
            } else {
                AdvUtil.onAdCallback(ref.get(), "onAdFailedToShow", adUnitId, unit, -1, "ad not load");
            }
            return false;
        }
    }

}
