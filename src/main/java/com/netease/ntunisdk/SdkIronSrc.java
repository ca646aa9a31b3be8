/*
 * Connects the ironSource LevelPlay ad SDK to the SdkBase channel framework and its AdvUtil ad
 * flow. IronSource is started either by init, using the DK_APP_KEY property, or by an "initSdk"
 * extendFunc command. Both paths install one RwAdManager as IronSource's rewarded-video listener,
 * and a non-null rwAdManager then serves as the "initialised" flag that gates later ad commands.
 * extendFunc sends privacy settings to PrivacyConfig, ignores other channels, and passes the
 * remaining ad commands to AdvUtil.process. newAdv supplies per-unit rewarded (IsRvAdImpl) and
 * interstitial (IsItAdImpl) objects, which report events back through AdvUtil.onAdCallback.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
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
import com.netease.ntunisdk.ironsource.PrivacyConfig;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ironSource 广告平台
 */
public class SdkIronSrc extends SdkBase implements NewAdListener {
    private final static String TAG = "SdkIronSrc";
    /**
     * Compared by equalChannel against the "channel" field of every extendFunc request; it is also
     * the channel passed to AdvUtil.confirmAdv.
     */
    private final static String CHANNEL = "iron_source";
    /**
     * Returned by both getSDKVersion and getUniSDKVersion.
     */
    private final static String VER = "8.4.0";

    /**
     * config api
     */
    private PrivacyConfig privacyConfig;

    /**
     * Stays null until IronSource is initialised with a usable app key. While it is null, initSdk
     * may still run, extendFunc drops ad commands, and loadRwAd returns false.
     */
    private RwAdManager rwAdManager = null;

    public SdkIronSrc(Context context) {
        super(context);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);

        // Receives "setConfig" commands for any channel, not only this one.
        privacyConfig = new PrivacyConfig(this);
    }

    /**
     * finishInit(0) is reported even when the app key is missing. In that case IronSource is never
     * started and rwAdManager stays null, so a later "initSdk" command can still initialise it.
     */
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");

        AdvUtil.init(myCtx);

        String appKey = getPropStr("DK_APP_KEY");
        UniSdkUtils.i(TAG, "appKey: " + appKey);
        // The placeholder "NtUniSDKParamNone" is treated the same as an empty key.
        if (TextUtils.isEmpty(appKey) || "NtUniSDKParamNone".equalsIgnoreCase(appKey)) {
            UniSdkUtils.i(TAG, "appKey is found to be null or empty, go on");
        } else {
            // The shared rewarded listener is registered before IronSource.init, so the manager is
            // already in place when the SDK starts.
            IronSource.setLevelPlayRewardedVideoListener(rwAdManager = new RwAdManager());
            // Adapter debug logging is on in debug builds, or when a file named "debug" exists in
            // the app's external files directory.
            boolean adaptersDebug = UniSdkUtils.isDebug || new File(myCtx.getExternalFilesDir(null), "debug").exists();
            IronSource.setAdaptersDebug(adaptersDebug);
            // myCtx must be an Activity here, otherwise this cast throws ClassCastException.
            IronSource.init((Activity) myCtx, appKey);
        }

        if (listener != null) {
            listener.finishInit(0);
        }
    }

    /**
     * 独立初始化sdk
     */
    private void initIronSrcForExtendFunc(final JSONObject jsonObj) {

        // The key is looked up in three places in order: the request's "appKey", then this
        // channel's DK_APP_KEY property, then the global SdkMgr DK_APP_KEY, which is passed as the
        // second argument to getPropStr.
        final String appKey = jsonObj.optString("appKey", getPropStr("DK_APP_KEY", //该方式优先
                SdkMgr.getInst().getPropStr("DK_APP_KEY")));//兼容老方式
        UniSdkUtils.i(TAG, "initIronSrcSdkForExtendFunc - appKey: " + appKey);

        // The already-initialised check runs first. If init already started IronSource, or an
        // earlier initSdk succeeded, a repeat request gets "sdk init already" even when it carries
        // a valid key.
        if (rwAdManager != null) {
            initSdkCallback(jsonObj, false, "sdk init already");
        } else if (TextUtils.isEmpty(appKey) || "NtUniSDKParamNone".equalsIgnoreCase(appKey)) {
            initSdkCallback(jsonObj, false, "appKey invalid");
        } else {
            // Unlike init, this path does not call setAdaptersDebug.
            IronSource.setLevelPlayRewardedVideoListener(rwAdManager = new RwAdManager());
            IronSource.init((Activity) myCtx, appKey);

            // Success is reported as soon as IronSource.init returns, not on any completion event
            // from IronSource.
            initSdkCallback(jsonObj, true, "suc");
        }
    }

    /**
     * Writes "result" and "message" into the caller's own request object and sends the whole
     * object back through extendFuncCall, so fields such as methodId and channel come back with
     * it. Any failure is only logged.
     */
    private void initSdkCallback(JSONObject jsonObj, boolean result, String msg) {
        try {
            jsonObj.putOpt("result", result);
            jsonObj.putOpt("message", msg);
            extendFuncCall(jsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    /**
     * Payment, login and account hooks do nothing here; this channel handles only ads and privacy
     * settings.
     */
    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    public void login() {

    }

    public void logout() {

    }

    public void upLoadUserInfo() {

    }

    @Override
    public void sdkOnPause() {
        UniSdkUtils.i(TAG, "sdkOnPause");
        // IronSource receives the host Activity's pause and resume events; the cast needs myCtx to
        // be an Activity.
        IronSource.onPause((Activity) myCtx);
    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.i(TAG, "sdkOnResume");
        IronSource.onResume((Activity) myCtx);
    }

    /**
     * RwAdManager has a single forwarding slot, so rewarded callbacks go to whichever ad unit was
     * shown last. This does nothing before initialisation.
     */
    private void registerRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        if (rwAdManager != null) {
            rwAdManager.spcListener = listener;
        }
    }

    /**
     * No network request is made here. The result comes from RwAdManager.loadAd's availability and
     * placement check, and is false when the SDK is not initialised.
     */
    private boolean loadRwAd(String placementName) {
        return rwAdManager != null && rwAdManager.loadAd(placementName);
    }

    /**
     * No login exists for this channel, so the user id and session are always null.
     */
    public String getLoginUid() {
        return null;
    }

    public String getLoginSession() {
        return null;
    }

    public void openManager() {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    public String getSDKVersion() {
        return VER;
    }

    /**
     * TextUtils.equals accepts null. A request with no "channel" field gives "" from optString and
     * does not match.
     */
    private boolean equalChannel(String channel) {
        return TextUtils.equals(channel, getChannel());
    }

    /**
     * Dispatch order matters. "setConfig" skips the channel filter, "initSdk" and "setUserId" work
     * before initialisation, and every other command needs rwAdManager to be set.
     */
    @Override
    public void extendFunc(String jsonParam) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonParam);

        try {
            JSONObject jsonParams = new JSONObject(jsonParam);
            String methodId = jsonParams.optString("methodId");
            String channel = jsonParams.optString("channel");

            if ("setConfig".equals(methodId)) {
                // The request's channel is passed along, so PrivacyConfig decides which channel
                // the settings apply to.
                privacyConfig.setConfig(channel, jsonParams);
                return;
            } else if (!equalChannel(channel)) {
                UniSdkUtils.i(TAG, "not for this");
                return;
            }

            if ("initSdk".equalsIgnoreCase(methodId)) { // 不使用通用
                initIronSrcForExtendFunc(jsonParams);
            } else if ("setUserId".equalsIgnoreCase(methodId)) {
                // "value" is used first, then "userId". For example,
                // {"methodId":"setUserId","channel":"iron_source","userId":"u1"} calls
                // setUserId("u1"). If both are empty, only a warning is logged.
                String userId = jsonParams.optString("value", jsonParams.optString("userId"));
                if (!TextUtils.isEmpty(userId)) {
                    IronSource.setUserId(userId);
                    UniSdkUtils.i(TAG, "do setUserId: " + userId);
                } else {
                    UniSdkUtils.w(TAG, "userId is null or empty");
                }
            } else if (rwAdManager == null) {
                UniSdkUtils.i(TAG, "not init independently");
            } else if ("validateIntegration".equalsIgnoreCase(methodId)) {
                IntegrationHelper.validateIntegration((Activity) myCtx);
            } else {
                // The raw JSON string is forwarded with TYPE_BOTH, and this object is passed as
                // both the SDK and the NewAdListener whose newAdv creates the ad units.
                AdvUtil.process(jsonParam, this, AdvUtil.TYPE_BOTH, this);
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged, and the caller gets no callback.
            e.printStackTrace();
        }
    }

    @SuppressWarnings("WeakerAccess")
    static class RwAdManager implements LevelPlayRewardedVideoListener {
        LevelPlayRewardedVideoListener spcListener;

        RwAdManager() {
            spcListener = null;
        }

        /**
         * Returns true only when a rewarded video is available and the placement name resolves to
         * a Placement. For example, if a video is ready but the unit id matches no placement, it
         * returns false.
         */
        boolean loadAd(String placementName) {
            if (!IronSource.isRewardedVideoAvailable()) {
                return false;
            }
            Placement placement = IronSource.getRewardedVideoPlacementInfo(placementName);
            UniSdkUtils.i(TAG, "get placement: " + placement);
            return placement != null;
        }

        @Override
        public void onAdAvailable(AdInfo adInfo) {
            if (null != spcListener) {
                spcListener.onAdAvailable(adInfo);
            }
        }

        @Override
        public void onAdUnavailable() {
            if (null != spcListener) {
                spcListener.onAdUnavailable();
            }
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
            if (null != spcListener) {
                spcListener.onAdOpened(adInfo);
            }
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            if (null != spcListener) {
                spcListener.onAdShowFailed(ironSourceError, adInfo);
            }
        }

        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            if (null != spcListener) {
                spcListener.onAdClicked(placement, adInfo);
            }
        }

        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            if (null != spcListener) {
                spcListener.onAdRewarded(placement, adInfo);
            }
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            if (null != spcListener) {
                spcListener.onAdClosed(adInfo);
            }
        }
    }

    @Override
    public AdCommonInterface newAdv(String unitId, String type) {
        if ("rewardedVideo".equalsIgnoreCase(type)) {
            return new IsRvAdImpl(this, unitId);
        }
        if ("interstitial".equalsIgnoreCase(type)) {
            return new IsItAdImpl(this, unitId);
        }

        return null;
    }

    /**
     * Rewarded unit. The SDK is held through a WeakReference, so mRef.get() can return null, and
     * every callback passes whatever it returns to AdvUtil.
     */
    static class IsRvAdImpl implements AdCommonInterface {
        private WeakReference<SdkIronSrc> mRef;
        private String adUnitId;
        private LevelPlayRewardedVideoListener mListener;

        IsRvAdImpl(SdkIronSrc sdkIronSrc, String adUnitId) {
            this.adUnitId = adUnitId;
            this.mRef = new WeakReference<>(sdkIronSrc);
        }

        @Override
        public void load(final AdUnit adUnit) {
            // Passes the inverse of the unit's npa flag to GdprUtils before loading.
            GdprUtils.set(mRef.get().myCtx, !adUnit.npa);

            // A new listener is built on each load and captures this adUnit. It only starts
            // receiving events once show places it in RwAdManager.
            mListener = new LevelPlayRewardedVideoListener() {
                @Override
                public void onAdAvailable(AdInfo adInfo) {
                    UniSdkUtils.i(TAG, "onAdAvailable: " + adInfo.toString());
                }

                @Override
                public void onAdUnavailable() {
                    UniSdkUtils.i(TAG, "onAdUnavailable");
                }

                @Override
                public void onAdOpened(AdInfo adInfo) {
                    UniSdkUtils.i(TAG, "onRewardedVideoAdOpened: " + adInfo.toString());
                    adUnit.markShowTime();
                    // -999 with an empty message is the code and message used for callbacks that
                    // carry no error.
                    AdvUtil.onAdCallback(mRef.get(), "onAdOpened", adUnitId, adUnit,
                            -999, "");
                }

                @Override
                public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                    UniSdkUtils.w(TAG, "onRewardedVideoAdShowFailed: " + ironSourceError + " ,adInfo: " + adInfo.toString());
                    AdvUtil.onAdCallback(mRef.get(), "onAdFailedToShow", adUnitId, adUnit,
                            ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
                }

                @Override
                public void onAdClicked(Placement placement, AdInfo adInfo) {
                    UniSdkUtils.i(TAG, "onRewardedVideoAdClicked: " + placement + " ,adInfo: " + adInfo.toString());
                    AdvUtil.onAdCallback(mRef.get(), "onAdClicked", adUnitId, adUnit,
                            -999, "");
                }

                @Override
                public void onAdRewarded(Placement placement, AdInfo adInfo) {
                    UniSdkUtils.i(TAG, "onRewardedVideoAdRewarded: " + placement + " ,adInfo: " + adInfo.toString());
                    // For rewarded video, the finish time is marked and confirmAdv is called on
                    // the reward, not on close. The confirmAdv result is only logged.
                    adUnit.markFinishTime();
                    AdvUtil.onAdCallback(mRef.get(), "onAdRewarded", adUnitId, adUnit,
                            -999, "");
                    AdvUtil.confirmAdv(mRef.get().getChannel(), adUnitId, adUnit, new AdvGas.AdvGasCallback() {
                        @Override
                        public void onResult(AdvGas.AdvGasCallbackResult result, String data) {
                            UniSdkUtils.i(TAG, "onResult:" + result + "/" + data);
                        }
                    }, false);
                }

                @Override
                public void onAdClosed(AdInfo adInfo) {
                    UniSdkUtils.i(TAG, "onRewardedVideoAdClosed");
                    AdvUtil.onAdCallback(mRef.get(), "onAdClosed", adUnitId, adUnit,
                            -999, "");
                }
            };

            // Loaded or failed is reported right away from the availability check. The listener's
            // onAdAvailable and onAdUnavailable only log, and failures always carry -999.
            if (mRef.get() != null) {
                if (mRef.get().loadRwAd(adUnitId)) {
                    AdvUtil.onAdCallback(mRef.get(), "onAdLoaded", adUnitId, adUnit,
                            -999, "");
                } else {
                    AdvUtil.onAdCallback(mRef.get(), "onAdFailedToLoad", adUnitId, adUnit,
                            -999, "");
                }
            }
        }

        @Override
        public boolean show(AdUnit adUnit) {
            // The listener is registered before showing so the next callbacks reach this unit. The
            // unit id is used as the placement name, and true is returned whatever IronSource
            // does.
            if (mRef.get() != null && mListener != null) {
                mRef.get().registerRewardedVideoListener(mListener);
            }
            IronSource.showRewardedVideo(adUnitId);
            return true;
        }
    }

    /**
     * Interstitial unit. IronSource keeps one interstitial listener, so both load and show set it
     * to this unit's listener, and the most recent setter receives the events.
     */
    static class IsItAdImpl implements AdCommonInterface {
        private WeakReference<SdkIronSrc> mRef;
        private String adUnitId;
        private LevelPlayInterstitialListener mListener;

        IsItAdImpl(SdkIronSrc sdkIronSrc, String adUnitId) {
            this.adUnitId = adUnitId;
            this.mRef = new WeakReference<>(sdkIronSrc);
        }

        @Override
        public void load(final AdUnit adUnit) {
            GdprUtils.set(mRef.get().myCtx, !adUnit.npa);

            // Unlike the rewarded unit, load results arrive asynchronously through onAdReady and
            // onAdLoadFailed, and a failure carries IronSource's error code.
            mListener = new LevelPlayInterstitialListener() {
                @Override
                public void onAdReady(AdInfo adInfo) {
                    UniSdkUtils.i(TAG, "onInterstitialAdReady: " + adInfo.toString());
                    AdvUtil.onAdCallback(mRef.get(), "onAdLoaded", adUnitId, adUnit,
                            -999, "");
                }

                @Override
                public void onAdLoadFailed(IronSourceError ironSourceError) {
                    UniSdkUtils.w(TAG, "onInterstitialAdLoadFailed: " + ironSourceError);
                    AdvUtil.onAdCallback(mRef.get(), "onAdFailedToLoad", adUnitId, adUnit,
                            ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
                }

                @Override
                public void onAdOpened(AdInfo adInfo) {
                    UniSdkUtils.i(TAG, "onInterstitialAdOpened: " + adInfo.toString());
                    adUnit.markShowTime();
                    AdvUtil.onAdCallback(mRef.get(), "onAdOpened", adUnitId, adUnit,
                            -999, "");
                }

                @Override
                public void onAdShowSucceeded(AdInfo adInfo) {
                    // A successful show is only logged; completion is handled in onAdClosed.
                    UniSdkUtils.i(TAG, "onInterstitialAdShowSucceeded: " + adInfo.toString());
                }

                @Override
                public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                    UniSdkUtils.w(TAG, "onInterstitialAdShowFailed: " + ironSourceError + " ,AdInfo: " + adInfo.toString());
                    AdvUtil.onAdCallback(mRef.get(), "onAdFailedToShow", adUnitId, adUnit,
                            ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
                }

                @Override
                public void onAdClicked(AdInfo adInfo) {
                    UniSdkUtils.i(TAG, "onInterstitialAdClicked: " + adInfo.toString());
                    AdvUtil.onAdCallback(mRef.get(), "onAdClicked", adUnitId, adUnit,
                            -999, "");
                }

                @Override
                public void onAdClosed(AdInfo adInfo) {
                    UniSdkUtils.i(TAG, "onInterstitialAdClosed: " + adInfo.toString());
                    AdvUtil.onAdCallback(mRef.get(), "onAdClosed", adUnitId, adUnit,
                            -999, "");
                    // For interstitials, the finish time and confirmAdv happen on close.
                    adUnit.markFinishTime();
                    AdvUtil.confirmAdv(mRef.get().getChannel(), adUnitId, adUnit, new AdvGas.AdvGasCallback() {
                        @Override
                        public void onResult(AdvGas.AdvGasCallbackResult result, String data) {
                            UniSdkUtils.i(TAG, "onResult:" + result + "/" + data);
                        }
                    }, false);
                }
            };

            IronSource.setLevelPlayInterstitialListener(mListener);
            // loadInterstitial takes no unit id; the id is used only at show as the placement
            // name.
            IronSource.loadInterstitial();
        }

        @Override
        public boolean show(AdUnit adUnit) {
            // The listener is set again in case another unit's load replaced it since this unit
            // loaded.
            IronSource.setLevelPlayInterstitialListener(mListener);
            IronSource.showInterstitial(adUnitId);
            return true;
        }
    }
}
