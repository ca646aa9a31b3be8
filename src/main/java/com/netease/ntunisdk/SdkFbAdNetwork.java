/*
 * Bridges a game's ad requests, sent as JSON through extendFunc, to Audience Network
 * rewarded-video and interstitial ads. A loadAd call first sends a create_adv_rw request through
 * AdvGas.createAdvReward for an order id. On success newAdToLoad builds the ad, registers an
 * AdUnit under both the order id and the placement id in mAdSet, and starts loading. showAd looks
 * the unit up, shows it and records the goods. The ad listeners forward events through
 * onAdCallback back to the game, and on completion toConfirmAdv sends at most one confirm request
 * per order id tracked in mOrderIdSet. init must run first because it creates both collections.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.adv2.AdvDrpf;
import com.netease.ntunisdk.fan.AdvGas;
import com.netease.ntunisdk.adv2.IpShitGetter;
import com.netease.ntunisdk.fan.PrivacyConfig;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkFbAdNetwork extends SdkBase {
    private static final String TAG = "SdkFbAdNetwork";
    private static final String VER = "6.14.0";
    private static final String CHANNEL = "audience_network";

    private static final String METHOD_LOAD_AD = "loadAd";
    private static final String METHOD_SHOW_AD = "showAd";
    private static final String TYPE_AD_REWARDING_VIDEO = "rewardedVideo";
    private static final String TYPE_AD_INTERSTITIAL = "interstitial";

    /**
     * Units stored twice, keyed by order id and by placement id; a second load of the same
     * placement replaces the earlier unit under the placement key.
     */
    private HashMap<String, AdUnit> mAdSet;
    /**
     * Order ids still eligible for a confirm request: added in newAdToLoad before loading, removed
     * by toConfirmAdv right after its first request.
     */
    private HashSet<String> mOrderIdSet;
    /**
     * Method ids extendFunc acts on besides setConfig; the lookup is exact, so only loadAd and
     * showAd spelled with this case get through.
     */
    private static final HashSet<String> sMethodSet = new HashSet<>();

    public SdkFbAdNetwork(Context _cx) {
        super(_cx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    static {
        sMethodSet.add(METHOD_LOAD_AD);
        sMethodSet.add(METHOD_SHOW_AD);
    }

    @Override
    public void init(OnFinishInitListener _listener) {
        UniSdkUtils.i(TAG, "init");
        // Both collections are created only here, so loadAd or showAd before init would find them
        // null.
        mAdSet = new HashMap<>();
        mOrderIdSet = new HashSet<>();
        AdvDrpf.init();
        initSdk();
        if (_listener != null) {
            _listener.finishInit(0); // 算flavor初始化成功就回调
        }
    }

    private void initSdk() {
        setDataProcessingOptions();
        AudienceNetworkAds.initialize(myCtx);
    }

    /**
     * Null until the first setDataProcessingOptions call; afterwards the last LDU state pushed to
     * AdSettings.
     */
    private Boolean enableLDU;

    /**
     * Applies the ENABLE_LDU property to the ad settings: it is on when the property is 1, and 1
     * is also its default when unset. The last applied value is cached in enableLDU, so a repeat
     * call with the same value returns early, while the null cache makes the first call always
     * apply. It runs at init and again before each loadAd, so a changed property takes effect on
     * the next load.
     */
    private void setDataProcessingOptions() {
        GamerInterface si = SdkMgr.getInst();
        boolean enable = 1 == si.getPropInt("ENABLE_LDU", 1);
        UniSdkUtils.d(TAG, "setDataProcessingOptions -> enable: " + enable + "  , enableLDU: " + enableLDU);
        if (null != enableLDU && enableLDU == enable) {
            return;
        }
        enableLDU = enable;
        if (enableLDU) {
            String[] modes = {"LDU"}; //Enables LDU mode
            UniSdkUtils.d(TAG, "setDataProcessingOptions -> enable LDU");
            // LDU mode is passed with two zero arguments; the disable branch clears the options
            // with an empty array.
            AdSettings.setDataProcessingOptions(modes, 0, 0);
        } else {
            UniSdkUtils.d(TAG, "setDataProcessingOptions -> disable LDU");
            AdSettings.setDataProcessingOptions(new String[0]);
        }
    }

    @Override
    public void extendFunc(String _param) {
        UniSdkUtils.i(TAG, "extendFunc: " + _param);
        try {
            // Parse and put failures are caught at the bottom and only printed, so malformed input
            // gets no reply.
            JSONObject json = new JSONObject(_param);
            String methodId = json.optString("methodId");
            String type = json.optString("type");
            String channel = json.optString("channel");
            // setConfig is handled before the method and channel checks, so it needs no matching
            // channel field.
            if ("setConfig".equals(methodId)) {
                // 根据参数来设置隐私协议所需配置
                PrivacyConfig.setConfig(this, channel, json);
                return;
            }

            if (!sMethodSet.contains(methodId)) {
                return;
            }
            // The channel must equal audience_network ignoring case: "Audience_Network" passes, an
            // empty value is rejected.
            if (TextUtils.isEmpty(channel) || !getChannel().equalsIgnoreCase(channel)) {
                UniSdkUtils.e(TAG, "invalid ad channel");
                return;
            }
            if (METHOD_LOAD_AD.equalsIgnoreCase(methodId)) {
                setDataProcessingOptions();
            }
            // placementId falls back to adUnitId; both may be empty, which loadAd rejects and
            // showAd uses only as its last lookup key.
            String placementId = json.optString("placementId");
            if (TextUtils.isEmpty(placementId)) {
                placementId = json.optString("adUnitId");
            }
            // The local address is looked up on every call, because Java evaluates the default
            // argument before optString runs, even when userip is present.
            final String userip = json.optString("userip", IpShitGetter.getLocalIpAddress());

            // Any other ad type is ignored without a reply.
            if (TYPE_AD_REWARDING_VIDEO.equalsIgnoreCase(type)
                    || TYPE_AD_INTERSTITIAL.equalsIgnoreCase(type)) {
                if (METHOD_LOAD_AD.equalsIgnoreCase(methodId)) {
                    if (TextUtils.isEmpty(placementId)) {
                        UniSdkUtils.e(TAG, "invalid ad placementId");
                        return;
                    }
                    final String finalPlacementId = placementId;
                    // The create request carries the placement, account and role properties; aid
                    // defaults to -1 and host id to 0 when unset.
                    AdvGas.createAdvReward(new AdvGas.CreateParamUnit() {
                        @Override
                        public String getAdvId() {
                            return finalPlacementId;
                        }

                        @Override
                        public String getReqUrl() {
                            return getJfReqUrl("create_adv_rw");
                        }

                        @Override
                        public int getAid() {
                            return SdkMgr.getInst().getPropInt("USERINFO_AID", -1);
                        }

                        @Override
                        public String getUserName() {
                            return SdkMgr.getInst().getPropStr("FULL_UIN");
                        }

                        @Override
                        public int getHostId() {
                            return SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0);
                        }

                        @Override
                        public String getRoleId() {
                            return SdkMgr.getInst().getPropStr("USERINFO_UID");
                        }

                        @Override
                        public String getAdvChannel() {
                            return CHANNEL;
                        }
                    }, new AdvGas.AdvGasCallback() {
                        @Override
                        public void onResult(AdvGas.AdvGasCallbackResult result, String data) {
                            UniSdkUtils.i(TAG, "onResult:" + result + "/" + data);
                            try {
                                JSONObject jsonRet;
                                // Data that isn't JSON becomes an empty object, so orderid reads
                                // as an empty string and a success result falls to
                                // FAIL_INVALID_ORDERID.
                                try {
                                    jsonRet = new JSONObject(data);
                                } catch (Exception e) {
                                    jsonRet = new JSONObject();
                                }
                                String orderid = jsonRet.optString("orderid");
                                // Error codes count down from -100 by the result's enum position:
                                // position 0 gives -100, position 3 gives -103.
                                int errCode = -100 - result.ordinal();
                                String errMsg = result.name();

                                switch (result) {
                                    case SUC:
                                        if (!TextUtils.isEmpty(orderid)) {
                                            // Only a non-empty order id leads to building and
                                            // loading the ad.
                                            newAdToLoad(finalPlacementId, type, orderid, userip);
                                            AdvDrpf.adDrpf(methodId,
                                                    "ad_channel", getChannel(),
                                                    "ad_type", type,
                                                    "ad_id", finalPlacementId,
                                                    "order_id", orderid);
                                        } else {
                                            errMsg = "FAIL_INVALID_ORDERID";
                                            // This failure method id is used for both ad types and
                                            // is not renamed by getCallbackMethodId; id and ad are
                                            // null, so the reply has no orderId or placementId.
                                            onAdCallback("onRewardedVideoAdFailedToLoad", type, null,
                                                    null, errCode, errMsg);
                                        }
                                        break;
                                    default:
                                        onAdCallback("onRewardedVideoAdFailedToLoad", type, null,
                                                null, errCode, errMsg);
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (METHOD_SHOW_AD.equalsIgnoreCase(methodId)) {
                    // goodsId defaults to the string "null" and goodsCount to 1; both are stored
                    // on the unit and later sent with the confirm request.
                    String goodsId = json.optString("goodsId", "null");
                    int goodsCnt = json.optInt("goodsCount", 1);
                    // Lookup key order is id, then orderId, then placementId; mAdSet holds both
                    // order and placement keys, so either kind of key can find the unit.
                    String id = json.optString("id");
                    if (TextUtils.isEmpty(id)) {
                        id = json.optString("orderId");
                    }
                    if (TextUtils.isEmpty(id)) {
                        id = placementId;
                    }
                    final boolean result = showAd(id, goodsId, goodsCnt);
                    // The request JSON is echoed back to the game with result added, whether or
                    // not the show worked.
                    json.put("result", result);
                    this.extendFuncCall(json.toString());
                    // Only a successful show is reported.
                    if (result) {
                        AdvDrpf.adDrpf(methodId,
                                "ad_channel", getChannel(),
                                "ad_type", type,
                                "order_id", id,
                                "ad_id", json.optString("placementId"),
                                "rw_goodsid", goodsId,
                                "rw_goodscount", goodsCnt);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends suffix to the UNISDK_JF_GAS3_URL property, adding a slash only when the base lacks
     * one: base "gas" with suffix "confirm_adv_rw" gives "gas/confirm_adv_rw", and base "gas/"
     * gives the same.
     */
    private String getJfReqUrl(String suffix) {
        String base = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        StringBuilder burl = new StringBuilder(base);
        if (!base.endsWith("/")) {
            burl.append("/");
        }
        burl.append(suffix);
        return burl.toString();
    }

    /**
     * Builds a rewarded video for the rewardedVideo type and an interstitial for any other type.
     * It attaches a listener that tags events with this orderId and type, then starts the load.
     * The order id enters mOrderIdSet before loading so a completion event can confirm it.
     */
    private void newAdToLoad(String placementId, String type, String orderId, String userip) {
        boolean isRwv = TYPE_AD_REWARDING_VIDEO.equalsIgnoreCase(type);

        Ad ad;
        if (isRwv) {
            ad = new RewardedVideoAd(myCtx, placementId);
        } else {
            ad = new InterstitialAd(myCtx, placementId);
        }

        final AdUnit unit = new AdUnit(ad, orderId);
        mOrderIdSet.add(unit.orderId);
        if (ad instanceof RewardedVideoAd) {
            RewardedVideoAd rewardedVideoAd = (RewardedVideoAd) ad;
            RewardedVideoAdListener rwvLsn = new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoCompleted() {
                    UniSdkUtils.i(TAG, "onRewardedVideoCompleted");
                    // Here ad is the outer rewarded ad, since this callback has no parameter;
                    // completion stamps the finish time and asks for the reward confirm.
                    onAdCallback("onRewardedVideoCompleted", type, orderId, ad);
                    unit.markFinishTime();
                    toConfirmAdv(placementId, unit, userip);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    UniSdkUtils.i(TAG, "onLoggingImpression: " + getAdString(ad));
                }

                @Override
                public void onRewardedVideoClosed() {
                    UniSdkUtils.i(TAG, "onRewardedVideoClosed");
                    onAdCallback("onRewardedVideoClosed", type, orderId, ad);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    UniSdkUtils.e(TAG, "onError: " + getAdString(ad));
                    UniSdkUtils.e(TAG, "onError: " + getAdErrString(adError));
                    // Load and show errors alike reach the game as onAdFailedToLoad with the
                    // AdError code and message.
                    onAdCallback("onError", type, orderId, ad, adError.getErrorCode(), adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    UniSdkUtils.i(TAG, "onAdLoaded: " + getAdString(ad));
                    onAdCallback("onAdLoaded", type, orderId, ad);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    UniSdkUtils.i(TAG, "onAdClicked: " + getAdString(ad));
                    onAdCallback("onAdClicked", type, orderId, ad);
                }
            };
            rewardedVideoAd.loadAd(
                    rewardedVideoAd.buildLoadAdConfig()
                            .withAdListener(rwvLsn)
                            .build()
            );
        } else {
            InterstitialAd interstitialAd = (InterstitialAd) ad;
            // Displayed, dismissed and rewarded-completed all try to confirm. Because toConfirmAdv
            // drops the order id after its first request, only the earliest of them sends one,
            // though each restamps finishTime.
            InterstitialAdExtendedListener interstitialAdExtendedListener = new InterstitialAdExtendedListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    UniSdkUtils.i(TAG, "onInterstitialDisplayed");
                    onAdCallback("onInterstitialDisplayed", type, orderId, ad);
                    unit.markFinishTime();
                    toConfirmAdv(placementId, unit, userip);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    UniSdkUtils.i(TAG, "onInterstitialDismissed");
                    onAdCallback("onInterstitialDismissed", type, orderId, ad);
                    unit.markFinishTime();
                    toConfirmAdv(placementId, unit, userip);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    UniSdkUtils.e(TAG, "onError: " + getAdString(ad));
                    UniSdkUtils.e(TAG, "onError: " + getAdErrString(adError));
                    onAdCallback("onError", type, orderId, ad, adError.getErrorCode(), adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    UniSdkUtils.i(TAG, "onAdLoaded: " + getAdString(ad));
                    onAdCallback("onAdLoaded", type, orderId, ad);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    UniSdkUtils.i(TAG, "onAdClicked: " + getAdString(ad));
                    onAdCallback("onAdClicked", type, orderId, ad);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    UniSdkUtils.i(TAG, "onLoggingImpression: " + getAdString(ad));
                }

                // Extended Listener -sta
                @Override
                public void onRewardedAdCompleted() {
                    // Rewarded Video View Complete - the video has been played to the end.
                    // You can use this event to initialize your reward
                    UniSdkUtils.i(TAG, "onRewardedVideoCompleted");
                    // Reported under the rewarded-video name, so the game receives onAdRewarded
                    // for interstitial rewards too.
                    onAdCallback("onRewardedVideoCompleted", type, orderId, ad);
                    unit.markFinishTime();
                    toConfirmAdv(placementId, unit, userip);
                }

                @Override
                public void onRewardedAdServerSucceeded() {
                    UniSdkUtils.i(TAG, "onRewardedAdServerSucceeded");
                    // Server reward results are only forwarded; they don't affect the confirm
                    // request.
                    onAdCallback("onRewardedAdServerSucceeded", type, orderId, ad);
                }

                @Override
                public void onRewardedAdServerFailed() {
                    UniSdkUtils.i(TAG, "onRewardedAdServerFailed");
                    onAdCallback("onRewardedAdServerFailed", type, orderId, ad);
                }

                @Override
                public void onInterstitialActivityDestroyed() {
                    UniSdkUtils.i(TAG, "onInterstitialActivityDestroyed");
                    onAdCallback("onInterstitialActivityDestroyed", type, orderId, ad);
                }
                // Extended Listener -end
            };
            interstitialAd.loadAd(
                    interstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialAdExtendedListener)
                            .build()
            );
        }

        // keyed by both orderId and placementId so showAd can look it up by either
        mAdSet.put(orderId, unit);
        mAdSet.put(placementId, unit);
    }

    /**
     * Per-order state shared by showAd, the ad listeners and toConfirmAdv: the ad, its order id,
     * the goods recorded at show time, and show and finish times in whole seconds since the epoch.
     * Times stay 0 until marked.
     */
    private static final class AdUnit {
        private Ad ad;
        private String orderId;
        private String goodsId;
        private int goodsCnt;
        private int showTime;
        private int finishTime;

        AdUnit(Ad _ad, String _orderId) {
            ad = _ad;
            orderId = _orderId;
        }

        void markShowTime() {
            // Milliseconds are divided by 1000 and truncated to int: 12345678 ms becomes 12345.
            showTime = (int) (System.currentTimeMillis() / 1000L);
        }

        void markFinishTime() {
            finishTime = (int) (System.currentTimeMillis() / 1000L);
        }

        @Override
        public String toString() {
            // Calls getPlacementId on ad, so printing needs a non-null ad.
            return "AdUnit{" +
                    "ad=" + ad +
                    "(" + ad.getPlacementId() + ")" +
                    ", orderId=" + orderId +
                    ", showTime=" + showTime +
                    ", finishTime=" + finishTime +
                    "}";
        }
    }

    /**
     * Sends a confirm request for the unit's order only while its order id is non-empty and still
     * in mOrderIdSet; otherwise it logs and returns. The click time sent is the show time, which
     * is 0 if showAd never marked it.
     */
    private void toConfirmAdv(final String placementId, final AdUnit unit, final String userip) {
        if (TextUtils.isEmpty(unit.orderId) || !mOrderIdSet.contains(unit.orderId)) {
            UniSdkUtils.e(TAG, "invalid orderId: " + unit.orderId);
            return;
        }
        AdvGas.confirmAdvReward(new AdvGas.ConfirmParamUnit() {

            @Override
            public String getAdvId() {
                return placementId;
            }

            @Override
            public int getClickTime() {
                return unit.showTime;
            }

            @Override
            public int getFinishTime() {
                return unit.finishTime;
            }

            @Override
            public String getLoginChannel() {
                return SdkMgr.getInst().getChannel();
            }

            @Override
            public String getAppChannel() {
                return SdkMgr.getInst().getAppChannel();
            }

            @Override
            public String getUdid() {
                return SdkMgr.getInst().getUdid();
            }

            @Override
            public String getUserIp() {
                return userip;
            }

            @Override
            public String getOrderId() {
                return unit.orderId;
            }

            @Override
            public String getReqUrl() {
                return getJfReqUrl("confirm_adv_rw");
            }

            @Override
            public String getGoodsId() {
                return unit.goodsId;
            }

            @Override
            public int getGoodsCount() {
                return unit.goodsCnt;
            }

            @Override
            public String getAdvChannel() {
                return CHANNEL;
            }
        }, new AdvGas.AdvGasCallback() {
            @Override
            public void onResult(AdvGas.AdvGasCallbackResult result, String data) {
                UniSdkUtils.i(TAG, "onResult:" + result + "/" + data);
            }
        });
        // Removal happens right after the request is issued rather than in the callback, which
        // only logs, so a failed confirm is not retried from here.
        mOrderIdSet.remove(unit.orderId);
    }

    /**
     * Returns false without touching the unit when the key is unknown or the ad is null or not yet
     * loaded. Once the ad is loaded, showTime and goods are recorded even if show() returns false;
     * an ad of neither type keeps result false but is still stamped.
     */
    private boolean showAd(String id, String goodsId, int goodsCnt) {
        boolean result = false;
        if (!mAdSet.containsKey(id)) {
            return result;
        }
        final AdUnit unit = mAdSet.get(id);
        if (null == unit.ad) {
            return result;
        }
        if (unit.ad instanceof RewardedVideoAd) {
            RewardedVideoAd rwvad = (RewardedVideoAd) unit.ad;
            if (!rwvad.isAdLoaded()) {
                return result;
            }
            result = rwvad.show();
        } else if (unit.ad instanceof InterstitialAd) {
            InterstitialAd inad = (InterstitialAd) unit.ad;
            if (!inad.isAdLoaded()) {
                return result;
            }
            result = inad.show();
        }
        unit.markShowTime();

        unit.goodsId = goodsId;
        unit.goodsCnt = goodsCnt;
        if (result) {
            // Only the key used for lookup is removed; the unit's other key stays in mAdSet.
            mAdSet.remove(id);
        }
        return result;
    }

    private void onAdCallback(String methodId, String type, String id, Ad ad) {
        // The default errCode of -999 means no error, so with the empty message neither errorCode
        // nor errorMessage is added.
        onAdCallback(methodId, type, id, ad, -999, "");
    }

    /**
     * Builds the reply for the game from id, channel, type and the renamed method id. It adds
     * orderId when id is non-empty, the placement id, duration and loaded flag for rewarded ads,
     * and error fields when set. The same data then goes to AdvDrpf.adDrpf under the renamed
     * method id.
     */
    private void onAdCallback(String methodId, String type, String id, Ad ad, int errCode, String errMsg) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("channel", getChannel());
            json.put("type", type);
            if (!TextUtils.isEmpty(methodId)) {
                json.put("methodId", getCallbackMethodId(methodId));
            }
            if (!TextUtils.isEmpty(id)) {
                json.put("orderId", id);
            }
            if (ad != null) {
                json.put("placementId", ad.getPlacementId());
                if (ad instanceof RewardedVideoAd) {
                    RewardedVideoAd rwvad = (RewardedVideoAd) ad;
                    json.put("duration", rwvad.getVideoDuration());
                    json.put("isAdLoaded", rwvad.isAdLoaded());
                }
            }
            // -999 is the sentinel; any other value, including 0, is reported.
            if (-999 != errCode) {
                json.put("errorCode", errCode);
            }
            if (!TextUtils.isEmpty(errMsg)) {
                json.put("errorMessage", errMsg);
            }
            this.extendFuncCall(json.toString());

            AdvDrpf.adDrpf(json.optString("methodId"),
                    "ad_channel", getChannel(),
                    "ad_type", type,
                    "ad_id", ad == null ? "" : ad.getPlacementId(),
                    "is_loaded", ad instanceof RewardedVideoAd && ((RewardedVideoAd) ad).isAdLoaded(),
                    "duration", ad instanceof RewardedVideoAd ? ((RewardedVideoAd) ad).getVideoDuration() : 0,
                    "error_code", errCode,
                    "error_message", errMsg,
                    "order_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames three listener events to the names the game receives, and every other name passes
     * through unchanged: onRewardedVideoClosed becomes onAdClosed, while onAdLoaded stays as it
     * is. Empty input gives an empty string.
     */
    private static String getCallbackMethodId(String methodId) {
        if (TextUtils.isEmpty(methodId)) {
            return "";
        }
        if (methodId.equalsIgnoreCase("onRewardedVideoCompleted")) {
            return "onAdRewarded";
        } else if (methodId.equalsIgnoreCase("onRewardedVideoClosed")) {
            return "onAdClosed";

        } else if (methodId.equalsIgnoreCase("onError")) {
            return "onAdFailedToLoad";
        }
        return methodId;
    }

    /**
     * Log text built from the ad's string form and placement id, plus duration and loaded flag for
     * rewarded ads; null gives an empty string.
     */
    private static String getAdString(Ad ad) {
        if (ad == null) {
            return "";
        }
        if (ad instanceof RewardedVideoAd) {
            RewardedVideoAd rwvad = (RewardedVideoAd) ad;
            return String.valueOf(ad) + "(" + ad.getPlacementId() + "/" + rwvad.getVideoDuration() + "/" + rwvad.isAdLoaded() + ")";
        } else {
            return String.valueOf(ad) + "(" + ad.getPlacementId() + ")";
        }
    }

    /**
     * Log text built from the error's string form, its code in parentheses, then the message; null
     * gives an empty string.
     */
    private static String getAdErrString(AdError adError) {
        if (adError == null) {
            return "";
        }
        return String.valueOf(adError) + "(" + adError.getErrorCode() + ")" + adError.getErrorMessage();
    }

    @Override
    protected String getUniSDKVersion() {
        // Reports the same version constant as getSDKVersion.
        return getSDKVersion();
    }

    /**
     * Login, logout, user info upload, manager and order checks are empty for this channel, and
     * getLoginUid and getLoginSession return null.
     */
    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getSDKVersion() {
        return VER;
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
    public void checkOrder(OrderInfo _orderInfo) {
    }

    @Override
    public String getChannel() {
        // This is also the value extendFunc compares with the request's channel field and the
        // ad_channel reported with each event.
        return CHANNEL;
    }
}
