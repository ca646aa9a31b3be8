/*
 * Routes ad requests that arrive as JSON through an SDK channel to an ad implementation, and
 * reports each step back to the SDK and to AdvDrpf. process filters and parses a request. For a
 * load, it asks the listener for an implementation, gets an order id (a server reward order from
 * createAdvReward or a local UUID), and stores the resulting AdUnit in the static map under both
 * the order id and the ad unit id. For a show, it finds that unit, may create the server order
 * first, calls the implementation's show and returns the result through extendFuncCall. init must
 * run first, because the map, the accepted method set and the main-thread handler are created only
 * there.
 */
package com.netease.ntunisdk.adv2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvUtil {
    public static final String TYPE_AD_REWARDING_VIDEO = "rewardedVideo";
    public static final String TYPE_AD_REWARDING_INTERSTITIAL = "rewardedInterstitial";
    public static final String TYPE_AD_INTERSTITIAL = "interstitial";
    public static final String TYPE_AD_APP_OPEN = "appOpen";
    public static final String TYPE_AD_BANNER = "bannerAd";
    public static final String TYPE_AD_OFFER_WALL = "offerWall";
    public static final String TYPE_AD_OFFER_WALL_2 = "offerwall";
    public static final String METHOD_LOAD_AD = "loadAd";
    public static final String METHOD_SHOW_AD = "showAd";
    /**
     * Only the entries of METHOD_IDS are copied into sMethodSet by init, so process accepts no
     * other methodId.
     */
    private static final String TAG = "AdvUtil";
    private static final String VERSION = "0.2.8";
    private static final String[] METHOD_IDS = {METHOD_LOAD_AD, METHOD_SHOW_AD};
    /**
     * Held through a WeakReference so this static field does not keep the Context alive.
     */
    private static WeakReference<Context> ref;
    /**
     * A single AdUnit is stored under two keys, its order id and its ad unit id. Entries are added
     * in load's order callback and removed in show's callback.
     */
    private static HashMap<String, AdUnit> sAdMap;
    private static HashSet<String> sMethodSet;
    /**
     * Also acts as the init guard: init does its work only while this is still null.
     */
    private static Handler mainHandler;
    /**
     * Ready-made allowedTypes sets for process. TYPE_ALL holds both offer wall spellings because
     * the type check is an exact, case-sensitive contains.
     */
    public static final Set<String> TYPE_REWARDEDVIDEO_ONLY = new HashSet<>(Collections.singletonList(TYPE_AD_REWARDING_VIDEO));
    public static final Set<String> TYPE_INTERSTITIAL_ONLY = new HashSet<>(Collections.singletonList(TYPE_AD_INTERSTITIAL));
    public static final Set<String> TYPE_BOTH = new HashSet<>(Arrays.asList(TYPE_AD_REWARDING_VIDEO, TYPE_AD_INTERSTITIAL));
    public static final Set<String> TYPE_ALL = new HashSet<>(Arrays.asList(TYPE_AD_REWARDING_VIDEO, TYPE_AD_INTERSTITIAL,
            TYPE_AD_OFFER_WALL, TYPE_AD_OFFER_WALL_2, TYPE_AD_REWARDING_INTERSTITIAL, TYPE_AD_APP_OPEN, TYPE_AD_BANNER));
    /**
     * These three values fill respCode, respMsg and the errorMsg prefix of the failure events that
     * createAdvReward emits. A channel can replace them through the setters below.
     */
    private static int createOrderFailedRespCode = 5;
    private static String createOrderFailedRespMsg = "创建订单失败";
    private static String createOrderFailedErrorMsg = "创建订单失败; ";

    public static void setCreateOrderFailedRespCode(int createOrderFailedRespCode) {
        AdvUtil.createOrderFailedRespCode = createOrderFailedRespCode;
    }

    public static void setCreateOrderFailedRespMsg(String createOrderFailedRespMsg) {
        AdvUtil.createOrderFailedRespMsg = createOrderFailedRespMsg;
    }

    public static void setCreateOrderFailedErrorMsg(String createOrderFailedErrorMsg) {
        AdvUtil.createOrderFailedErrorMsg = createOrderFailedErrorMsg;
    }

    /**
     * Calls after the first do nothing, even when they pass a different context. process, load,
     * show and the main-thread posts dereference the fields created here, so calling them before
     * init fails.
     */
    public static void init(final Context context) {
        if (mainHandler == null) {
            AdvDrpf.init();
            mainHandler = new Handler(Looper.getMainLooper());
            ref = new WeakReference<>(context);
            sAdMap = new HashMap<>();
            sMethodSet = new HashSet<>();

            sMethodSet.addAll(Arrays.asList(METHOD_IDS));

            ModulesManager.getInst().init(context);
        }
    }

    /**
     * Compares case-insensitively and ignores underscores, so "Some_Channel" matches
     * "somechannel". Two nulls count as equal through TextUtils.equals.
     */
    private static boolean channelEquals(String ca, String cb) {
        if (null != ca) {
            ca = ca.toLowerCase().replace("_", "");
        }

        if (null != cb) {
            cb = cb.toLowerCase().replace("_", "");
        }

        return TextUtils.equals(ca, cb);
    }

    /**
     * A null or empty varargs array means every known type (TYPE_ALL).
     */
    public static void process(final String json, SdkBase inst, NewAdListener newAdListener, String... allowedTypes) {
        process(json, inst, (allowedTypes == null || allowedTypes.length == 0) ? TYPE_ALL : new HashSet(Arrays.asList(allowedTypes)), newAdListener);
    }

    /**
     * A request that is not for this channel, or that has an unknown method, a missing id or a
     * disallowed type, is only logged and dropped, with no reply to the caller. Parse and runtime
     * exceptions are printed and swallowed.
     */
    public static void process(final String json, SdkBase inst, Set<String> allowedTypes, NewAdListener newAdListener) {
        if (null == newAdListener || null == inst || null == json) {
            UniSdkUtils.e(TAG, "invalid json/inst/listener");
            return;
        }
        try {
            JSONObject ad_json = new JSONObject(json);
            // optString yields "" for a missing key, so the isEmpty checks below also cover absent
            // fields.
            String methodId = ad_json.optString("methodId");
            String channel = ad_json.optString("channel");
            if (TextUtils.isEmpty(methodId) || !sMethodSet.contains(methodId) || !channelEquals(channel, inst.getChannel())) {
                UniSdkUtils.i(TAG, "not for this: " + methodId + "/" + channel);
                return;
            }
            String adUnitId = ad_json.optString("adUnitId");
            if (TextUtils.isEmpty(adUnitId)) {
                UniSdkUtils.e(TAG, "adUnitId not found");
                return;
            }

            String type = ad_json.optString("type");
            if (TextUtils.isEmpty(type) || !allowedTypes.contains(type)) {
                UniSdkUtils.e(TAG, "type invalid");
                return;
            }
            String userip = ad_json.optString("userip");
            // A missing goodsId becomes the literal string "null", which show later treats as no
            // goods id given.
            String goodsId = ad_json.optString("goodsId", "null");
            int goodsCnt = ad_json.optInt("goodsCount", 1);

            // npa is true only for the string "1" or the boolean true. Any other form, such as the
            // number 1, leaves it false.
            boolean npa = false;
            try {
                Object npaObj = ad_json.opt("npa");
                if (npaObj != null) {
                    if (npaObj instanceof String) {
                        npa = "1".equals(npaObj);
                    } else if (npaObj instanceof Boolean) {
                        npa = (boolean) npaObj;
                    }
                }
            } catch (Exception ignored) {
            }

            String extInfo = ad_json.optString("extInfo");

            // This file never resets the flag to 0, so once a request sets standalone it stays set
            // for later requests.
            if (ad_json.optBoolean("standalone")) {
                SdkMgr.getInst().setPropInt("ADV_MODE_STANDALONE", 1);
            }

            if (METHOD_LOAD_AD.equals(methodId)) {
                newAdToLoad(inst, adUnitId, type, goodsId, goodsCnt, userip, npa, extInfo, newAdListener);
            } else if (METHOD_SHOW_AD.equals(methodId)) {
                // orderId is optional here. show falls back to looking the unit up by adUnitId.
                String orderId = ad_json.optString("orderId");
                show(inst, ad_json, adUnitId, orderId, type, goodsId, goodsCnt, extInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener builds the implementation for this id and type. If it returns null, load
     * rejects the request.
     */
    private static void newAdToLoad(SdkBase inst, String adUnitId, String type, String goodsId, int goodsCnt, String userip, boolean npa, String extInfo, NewAdListener newAdListener) {
        UniSdkUtils.i(TAG, "newAdToLoad id:" + adUnitId + ", type:" + type);
        load(inst, adUnitId, newAdListener.newAdv(adUnitId, type), type, goodsId, goodsCnt, userip, npa, extInfo);
    }

    /**
     * Joins the configured base URL and the path with exactly one slash: a base of "a/b" or "a/b/"
     * plus "create_adv_rw" both give "a/b/create_adv_rw".
     */
    private static String getJfReqUrl(String path) {
        StringBuilder builder = new StringBuilder(SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL"));
        if (!builder.toString().endsWith("/")) {
            builder.append("/");
        }
        builder.append(path);
        return builder.toString();
    }

    /**
     * Delivers the order id on the main thread by default.
     */
    public static void createAdvReward(SdkBase inst, String channel, String adUnitId, String type, String goodsId, int goodsCnt, String extInfo, final CreateAdvCallback callback) {
        createAdvReward(inst, channel, adUnitId, type, goodsId, goodsCnt, extInfo, callback, true);
    }

    /**
     * Obtains a reward order id and passes it to callback. On failure, it emits a failure event
     * instead of calling back. In order-v2 mode the order is created at show time, so the event is
     * named onAdFailedToShow; otherwise the order is created at load time, so it is named
     * onAdFailedToLoad.
     */
    public static void createAdvReward(SdkBase inst, String channel, String adUnitId, String type, String goodsId, int goodsCnt, String extInfo, final CreateAdvCallback callback, boolean isSuccInMainThread) {
        final boolean orderV2 = SdkMgr.getInst().hasFeature("ADV_MODE_ORDER_V2");
        AdvGas.AdvGasCallback cb = new AdvGas.AdvGasCallback() {
            @Override
            public void onResult(AdvGas.AdvGasCallbackResult result, final String resp) {
                UniSdkUtils.i(TAG, "onResult:" + result + "/" + resp);
                String action = orderV2 ? "onAdFailedToShow" : "onAdFailedToLoad";
                JSONObject json;
                try {
                    // A response that is not JSON becomes an empty object, so orderid reads as ""
                    // and a SUC result is treated as an invalid order id.
                    json = new JSONObject(resp);
                } catch (Exception ignored) {
                    json = new JSONObject();
                }
                try {
                    final String orderId = json.optString("orderid");
                    // The error code is derived from the result's position in its enum: ordinal 2
                    // gives -100 - 2 = -102. The invalid-order-id branch reuses the code computed
                    // for SUC.
                    int code = (-100 - result.ordinal());
                    String errMsg = result.name();
                    if (AdvGas.AdvGasCallbackResult.SUC == result) {
                        if (!TextUtils.isEmpty(orderId)) {
                            if (callback != null) {
                                // Only the success callback is moved to the main thread. Failure
                                // events go out on whatever thread AdvGas calls back on.
                                if (isSuccInMainThread) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onResult(orderId);
                                        }
                                    });
                                } else {
                                    callback.onResult(orderId);
                                }
                            }
                        } else {
                            // The event carries a null orderId, because no usable order exists.
                            onAdCallback(inst, action, null, type, adUnitId, code, "FAIL_INVALID_ORDERID",
                                    "respCode", createOrderFailedRespCode,
                                    "respMsg", createOrderFailedRespMsg,
                                    "errorMsg", (createOrderFailedErrorMsg + "FAIL_INVALID_ORDERID")
                            );
                        }
                    } else {
                        onAdCallback(inst, action, null, type, adUnitId, code, errMsg,
                                "raw", json, "respCode", createOrderFailedRespCode,
                                "respMsg", createOrderFailedRespMsg,
                                "errorMsg", (createOrderFailedErrorMsg + errMsg)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // In standalone mode, and for types that need no server order, a successful reply with a
        // random UUID order id is faked locally, with no network call.
        boolean standAlone = SdkMgr.getInst().hasFeature("ADV_MODE_STANDALONE") || noJf(type);

        if (standAlone) {
            String orderId = UUID.randomUUID().toString();
            cb.onResult(AdvGas.AdvGasCallbackResult.SUC, "{\"orderid\": \"" + orderId + "\"}");
            return;
        }

        // AdvGas reads the request fields through these getters. A missing USERINFO_AID or
        // USERINFO_HOSTID property reads as -1 or 0.
        AdvGas.createAdvReward(new AdvGas.CreateParamUnit() {
            @Override
            public String getAdvChannel() {
                return channel;
            }

            @Override
            public String getAdvId() {
                return adUnitId;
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
            public String getGoodsId() {
                return goodsId;
            }

            @Override
            public int getGoodsCount() {
                return goodsCnt;
            }

            @Override
            public String getExt() {
                return extInfo;
            }

            @Override
            public Map<String, Object> getExtras() {
                return null;
            }
        }, cb);
    }

    /**
     * Delivers the result on the main thread by default.
     */
    public static void confirmAdv(String channel, String adUnitId, AdUnit unit, final AdvGas.AdvGasCallback callback) {
        confirmAdv(channel, adUnitId, unit, callback, true);
    }

    /**
     * Reports a watched reward to the server. Unlike createAdvReward, the main-thread wrapper here
     * posts every result, failures included.
     */
    public static void confirmAdv(final String channel, final String adUnitId, final AdUnit unit, AdvGas.AdvGasCallback callback, boolean isSuccInMainThread) {
        AdvGas.AdvGasCallback advGasCallback;

        if (isSuccInMainThread) {
            advGasCallback = new AdvGas.AdvGasCallback() {
                @Override
                public void onResult(final AdvGas.AdvGasCallbackResult result, final String resp) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result, resp);
                        }
                    });
                }
            };
        } else {
            advGasCallback = callback;
        }

        // A standalone unit is confirmed at once with SUC and an empty JSON body, with no server
        // request, still through the wrapper above.
        if (unit.standAlone) {
            advGasCallback.onResult(AdvGas.AdvGasCallbackResult.SUC, "{}");
            return;
        }

        AdvGas.confirmAdvReward(new AdvGas.ConfirmParamUnit() {
            @Override
            public String getAdvChannel() {
                return channel;
            }

            @Override
            public String getAdvId() {
                return adUnitId;
            }

            @Override
            public int getClickTime() {
                // showTime is stamped by show just before the implementation's show is called.
                return unit.showTime;
            }

            @Override
            public int getFinishTime() {
                // The finish time is stamped lazily at request time if the implementation never
                // marked it. It is written back into the unit, so later reads match.
                if (unit.finishTime <= 0) {
                    unit.markFinishTime();
                }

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
                // A missing or malformed stored address is replaced with the device's local
                // address, then with the loopback address if that is also empty. Both replacements
                // are written back into the unit.
                if (TextUtils.isEmpty(unit.userip) || !(IpShitGetter.isIPv4Address(unit.userip) || IpShitGetter.isIPv6Address(unit.userip))) {
                    unit.userip = IpShitGetter.getLocalIpAddress();
                }

                if (TextUtils.isEmpty(unit.userip)) {
                    unit.userip = "127.0.0.1";
                }

                return unit.userip;
            }

            @Override
            public String getOrderId() {
                // Prefers the order created at show time (order-v2 mode) over the id assigned at
                // load time.
                if (!TextUtils.isEmpty(unit.jfOrderId)) {
                    return unit.jfOrderId;
                }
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
            public String getExt() {
                return unit.extInfo;
            }

            @Override
            public Map<String, Object> getExtras() {
                return unit.extraMap;
            }
        }, advGasCallback);
    }

    /**
     * Prepends goodsCnt and goodsId pairs from the unit to the caller's extras, and takes the
     * order id and type from the unit, so unit must not be null. Because later pairs overwrite
     * earlier ones in the JSON, a caller's own goodsId wins.
     */
    public static void onAdCallback(SdkBase inst, String methodId, String adUnitId, AdUnit unit, int errorCode, String errMsg, Object... extra) {
        if (extra == null || extra.length == 0) {
            onAdCallback(inst, methodId, unit, unit.orderId, unit.type, adUnitId, errorCode, errMsg,
                    "goodsCnt", unit.goodsCnt,
                    "goodsId", unit.goodsId
            );
        } else {
            // Two caller extras produce a six-element array: goodsCnt, n, goodsId, id, key, value.
            Object[] extrasWithGoods = new Object[extra.length + 4];
            System.arraycopy(
                    new Object[]{
                            "goodsCnt", unit.goodsCnt,
                            "goodsId", unit.goodsId,
                    },
                    0, extrasWithGoods, 0, 4);
            System.arraycopy(extra, 0, extrasWithGoods, 4, extra.length);
            onAdCallback(inst, methodId, unit, unit.orderId, unit.type, adUnitId, errorCode, errMsg, extrasWithGoods);
        }
    }

    public static void onAdCallback(SdkBase inst, String methodId, String orderId, String type, String adUnitId, int errorCode, String errorMessage, Object... extra) {
        onAdCallback(inst, methodId, null, orderId, type, adUnitId, errorCode, errorMessage, extra);
    }

    /**
     * Sends two reports: a JSON event to the SDK through extendFuncCall, and a flat key/value list
     * to AdvDrpf. putOpt skips null values, and an errorCode of -999 means no code.
     */
    public static void onAdCallback(SdkBase inst, String methodId, AdUnit adUnit, String orderId, String type, String adUnitId, int errorCode, String errorMessage, Object... extra) {
        try {
            JSONObject jsonObject = new JSONObject();

            if (inst != null) {
                jsonObject.putOpt("channel", inst.getChannel());
            }
            jsonObject.putOpt("type", type);

            if (!TextUtils.isEmpty(methodId)) {
                jsonObject.putOpt("methodId", methodId);
            }

            if (!TextUtils.isEmpty(orderId)) {
                jsonObject.putOpt("orderId", orderId);
            }

            if (!TextUtils.isEmpty(adUnitId)) {
                jsonObject.putOpt("adUnitId", adUnitId);
            }

            if (-999 != errorCode) {
                jsonObject.putOpt("errorCode", errorCode);
            }

            if (!TextUtils.isEmpty(errorMessage)) {
                jsonObject.putOpt("errorMessage", errorMessage);
            }

            String jfOrderId = "";
            if (adUnit != null) {
                if (!TextUtils.isEmpty(adUnit.jfOrderId)) {
                    jsonObject.putOpt("jfOrderId", adUnit.jfOrderId);
                    jfOrderId = adUnit.jfOrderId;
                }
                if (adUnit.extraMap != null && !adUnit.extraMap.isEmpty()) {
                    // The unit's extra map is merged into the top level. It can overwrite the
                    // standard keys set above, while extInfo and the caller's extras are written
                    // afterwards and override it in turn.
                    for (Map.Entry<String, Object> entry : adUnit.extraMap.entrySet()) {
                        jsonObject.putOpt(entry.getKey(), entry.getValue());
                    }
                }

                jsonObject.putOpt("extInfo", adUnit.extInfo);
            }

            try {
                // Extras are read as key/value pairs, and a trailing odd element is ignored. A
                // null array throws inside this try, so no pairs are added.
                for (int i = 0; i+1 < extra.length; i += 2) {
                    jsonObject.putOpt(String.valueOf(extra[i]), extra[i + 1]);
                }
            } catch (Exception ignored) {
            }

            if (null != inst) {
                inst.extendFuncCall(jsonObject.toString());
            }

            {
                int extrasLen = 0;
                // The AdvDrpf list takes the extras only when their count is even. An odd-length
                // array is left out entirely, even though its pairs reached the JSON.
                if (extra != null && (extra.length & 1) == 0) {
                    extrasLen = extra.length;
                }

                int unitMapLen = 0;
                if (adUnit != null && adUnit.extraMap != null && !adUnit.extraMap.isEmpty()) {
                    unitMapLen = adUnit.extraMap.size();
                }
                unitMapLen *= 2;

                // 14 is the seven fixed key/value pairs written below. Four extras plus a unit map
                // with one entry give 14 + 4 + 2 = 20 slots.
                final int defLen = 14;
                Object[] params = new Object[defLen + extrasLen + unitMapLen];
                {
                    int idx = 0;
                    params[idx++] = "ad_channel";
                    params[idx++] = (inst != null ? inst.getChannel() : "");
                    params[idx++] = "ad_type";
                    params[idx++] = type;
                    params[idx++] = "ad_id";
                    params[idx++] = adUnitId;
                    params[idx++] = "error_code";
                    params[idx++] = errorCode;
                    params[idx++] = "error_message";
                    params[idx++] = errorMessage;

                    params[idx++] = "order_id";
                    params[idx++] = orderId;

                    params[idx++] = "jf_order_id";
                    params[idx++] = jfOrderId;

                    if (extrasLen > 0) {
                        System.arraycopy(extra, 0, params, idx, extrasLen);
                        idx += extrasLen;
                    }

                    if (unitMapLen > 0) {
                        for (Map.Entry<String, Object> entry : adUnit.extraMap.entrySet()) {
                            params[idx++] = entry.getKey();
                            params[idx++] = entry.getValue();
                        }
                    }
                }

                // The action name comes from the finished JSON, so a methodId supplied by the
                // extra map or the extras replaces the argument. It is "" if none was set.
                String actionName = jsonObject.optString("methodId");
                AdvDrpf.adDrpf(actionName, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets an order id, then builds and registers the unit before asking the implementation to
     * load it.
     */
    public static void load(final SdkBase inst, final String adUnitId, final AdCommonInterface adImpl, final String type, final String goodsId, final int goodsCnt, final String userip, final boolean npa, String extInfo) {
        if (inst == null || adImpl == null) {
            UniSdkUtils.e(TAG, "null inst/AdCommonInterface");
            return;
        }
        final CreateAdvCallback cb = new CreateAdvCallback() {
            @Override
            public void onResult(String orderId) {
                UniSdkUtils.i(TAG, "onResult: " + orderId);
                // Reloading the same adUnitId replaces only that key. The earlier unit stays
                // reachable through its own order id.
                AdUnit unit = new AdUnit(adImpl, orderId, userip, type);
                unit.goodsId = goodsId;
                unit.goodsCnt = goodsCnt;
                unit.npa = npa;
                unit.extInfo = extInfo;
                sAdMap.put(orderId, unit);
                sAdMap.put(adUnitId, unit);
                adImpl.load(unit);

                AdvDrpf.adDrpf(METHOD_LOAD_AD,
                        "ad_channel", inst.getChannel(),
                        "ad_type", type,
                        "ad_id", adUnitId,
                        "order_id", orderId);
            }
        };

        final boolean orderV2 = SdkMgr.getInst().hasFeature("ADV_MODE_ORDER_V2");
        // In order-v2 mode no server call happens at load time. A local UUID serves as the order
        // id, and the server order is created later in show.
        if (orderV2) {
            String uuid = UUID.randomUUID().toString();
            cb.onResult(uuid);
        } else {
            // Outside order-v2 mode the server order is created now, and the callback runs on the
            // main thread when it succeeds.
            createAdvReward(inst, inst.getChannel(), adUnitId, type, goodsId, goodsCnt, extInfo, cb);
        }
    }

    /**
     * Finds the loaded unit, applies any goods and extInfo overrides from the show request,
     * optionally creates the server order, then shows the ad and returns the result to the SDK.
     */
    public static void show(SdkBase inst, JSONObject showAdJson, final String adUnitId, String orderId, final String type, final String goodsId, final int goodsCnt, String extInfo) {
        if (inst == null) {
            UniSdkUtils.e(TAG, "null inst");
            return;
        }

        // A known order id selects its exact unit. Otherwise the latest unit loaded for the ad
        // unit id is used.
        final AdUnit passUnit = (!TextUtils.isEmpty(orderId) && sAdMap.containsKey(orderId)) ? sAdMap.get(orderId) : sAdMap.get(adUnitId);

        // With no loaded unit, the request JSON is echoed back with result false.
        if (passUnit == null) {
            try {
                showAdJson.putOpt("result", false);
                inst.extendFuncCall(showAdJson.toString());
            } catch (JSONException ignored) {
            }
            return;
        } else {
            // The count is overwritten only together with a given goodsId, so the two stay
            // consistent; a show without one (read as "null") keeps the loaded goods.
            if (!TextUtils.isEmpty(goodsId) && !"null".equals(goodsId)) {
                passUnit.goodsCnt = goodsCnt;
                passUnit.goodsId = goodsId;
            }

            if (!TextUtils.isEmpty(extInfo)) {
                passUnit.extInfo = extInfo;
            }
        }

        // jfOrderId is null when no server order was created at show time, and then the unit keeps
        // any earlier value.
        final CreateAdvCallback callback = new CreateAdvCallback() {
            @Override
            public void onResult(String jfOrderId) {
                if (!TextUtils.isEmpty(jfOrderId)) {
                    passUnit.jfOrderId = jfOrderId;
                }

                // Both keys are removed before showing, so a later show with the same ids will not
                // find this unit again.
                sAdMap.remove(passUnit.orderId);

                if (!TextUtils.isEmpty(adUnitId)) {
                    sAdMap.remove(adUnitId);
                }

                // Stamped before show so that confirmAdv's click time precedes any finish time the
                // implementation records.
                passUnit.markShowTime();

                boolean bShow = passUnit.ad.show(passUnit);
                try {
                    showAdJson.putOpt("result", bShow);
                    inst.extendFuncCall(showAdJson.toString());
                } catch (JSONException ignored) {
                }

                // Logs the goods values from this show request, which can be "null" and 1 even
                // when the unit kept the goods from load.
                AdvDrpf.adDrpf(METHOD_SHOW_AD,
                        "ad_channel", inst.getChannel(),
                        "ad_type", type,
                        "ad_id", adUnitId,
                        "rw_goodsid", goodsId,
                        "rw_goodscount", goodsCnt
                );
            }
        };

        // The unit's own standAlone flag also skips order creation.
        boolean standAlone = SdkMgr.getInst().hasFeature("ADV_MODE_STANDALONE") || noJf(type) || passUnit.standAlone;
        final boolean orderV2 = SdkMgr.getInst().hasFeature("ADV_MODE_ORDER_V2");

        // A server order is created at show time only in order-v2 mode outside standalone. It
        // passes the unit's possibly updated extInfo and this request's goods values.
        if (!standAlone && orderV2) {
            createAdvReward(inst, inst.getChannel(), adUnitId, type, goodsId, goodsCnt, passUnit.extInfo, callback);
        } else {
            callback.onResult(null);
        }
    }

    /**
     * App-open and banner ads, matched case-insensitively, never get a server reward order.
     */
    static boolean noJf(String type) {
        return AdvUtil.TYPE_AD_APP_OPEN.equalsIgnoreCase(type)
                || AdvUtil.TYPE_AD_BANNER.equalsIgnoreCase(type);
    }
}
