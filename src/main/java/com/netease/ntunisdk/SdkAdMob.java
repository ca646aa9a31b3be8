/*
 * Connects a JSON command channel to the Google Mobile Ads SDK for three full-screen ad types and
 * the UMP consent flow. JSON arriving through extendFunc goes to one of four places: SDK start-up
 * through AdMobSDKChecker, privacy settings, a consent operation, or an ad load or show request.
 * Ad requests first pass through AdMobSDKChecker, which calls back onAfterChecking; that method
 * sets the global request configuration and the shared npa flag, then hands the JSON to
 * AdvUtil.process with this instance as NewAdListener. The inner ad classes report Google
 * callbacks through onAdMobAdCallback or handlePaidEvent into AdvUtil.onAdCallback. Consent
 * results are written into the caller's own JSON and sent back through extendFuncCall.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.netease.ntunisdk.adapter.UniAdmobAdapter;
import com.netease.ntunisdk.admob.AdRevenueResponseInfoParser;
import com.netease.ntunisdk.adv2.AdCommonInterface;
import com.netease.ntunisdk.adv2.AdUnit;
import com.netease.ntunisdk.adv2.AdvGas;
import com.netease.ntunisdk.adv2.AdvUtil;
import com.netease.ntunisdk.adv2.NewAdListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the NewAdListener whose newAdv builds per-type ad objects, and as the checker's listener
 * that receives onAfterChecking and onInitializationComplete.
 */
public class SdkAdMob extends SdkBase implements NewAdListener, AdMobSDKChecker.IAfterAdMobSDKChecking {
    private static final String TAG = "SdkAdMob";
    private static final String CHANNEL = "admob";
    /**
     * Reported by both getSDKVersion and getUniSDKVersion.
     */
    private static final String VER = "23.0.0";

    /**
     * The checker is given this instance, so after it finishes checking it calls back
     * onAfterChecking or onInitializationComplete.
     */
    private final AdMobSDKChecker adMobSDKChecker = new AdMobSDKChecker(this);
    /**
     * Reset and re-read on every onAfterChecking, then read by each inner class's load(). A unit
     * therefore loads with the value from the most recent checked request, not the request that
     * created it.
     */
    private boolean npa;
    /**
     * Assigned only in init, and every UMP handler dereferences it, so init must run before any
     * consent call. Before that, the resulting exception is caught and printed and the caller gets
     * no reply.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Flags the channel as a second, no-pay inner mode, which matches the empty login and payment
     * hooks at the end of the class.
     */
    public SdkAdMob(Context ctx){
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener initListner) {
        UniSdkUtils.i(TAG, "init");

        // The consent manager is fetched once here and shared by all the UMP handlers.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(myCtx);

        AdvUtil.init(myCtx);

        // Only the presence of APPID decides the init result; the ads SDK itself is started later,
        // by an initSDK command through extendFunc.
        String appid = getPropStr("APPID");
        UniSdkUtils.i(TAG, "admob appid=" + appid);

        // The listener receives 1 when APPID is empty or missing and 0 otherwise, for example 0
        // for any non-empty id.
        if(null != initListner){
            initListner.finishInit(TextUtils.isEmpty(appid)?1:0);
        }
    }

    //    ENABLE_LDU 1 开启，0 关闭
    private Boolean enableLDU;
    /**
     * Reads ENABLE_LDU, which defaults to 1, so the option is on unless it is set to another
     * value. The cached Boolean starts as null, so the first call always applies the setting, and
     * later calls apply it again only when the property value changes. The cache is updated before
     * the reflective call, so if AdSettings cannot be loaded the failure is swallowed and is not
     * retried for the same value.
     */
    private void setFacebookDataProcessingOptions() {
        int enableLDUInt = SdkMgr.getInst().getPropInt("ENABLE_LDU", 1);
        boolean enable = (enableLDUInt == 1);
        UniSdkUtils.d(TAG, "setFacebookDataProcessingOptions -> enable: " + enable + "  , enableLDU: "+ enableLDU);
        if (enableLDU != null && enableLDU == enable) {
            return;
        }
        enableLDU =  enable;
        try {
            // Uses reflection so the class compiles and runs without that library; when the class
            // is absent the exception is ignored.
            Class<?> adSettingsClass = Class.forName("com.facebook.ads.AdSettings");
            if (enableLDU) {
                // Passes the single option "LDU" with both numeric arguments set to 0, the
                // three-argument overload of setDataProcessingOptions.
                adSettingsClass.getDeclaredMethod("setDataProcessingOptions", String[].class, int.class, int.class).invoke(null, new String[]{"LDU"}, 0, 0);
                UniSdkUtils.d(TAG, "setFacebookDataProcessingOptions -> enable LDU");
            } else {
                // 清除 LDU 配置
                adSettingsClass.getDeclaredMethod("setDataProcessingOptions", String[].class).invoke(null, new Object[]{new String[]{}});
                // Uses the one-argument overload with an empty array, wrapped in an Object[] so
                // reflection receives the String[] as one argument instead of spreading it.
                UniSdkUtils.d(TAG, "setFacebookDataProcessingOptions -> disable LDU");
            }
        } catch (Exception ignored) {
            //ignored
        }
    }

    /**
     * Routing order matters. The first three branches need channel to equal "admob" ignoring case;
     * consent methods are recognised by membership in GoogleMobileAdsConsentManager.MethodIds. For
     * example, {"methodId":"loadAd","type":"interstitial","channel":"AdMob"} passes, if TYPE_ALL
     * contains that type, and goes to checkSDK. A loadAd with an empty or foreign channel is
     * logged and dropped. Malformed JSON is caught and printed.
     */
    @Override
    public void extendFunc(String params) {
        UniSdkUtils.i(TAG, "extendFunc: " + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String methodId = jsonObject.optString("methodId");
            String type = jsonObject.optString("type");
            String channel = jsonObject.optString("channel");
            // A missing channel key gives an empty string from optString, so none of the
            // channel-guarded branches can match it.
            if (getChannel().equalsIgnoreCase(channel) && "initSDK".equals(methodId)) {
                adMobSDKChecker.initSDK(myCtx);
            } else if (getChannel().equalsIgnoreCase(channel) && "setConfig".equals(methodId)) {
                AdMobPrivacyConfig.setConfig(this, jsonObject, myCtx);
            } else if (getChannel().equalsIgnoreCase(channel) && GoogleMobileAdsConsentManager.MethodIds.contains(methodId)) {
                handleUMPMethod(jsonObject);
            } else if (("loadAd".equals(methodId) || "showAd".equals(methodId))  && AdvUtil.TYPE_ALL.contains(type)) {
                if (TextUtils.isEmpty(channel) || !getChannel().equalsIgnoreCase(channel)) {
                    UniSdkUtils.e(TAG, "invalid ad channel");
                    return;
                }

                // Continues asynchronously in onAfterChecking once the checker has done its work.
                adMobSDKChecker.checkSDK(myCtx, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ump
    private void handleUMPMethod(JSONObject jsonObject) {
        // A methodId in MethodIds that has no case here is silently ignored, and any exception
        // thrown by a handler is only printed.
        try {
            String methodId = jsonObject.optString("methodId");
            switch (methodId) {
                case "requestConsentInfoUpdate":
                    requestConsentInfoUpdate(jsonObject);
                    break;
                case "loadAndPresentIfRequired":
                    loadAndPresentIfRequired(jsonObject);
                    break;
                case "canRequestAds":
                    canRequestAds(jsonObject);
                    break;
                case "presentPrivacyOptionsForm":
                    presentPrivacyOptionsForm(jsonObject);
                    break;
                case "privacyOptionsRequirementStatus":
                    privacyOptionsRequirementStatus(jsonObject);
                    break;
                case "getIABTCFValue":
                    getIABTCFValue(jsonObject);
                    break;
                case "resetUMP":
                    resetUMP(jsonObject);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads flags with JSON defaults: a missing tagForUnderAgeOfConsent is false and a missing
     * geography is an empty string. needLoadAndPresent is true only for the string "1"; a JSON
     * boolean true becomes "true" through optString and counts as false.
     */
    private void requestConsentInfoUpdate(JSONObject jsonObject) {
        try {
            boolean tagForUnderAgeOfConsent = jsonObject.optBoolean("tagForUnderAgeOfConsent");
            String geography = jsonObject.optString("geography");
            boolean needLoadAndPresent = "1".equals(jsonObject.optString("needLoadAndPresent"));

            // Stays null for a missing or empty array, so the manager gets null rather than a
            // zero-length array; for ["a","b"] it becomes a two-element array.
            String[] testDeviceIds = null;
            if (jsonObject.has("testDeviceIds")) {
                JSONArray deviceArray = jsonObject.optJSONArray("testDeviceIds");
                if (deviceArray != null && deviceArray.length() > 0) {
                    testDeviceIds = new String[deviceArray.length()];
                    for (int i = 0; i != deviceArray.length(); i++) {
                        testDeviceIds[i] = deviceArray.optString(i);
                    }
                }
            }
            // myCtx must be an Activity; otherwise the cast throws and the outer catch swallows it
            // with no reply. The callback mutates and echoes the request JSON, so the reply keeps
            // the caller's methodId and channel.
            googleMobileAdsConsentManager.gatherConsent((Activity) myCtx, tagForUnderAgeOfConsent, geography, needLoadAndPresent, testDeviceIds, consentError -> {
                if (consentError != null) {
                    try {
                        // Failure replies use respCode 10000 and carry the consent error's code
                        // and message.
                        jsonObject.put("respCode", 10000);
                        jsonObject.put("respMsg", "fail");
                        jsonObject.put("errorCode", consentError.getErrorCode());
                        jsonObject.put("errorMsg", consentError.getMessage());
                        UniSdkUtils.w(TAG, String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                        extendFuncCall(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        jsonObject.put("respCode", 0);
                        jsonObject.put("respMsg", "success");
                        // The consent state fields are added only when the caller asked for the
                        // form to be loaded and shown in the same call.
                        if (needLoadAndPresent) {
                            jsonObject.put("canRequestAds", googleMobileAdsConsentManager.canRequestAds());
                            jsonObject.put("privacyOptionsRequirementStatus", googleMobileAdsConsentManager.isPrivacyOptionsRequired());
                        }
                        extendFuncCall(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no local try here, so a failed Activity cast propagates to handleUMPMethod's catch
     * and no reply is sent. On success the reply always includes canRequestAds and
     * privacyOptionsRequirementStatus.
     */
    private void loadAndPresentIfRequired(JSONObject jsonObject) {
        googleMobileAdsConsentManager.loadAndShowConsentFormIfRequired((Activity) myCtx, consentError -> {
            if (consentError != null) {
                try {
                    jsonObject.put("respCode", 10000);
                    jsonObject.put("respMsg", "fail");
                    jsonObject.put("errorCode", consentError.getErrorCode());
                    jsonObject.put("errorMsg", consentError.getMessage());
                    UniSdkUtils.w(TAG, String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                    extendFuncCall(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    jsonObject.put("respCode", 0);
                    jsonObject.put("respMsg", "success");
                    jsonObject.put("canRequestAds", googleMobileAdsConsentManager.canRequestAds());
                    jsonObject.put("privacyOptionsRequirementStatus", googleMobileAdsConsentManager.isPrivacyOptionsRequired());
                    extendFuncCall(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Answers synchronously from the manager's current state, putting the boolean under "result".
     */
    private void canRequestAds(JSONObject jsonObject) {
        try {
            jsonObject.put("respCode", 0);
            jsonObject.put("respMsg", "success");
            jsonObject.put("result", googleMobileAdsConsentManager.canRequestAds());
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success replies carry only respCode 0 and respMsg, with no state fields; the caller can
     * query them afterwards through canRequestAds or privacyOptionsRequirementStatus.
     */
    private void presentPrivacyOptionsForm(JSONObject jsonObject) {
        try {
            googleMobileAdsConsentManager.showPrivacyOptionsForm((Activity) myCtx, consentError -> {
                if (consentError !=  null) {
                    try {
                        jsonObject.put("respCode", 10000);
                        jsonObject.put("respMsg", "fail");
                        jsonObject.put("errorCode", consentError.getErrorCode());
                        jsonObject.put("errorMsg", consentError.getMessage());
                        UniSdkUtils.w(TAG, String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                        extendFuncCall(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        jsonObject.put("respCode", 0);
                        jsonObject.put("respMsg", "success");
                        extendFuncCall(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous; "result" holds the manager's isPrivacyOptionsRequired value.
     */
    private void privacyOptionsRequirementStatus(JSONObject jsonObject) {
        try {
            jsonObject.put("respCode", 0);
            jsonObject.put("respMsg", "success");
            jsonObject.put("result", googleMobileAdsConsentManager.isPrivacyOptionsRequired());
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key reaches the manager as an empty string.
     */
    private void getIABTCFValue(JSONObject jsonObject) {
        try {
            String key = jsonObject.optString("key");
            String value = googleMobileAdsConsentManager.getIABTCFValue(key);
            // When the manager hands back the key string unchanged, that is treated as a parameter
            // error: respCode 2 and an empty result. Any other value is returned under "result"
            // with respCode 0.
            if (key.equals(value)) {
                jsonObject.put("respCode", 2);
                jsonObject.put("respMsg", "参数错误（是否必填、类型错误）");
                jsonObject.put("result", "");
            } else {
                jsonObject.put("respCode", 0);
                jsonObject.put("respMsg", "success");
                jsonObject.put("result", value);
            }
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply is sent right after resetUMP returns; exceptions from the reset skip the reply.
     */
    private void resetUMP(JSONObject jsonObject) {
        try {
            googleMobileAdsConsentManager.resetUMP();
            jsonObject.put("respCode", 0);
            jsonObject.put("respMsg", "success");
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new JSON object instead of echoing a request, announcing initSDK on the "admob"
     * channel with initialized set to true.
     */
    @Override
    public void onInitializationComplete() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel", getChannel());
            jsonObject.put("methodId", "initSDK");
            jsonObject.put("initialized", true);
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in a fixed order. The LDU option is applied on loadAd only. A request with no
     * adUnitId stops here, before any global state changes. Then the request configuration, test
     * devices, npa and GdprUtils are set, and AdvUtil.process runs last so loads see the new
     * state.
     */
    @Override
    public void onAfterChecking(JSONObject jsonObject) {
        try {
            String methodId = jsonObject.optString("methodId");
            UniSdkUtils.d(TAG, "onAfterChecking -> methodId=" + methodId);
            // loadAd 时设置 facebook 的 LDU
            if ("loadAd".equalsIgnoreCase(methodId)) {
                setFacebookDataProcessingOptions();
            }
            // Both loadAd and showAd need an adUnitId; without one, nothing below runs and no
            // callback is sent.
            if (TextUtils.isEmpty(jsonObject.optString("adUnitId"))) {
                UniSdkUtils.e(TAG, "invalid ad adUnitId");
                return;
            }

            String[] testDeviceIds = null;
            if (jsonObject.has("testDeviceIds")) {
                JSONArray deviceArray = jsonObject.optJSONArray("testDeviceIds");
                if (deviceArray != null && deviceArray.length() > 0) {
                    testDeviceIds = new String[deviceArray.length()];
                    for (int i = 0; i != deviceArray.length(); i++) {
                        testDeviceIds[i] = deviceArray.optString(i);
                    }
                }
            }

            // Maps 1 to ENABLED, 2 to DISABLED and everything else to DEFAULT, including a missing
            // key, which optInt reads as 0.
            int publisherPrivacyPersonalizationState = jsonObject.optInt("publisherPrivacyPersonalizationState");
            RequestConfiguration.PublisherPrivacyPersonalizationState personalizationState = RequestConfiguration.PublisherPrivacyPersonalizationState.DEFAULT;
            if (publisherPrivacyPersonalizationState == 1) {
                personalizationState = RequestConfiguration.PublisherPrivacyPersonalizationState.ENABLED;
            } else if (publisherPrivacyPersonalizationState == 2) {
                personalizationState = RequestConfiguration.PublisherPrivacyPersonalizationState.DISABLED;
            }

            RequestConfiguration.Builder builder = new RequestConfiguration.Builder().setPublisherPrivacyPersonalizationState(personalizationState);
            // Test device ids are applied only when a non-empty list is given.
            if (testDeviceIds != null && testDeviceIds.length > 0) {
                builder.setTestDeviceIds(Arrays.asList(testDeviceIds));
            }
            // The configuration is global to MobileAds and is rebuilt on every checked request,
            // show requests included. A request without testDeviceIds installs a configuration
            // with none set.
            MobileAds.setRequestConfiguration(builder.build());

            // for interstitial test devices
            UniAdmobAdapter.testDevicesForInterstitial = testDeviceIds;

            // npa is true only for the string "1" or a JSON boolean true. For example, "npa":1 as
            // a number matches neither branch and leaves it false.
            npa = false;
            Object npaValue = jsonObject.opt("npa");
            if (npaValue != null) {
                try {
                    if (npaValue instanceof String) {
                        npa = "1".equals(npaValue);
                    } else if (npaValue instanceof Boolean) {
                        npa = (Boolean) npaValue;
                    }
                } catch (Exception ignored) {}
            }

            // GdprUtils gets the inverse flag, so npa true passes false.
            GdprUtils.set(myCtx, !npa);

            // Passes this instance twice, once as the ad host and once as the NewAdListener whose
            // newAdv supplies the ad objects.
            AdvUtil.process(jsonObject.toString(), this, AdvUtil.TYPE_ALL, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns loadAd into onAdFailedToLoad and showAd into onAdFailedToShow, both with errorCode
     * -10, and writes them into the given JSON. Any other methodId sends nothing.
     */
    private void callbackNotInit(String methodId, JSONObject jsonObject) {
        String callbackMethodId = null;
        if ("loadAd".equalsIgnoreCase(methodId)) {
            callbackMethodId = "onAdFailedToLoad";
        } else if ("showAd".equalsIgnoreCase(methodId)) {
            callbackMethodId = "onAdFailedToShow";
        }

        if (!TextUtils.isEmpty(callbackMethodId)) {
            try {
                jsonObject.putOpt("methodId", callbackMethodId);
                jsonObject.putOpt("errorCode", -10);
                jsonObject.putOpt("errorMessage", "admob sdk not init");
                extendFuncCall(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any type other than the three listed returns null.
     */
    @Override
    public AdCommonInterface newAdv(String adUnitId, String type) {
        if ("interstitial".equals(type)) {
            return new InterstitialImpl(adUnitId);
        } else if ("rewardedVideo".equals(type)) {
            return new RewardedAdImpl(adUnitId);
        } else if ("rewardedInterstitial".equals(type)) {
            return new RewardedInterstitialImpl(adUnitId);
        }
        return null;
    }

    /**
     * Stamps the unit's finish time before confirming. The confirmation result is only logged and
     * does not feed back into any callback.
     */
    private static void confirmAdv(String channel, final String adUnitId, final AdUnit adunit) {
        UniSdkUtils.i(TAG, "confirm_adv_rw call");
        adunit.markFinishTime();
        AdvUtil.confirmAdv(channel, adUnitId, adunit, new AdvGas.AdvGasCallback() {
            @Override
            public void onResult(AdvGas.AdvGasCallbackResult advGasCallbackResult, String data) {
                UniSdkUtils.i(TAG, "onResult:" + advGasCallbackResult + "/" + data);
            }
        }, false);
    }

    /**
     * Uses -999 and an empty message as the no-error values; handlePaidEvent also uses -999 for
     * success.
     */
    private void onAdMobAdCallback(final String methodId, final AdUnit adUnit, Object adUnitObj, final String adUnitId) {
        onAdMobAdCallback(methodId, adUnit, adUnitObj, adUnitId, -999, "");
    }

    /**
     * The ad object is cast according to adUnit.type, so the type string must match the object
     * that the matching inner class stores. A null object leaves all three references null, and
     * isLoaded becomes false. Because each inner class keeps its last loaded ad, a later failed
     * load still passes that earlier object, so isLoaded reports true. An unknown type is logged
     * and no callback is sent.
     */
    private void onAdMobAdCallback(final String methodId, final AdUnit adUnit, Object adUnitObj, final String adUnitId, final int errorCode, final String errorMessage) {
        final InterstitialAd interstitialAd;
        final RewardedInterstitialAd rewardedInterstitialAd;
        final RewardedAd rewardedAd;
        if (adUnitObj == null) {
            interstitialAd = null;
            rewardedInterstitialAd = null;
            rewardedAd = null;
        } else if (adUnit.type.equalsIgnoreCase("interstitial")) {
            interstitialAd = (InterstitialAd) adUnitObj;
            rewardedInterstitialAd = null;
            rewardedAd = null;
        } else if (adUnit.type.equalsIgnoreCase("rewardedVideo")) {
            rewardedInterstitialAd = null;
            rewardedAd = (RewardedAd) adUnitObj;
            interstitialAd = null;
        } else if (adUnit.type.equalsIgnoreCase("rewardedInterstitial")) {
            rewardedInterstitialAd = (RewardedInterstitialAd) adUnitObj;
            interstitialAd = null;
            rewardedAd = null;
        } else {
            UniSdkUtils.e(TAG, "error happened(1)");
            return;
        }

        // Translates Google's event names into the names callers expect; see getCallbackMethodId.
        String callbackMethodId = getCallbackMethodId(methodId);

        // adapter stays empty when the ad has no response info; isLoaded is false only when no ad
        // object was passed.
        String adapter = "";
        boolean isLoaded = true;
        if (interstitialAd != null) {
            if (interstitialAd.getResponseInfo() != null) {
                adapter = interstitialAd.getResponseInfo().getMediationAdapterClassName();
            }
        } else if (rewardedInterstitialAd != null) {
            if (rewardedInterstitialAd.getResponseInfo() != null) {
                adapter = rewardedInterstitialAd.getResponseInfo().getMediationAdapterClassName();
            }
        } else if (rewardedAd != null) {
            if (rewardedAd.getResponseInfo() != null) {
                adapter = rewardedAd.getResponseInfo().getMediationAdapterClassName();
            }
        } else {
            isLoaded = false;
        }

        // The trailing arguments are key/value pairs; the same isLoaded value is sent under two
        // keys.
        AdvUtil.onAdCallback(this, callbackMethodId, adUnitId, adUnit, errorCode, errorMessage,
                "adapter", adapter,
                "isLoaded", isLoaded,
                "isAdLoaded", isLoaded);
    }

    /**
     * Empty or null input gives an empty string. Listed names are renamed, for example
     * onAdDismissedFullScreenContent becomes onAdClosed and onRewardedInterstitialAdLoaded becomes
     * onAdLoaded. Unlisted names such as onAdLoaded, onAdImpression and onError pass through
     * unchanged.
     */
    private static String getCallbackMethodId(String methodId) {
        if (TextUtils.isEmpty(methodId)) {
            return "";
        }

        String callbackMethodId;
        if (methodId.equalsIgnoreCase("onUserEarnedReward")) {
            callbackMethodId = "onAdRewarded";
        } else if (methodId.equalsIgnoreCase("onRewardedInterstitialAdLoaded")) {
            callbackMethodId = "onAdLoaded";
        } else if (methodId.equalsIgnoreCase("onAdShowedFullScreenContent")) {  // 全屏广告
            callbackMethodId = "onAdOpened";
        } else if (methodId.equalsIgnoreCase("onRewardedVideoStarted")) {  // 视频开始播放
            callbackMethodId = "onVideoStarted";
        } else if (methodId.equalsIgnoreCase("onAdDismissedFullScreenContent")) {  // 广告被关闭
            callbackMethodId = "onAdClosed";
        } else if (methodId.equalsIgnoreCase("onRewardedInterstitialAdFailedToLoad")) {
            callbackMethodId = "onAdFailedToLoad";
        } else if (methodId.equalsIgnoreCase("onAdFailedToShowFullScreenContent")) {
            callbackMethodId = "onAdFailedToShow";
        } else {
            callbackMethodId = methodId;
        }
        return callbackMethodId;
    }

    /**
     * Builds a log string of the form ad(metadata,adapterClass); a null ad gives an empty string,
     * so the logging works before any ad has loaded.
     */
    private static String getAdString(RewardedInterstitialAd ad) {
        if (ad == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder().append(ad).append("(").append(ad.getAdMetadata());
        if (ad.getResponseInfo() != null) {
            stringBuilder.append(",").append(ad.getResponseInfo().getMediationAdapterClassName());
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    private static String getAdString(RewardedAd ad) {
        if (ad == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder().append(ad).append("(").append(ad.getAdMetadata());
        if (ad.getResponseInfo() != null) {
            stringBuilder.append(",").append(ad.getResponseInfo().getMediationAdapterClassName());
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Interstitial ads have no metadata here, so the output has an empty slot, for example
     * "ad(,adapterClass)".
     */
    private static String getAdString(InterstitialAd ad) {
        if (ad == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder().append(ad).append("(");
        if (ad.getResponseInfo() != null) {
            stringBuilder.append(",").append(ad.getResponseInfo().getMediationAdapterClassName());
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Reports the same value as getSDKVersion, VER, converted to a string.
     */
    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion() + "";
    }

    /**
     * One instance per adUnitId; it holds the last rewarded ad that loaded, which show() uses.
     */
    private class RewardedAdImpl implements AdCommonInterface {
        private final String adUnitId;
        private RewardedAd rewardedAd;

        RewardedAdImpl(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void load(final AdUnit adUnit) {
            // With npa set, the request carries an extras bundle with "npa" set to "1" for the
            // AdMob adapter, and the flag is mirrored into UniAdmobAdapter for its own use.
            AdRequest.Builder builder = new AdRequest.Builder();
            if (npa) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            UniAdmobAdapter.npaRewarded = npa;

            RewardedAdLoadCallback callback = new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd pRewardedAd) {
                    // The ad is stored before the callback is reported, so a show triggered from
                    // the onAdLoaded handler finds it.
                    rewardedAd = pRewardedAd;
                    UniSdkUtils.i(TAG, "onAdLoaded: " + getAdString(rewardedAd));
                    onAdMobAdCallback("onAdLoaded", adUnit, rewardedAd, adUnitId);

                    // The paid-event listener is attached to each newly loaded ad, so revenue
                    // pings are tied to this adUnitId and AdUnit.
                    rewardedAd.setOnPaidEventListener(new com.google.android.gms.ads.OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@androidx.annotation.NonNull AdValue adValue) {
                            handlePaidEvent(adValue, pRewardedAd.getResponseInfo(), adUnitId, adUnit);
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // The ad passed here is whatever an earlier load left, possibly null, and the
                    // load error's code and message are forwarded.
                    UniSdkUtils.w(TAG, "onAdFailedToLoad: " + getAdString(rewardedAd) + ", " + loadAdError);
                    onAdMobAdCallback("onAdFailedToLoad", adUnit, rewardedAd, adUnitId, loadAdError.getCode(), loadAdError.getMessage());
                }
            };

            RewardedAd.load(myCtx, adUnitId, builder.build(), callback);
        }

        @Override
        public boolean show(final AdUnit adUnit) {
            // Without a loaded ad, this reports "onError" with code -1 and returns false, and
            // Google is not called.
            if (rewardedAd == null) {
                AdvUtil.onAdCallback(SdkAdMob.this, getCallbackMethodId("onError"), adUnitId, adUnit, -1, "ad not loaded");
                return false;
            }
            // The content callback is set anew on every show, capturing the AdUnit of the current
            // show call.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@androidx.annotation.NonNull AdError adError) {
                    UniSdkUtils.i(TAG, "onAdFailedToShowFullScreenContent: "  + adError.getCode() + ", " + adError.getMessage());
                    onAdMobAdCallback("onAdFailedToShowFullScreenContent", adUnit, rewardedAd, adUnitId, adError.getCode(), adError.getMessage());
                }
                @Override
                public void onAdShowedFullScreenContent() {
                    UniSdkUtils.i(TAG, "onAdShowedFullScreenContent: " + getAdString(rewardedAd));
                    // Only the rewarded type stamps a show time on the unit.
                    adUnit.markShowTime();
                    onAdMobAdCallback("onAdShowedFullScreenContent", adUnit, rewardedAd, adUnitId);
                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    UniSdkUtils.i(TAG, "onAdDismissedFullScreenContent: " + getAdString(rewardedAd));
                    onAdMobAdCallback("onAdDismissedFullScreenContent", adUnit, rewardedAd, adUnitId);
                }

                @Override
                public void onAdImpression() {
                    UniSdkUtils.i(TAG, "onAdImpression: " + getAdString(rewardedAd));
                    onAdMobAdCallback("onAdImpression", adUnit, rewardedAd, adUnitId);
                }
            });
            // The reward is reported first, then confirmed through confirmAdv, which also stamps
            // the finish time.
            rewardedAd.show((Activity) myCtx, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@androidx.annotation.NonNull RewardItem rewardItem) {
                    UniSdkUtils.i(TAG, "onUserEarnedReward: " + getAdString(rewardedAd));
                    onAdMobAdCallback("onUserEarnedReward", adUnit, rewardedAd, adUnitId);
                    confirmAdv(getChannel(), adUnitId, adUnit);
                }
            });
            return true;
        }
    }

    /**
     * Same load and show shape as RewardedAdImpl, but without a reward listener.
     */
    private class InterstitialImpl implements AdCommonInterface {
        private final String adUnitId;
        private InterstitialAd interstitialAd;

        InterstitialImpl(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void load(final AdUnit adUnit) {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (npa) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            // Interstitial loads mirror npa into their own UniAdmobAdapter flag.
            UniAdmobAdapter.npaInterstitial = npa;

            InterstitialAd.load(myCtx, adUnitId, builder.build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd pInterstitialAd) {
                    interstitialAd = pInterstitialAd;
                    UniSdkUtils.i(TAG, "onAdLoaded: " + getAdString(interstitialAd));
                    onAdMobAdCallback("onAdLoaded", adUnit, interstitialAd, adUnitId);

                    interstitialAd.setOnPaidEventListener(new com.google.android.gms.ads.OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@androidx.annotation.NonNull AdValue adValue) {
                            handlePaidEvent(adValue, pInterstitialAd.getResponseInfo(), adUnitId, adUnit);
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Unlike the other two types, this log line leaves out the LoadAdError text;
                    // the code and message still go to the callback.
                    UniSdkUtils.w(TAG, "onAdFailedToLoad: " + getAdString(interstitialAd));
                    onAdMobAdCallback("onAdFailedToLoad", adUnit, interstitialAd, adUnitId, loadAdError.getCode(), loadAdError.getMessage());
                }
            });
        }

        @Override
        public boolean show(final AdUnit adUnit) {
            if (interstitialAd == null) {
                AdvUtil.onAdCallback(SdkAdMob.this, getCallbackMethodId("onError"), adUnitId, adUnit, -1, "ad not loaded");
                return false;
            }
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@androidx.annotation.NonNull AdError adError) {
                    UniSdkUtils.i(TAG, "onAdFailedToShowFullScreenContent: "  + adError.getCode() + ", " + adError.getMessage());
                    onAdMobAdCallback("onAdFailedToShowFullScreenContent", adUnit, interstitialAd, adUnitId, adError.getCode(), adError.getMessage());
                }
                @Override
                public void onAdShowedFullScreenContent() {
                    UniSdkUtils.i(TAG, "onAdShowedFullScreenContent: " + getAdString(interstitialAd));
                    onAdMobAdCallback("onAdShowedFullScreenContent", adUnit, interstitialAd, adUnitId);
                    // With no reward event, an interstitial is confirmed as soon as it is shown.
                    confirmAdv(getChannel(), adUnitId, adUnit);
                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    UniSdkUtils.i(TAG, "onAdDismissedFullScreenContent: " + getAdString(interstitialAd));
                    onAdMobAdCallback("onAdDismissedFullScreenContent", adUnit, interstitialAd, adUnitId);
                }

                @Override
                public void onAdImpression() {
                    UniSdkUtils.i(TAG, "onAdImpression: " + getAdString(interstitialAd));
                    onAdMobAdCallback("onAdImpression", adUnit, interstitialAd, adUnitId);
                }
            });
            interstitialAd.show((Activity) myCtx);
            return true;
        }
    }

    /**
     * Load events use Google names specific to rewarded-interstitial ads, which
     * getCallbackMethodId maps to onAdLoaded and onAdFailedToLoad. No impression callback is
     * forwarded for this type.
     */
    private class RewardedInterstitialImpl implements AdCommonInterface {
        private final String adUnitId;
        private RewardedInterstitialAd rewardedInterstitialAd;

        RewardedInterstitialImpl(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override
        public void load(final AdUnit adUnit) {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (npa) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            // Shares UniAdmobAdapter's rewarded npa flag with RewardedAdImpl, so whichever of the
            // two loads last sets that flag.
            UniAdmobAdapter.npaRewarded = npa;

            RewardedInterstitialAd.load(myCtx, adUnitId, builder.build(), new RewardedInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedInterstitialAd pRewardedInterstitialAd) {
                    rewardedInterstitialAd = pRewardedInterstitialAd;
                    UniSdkUtils.i(TAG, "onRewardedInterstitialAdLoaded: " + getAdString(rewardedInterstitialAd));
                    onAdMobAdCallback("onRewardedInterstitialAdLoaded", adUnit, rewardedInterstitialAd, adUnitId);

                    rewardedInterstitialAd.setOnPaidEventListener(new com.google.android.gms.ads.OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(@androidx.annotation.NonNull AdValue adValue) {
                            handlePaidEvent(adValue, pRewardedInterstitialAd.getResponseInfo(), adUnitId, adUnit);
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    UniSdkUtils.w(TAG, "onRewardedInterstitialAdFailedToLoad: " + getAdString(rewardedInterstitialAd) + ", " + loadAdError);
                    onAdMobAdCallback("onRewardedInterstitialAdFailedToLoad", adUnit, rewardedInterstitialAd, adUnitId, loadAdError.getCode(), loadAdError.getMessage());
                }
            });
        }

        @Override
        public boolean show(final AdUnit adUnit) {
            // Like the other types, a missing ad gives an "onError" callback with code -1 and a
            // false return.
            if (rewardedInterstitialAd == null) {
                AdvUtil.onAdCallback(SdkAdMob.this, getCallbackMethodId("onError"), adUnitId, adUnit, -1, "ad not loaded");
                UniSdkUtils.i(TAG, "show: rewardedInterstitialAd is null, No execution onRewardedInterstitialAdLoaded");
                return false;
            }
            rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@androidx.annotation.NonNull AdError adError) {
                    UniSdkUtils.i(TAG, "onAdFailedToShowFullScreenContent: "  + adError.getCode() + ", " + adError.getMessage());
                    onAdMobAdCallback("onAdFailedToShowFullScreenContent", adUnit, rewardedInterstitialAd, adUnitId, adError.getCode(), adError.getMessage());
                }
                @Override
                public void onAdShowedFullScreenContent() {
                    UniSdkUtils.i(TAG, "onAdShowedFullScreenContent: " + getAdString(rewardedInterstitialAd));
                    onAdMobAdCallback("onAdShowedFullScreenContent", adUnit, rewardedInterstitialAd, adUnitId);
                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    UniSdkUtils.i(TAG, "onAdDismissedFullScreenContent: " + getAdString(rewardedInterstitialAd));
                    onAdMobAdCallback("onAdDismissedFullScreenContent", adUnit, rewardedInterstitialAd, adUnitId);
                }
            });
            // Confirms the view only after the user earns the reward; the log line also records
            // the reward type and amount.
            rewardedInterstitialAd.show((Activity) myCtx, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@androidx.annotation.NonNull RewardItem rewardItem) {
                    UniSdkUtils.i(TAG, "onUserEarnedReward: " + getAdString(rewardedInterstitialAd) + ", " + rewardItem.getType() + ", " + rewardItem.getAmount());
                    onAdMobAdCallback("onUserEarnedReward", adUnit, rewardedInterstitialAd, adUnitId);
                    confirmAdv(getChannel(), adUnitId, adUnit);
                }
            });
            return true;
        }
    }

    /**
     * Converts Google's revenue value and response info into JSON through
     * AdRevenueResponseInfoParser. If either parse returns null, the ping is still sent but
     * carries code -1 and an explanatory message. Otherwise it carries -999 and a null message.
     */
    private void handlePaidEvent(AdValue adValue, com.google.android.gms.ads.ResponseInfo responseInfo, String adUnitId, AdUnit adUnit) {
        UniSdkUtils.d(TAG, "handlePaidEvent -> adUnitId: " + adUnitId);
        JSONObject revenueInfo = AdRevenueResponseInfoParser.parseRevenue(adValue);
        JSONObject responseInfoMap = AdRevenueResponseInfoParser.parseResponseInfo(responseInfo);

        String paidMsg = null;
        int paidCode = -999;

        if ( revenueInfo == null || responseInfoMap == null ) {
            paidMsg = "failed to parse revenue or response info";
            paidCode = -1;
        }

        // The event name is fixed and does not pass through getCallbackMethodId.
        AdvUtil.onAdCallback(this, "onAdImpressionValuePingback", adUnitId, adUnit, paidCode, paidMsg,
                "revenueInfo", revenueInfo,
                "responseInfo", responseInfoMap);
    }

    // ========== base method ==========

    public String getChannel() {
        // The lowercase "admob" is compared ignoring case against the channel field of incoming
        // commands and is used as the channel for confirmAdv.
        return CHANNEL;
    }

    public String getSDKVersion() {
        return VER;
    }

    /**
     * The login, account and order hooks do nothing, and the session getters return null; the
     * constructor marks this channel as no-pay.
     */
    public void login() {

    }

    public void logout() {

    }

    public void openManager() {

    }

    public void checkOrder(OrderInfo orderInfo) {

    }

    public String getLoginUid() {
        return null;
    }

    public String getLoginSession() {
        return null;
    }

    public void upLoadUserInfo() {

    }
}
