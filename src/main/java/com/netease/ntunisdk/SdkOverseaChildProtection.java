/*
 * Adds child-protection checks to the host SDK, driven by JSON commands that arrive through
 * extendFunc. A login result enters through startChildProtectionByLogin, then runs
 * openChildProtection and then queryChildProtection, which either settles the login code at once
 * or queues a verification web page. Explicit CPT methods pass executeCPTApi's guards and then
 * call the CPT server or queue a page. Queued pages open one at a time through execWebViewTask,
 * scheduleNextWebView and openWebView. Web page messages in onJSCallback store results on
 * mCurrentMethod, and onWebViewClose turns those results into the final callback before opening
 * the next page. currentMinorStatus mirrors the MINOR_STATUS property, and results leave through
 * onExtendFuncCallback or onLoginDone.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.OnCPTCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.oversea.cpt.ChildProtection;
import com.netease.ntunisdk.oversea.cpt.MethodCache;
import com.netease.ntunisdk.oversea.cpt.SDKContext;
import com.netease.ntunisdk.oversea.cpt.UniSAuthData;
import com.netease.ntunisdk.oversea.cpt.WebCacheData;
import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.Logger;
import com.netease.ntunisdk.oversea.cpt.tasks.AgeVerifyResponse;
import com.netease.ntunisdk.oversea.cpt.tasks.QueryResponse;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class SdkOverseaChildProtection extends SdkBase {
    private static final String TAG = "SdkOverseaChildProtection";
    private static final String SUCCESS = "success";
    /** CPT渠道id **/
    private static final String CHANNEL = "oversea_child_protection";
    /**
     * Key read from an adult-verification page result in onWebViewClose; when the key is absent,
     * -1 is used, which maps to verify_status 0.
     */
    private static final String HAS_PASSED = "has_passed";
    /**
     * Property name under which openGlobalLVU stores the ISO code returned by the birthday flow.
     */
    public static final String MINOR_ISO_CODE = "MINOR_ISO_CODE";
    /**
     * JSON key for the status inside web page bodies and outgoing results; the stored SdkMgr
     * property uses PROP_MINOR_STATUS instead.
     */
    public static final String MINOR_STATUS = "minor_status";
    private static final String IS_ADULT = "is_adult";
    private static final String VERIFY_STATUS = "verify_status";

    private static final String SDK_VERSION = "1.0.0";

    /**
     * SdkMgr property holding the last known status; readers in this class default it to 300 when
     * unset.
     */
    private static final String PROP_MINOR_STATUS = "MINOR_STATUS";

    private String jfGameId;
    private String loginChannel;
    private String appChannel;
    /**
     * True from a successful openWebView until the next onWebViewClose; while it is true,
     * execWebViewTask only queues new pages and opens none.
     */
    private boolean hasOpenWebView;
    private final static String BODY = "body";
    /**
     * The queued task whose page is open, set by scheduleNextWebView; onJSCallback writes page
     * results into it and onWebViewClose reads and clears it.
     */
    private WebCacheData mCurrentMethod;
    /**
     * Cached copy of the stored status, refreshed from the property at most decision points, and
     * stamped on every native client log.
     */
    private int currentMinorStatus;
    private final static String ENABLE_OVERSEA_CHILD_PROTECT = "ENABLE_OVERSEA_CHILD_PROTECT";
    /**
     * Recomputed in init and in each extendFunc(String) call; when false, checkCptDisable rejects
     * every method and login passes through unchanged.
     */
    private boolean enableOverseaChildProtection = true;
    /**
     * Property that, when 1, makes onLoginDone report a blocked login code 16 as 17.
     */
    private final static String GLOBAL_SWITCH_ACCOUNT = "GLOBAL_SWITCH_ACCOUNT";

    /**
     * These properties and features are set on this instance through SdkBase, while init and
     * extendFunc read the enable flag through SdkMgr.getInst().
     */
    public SdkOverseaChildProtection(Context activity) {
        super(activity);
        setPropInt("LOGIN_PLUGIN_PRIORITY", 1);
        setFeature("INNER_MODE_SECOND_CHANNEL", true); // 子渠道
        setFeature("INNER_MODE_NO_PAY", true);
        setPropInt(ENABLE_OVERSEA_CHILD_PROTECT, 1);
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Captures the game, login and app channel ids, the language and the enable flag, then
     * configures the ChildProtection singleton; init always reports code 0 synchronously.
     */
    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "onInit");

        jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        loginChannel = SdkMgr.getInst().getChannel();
        appChannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");
        // Any failure reading DEBUG_MODE is swallowed, so Logger keeps its default debug setting.
        try{
            Logger.setDebug(getPropInt("DEBUG_MODE",0) == 1);
        }catch (Exception e)
        {
        }
        String language = SdkMgr.getInst().getPropStr("LANGUAGE_CODE");
        SDKContext.getInstance().setLanguage(language);
        int enableCPT = SdkMgr.getInst().getPropInt(ENABLE_OVERSEA_CHILD_PROTECT, -1);
        UniSdkUtils.d(TAG," >> init : channelID:" + loginChannel + ", appChannel:" + appChannel
                + ",ENABLE_OVERSEA_CHILD_PROTECT:" + enableCPT);
        // An unset flag (-1) is written back as 1, so protection is on unless the property is set
        // to something other than 1.
        if (enableCPT == -1) {
            SdkMgr.getInst().setPropInt(ENABLE_OVERSEA_CHILD_PROTECT, 1);
            enableCPT = 1;
        }
        enableOverseaChildProtection = (enableCPT == 1);
        UniSdkUtils.d(TAG, " enableOverseaChildProtection:" + enableOverseaChildProtection);
        ChildProtection.getInstance().init(jfGameId, appChannel, loginChannel);
        // The host set here can be replaced later, because executeCPTApi sets it again before each
        // call when the property is non-empty.
        ChildProtection.getInstance().setHost(SdkMgr.getInst().getPropStr("OVERSEA_CHILD_PROTECT_SERVER_URL"));
        if (listener != null) {
            listener.finishInit(0);
        }
    }

    /**
     * Login, session, user info, logout, ordering and the manager are all no-ops here; this plugin
     * acts only through extendFunc.
     */
    @Override
    public void login() {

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
    public void upLoadUserInfo() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void openManager() {

    }

    /**
     * The enable flag and language are read again on every command, so property changes made after
     * init take effect on the next call.
     */
    @Override
    public void extendFunc(String str) {
        try {
            int enableCPT = SdkMgr.getInst().getPropInt(ENABLE_OVERSEA_CHILD_PROTECT, -1);
            UniSdkUtils.d(TAG,"extendFunc ENABLE_OVERSEA_CHILD_PROTECT:" + enableCPT);
            if (enableCPT == -1) {
                SdkMgr.getInst().setPropInt(ENABLE_OVERSEA_CHILD_PROTECT, 1);
                enableCPT = 1;
            }
            enableOverseaChildProtection = (enableCPT == 1);
            UniSdkUtils.d(TAG, " enableOverseaChildProtection:" + enableOverseaChildProtection);

            String language = SdkMgr.getInst().getPropStr("LANGUAGE_CODE");
            SDKContext.getInstance().setLanguage(language);

            UniSdkUtils.d(TAG,"extendFunc：" + str);
            UniSdkUtils.d(TAG,"currentLanguage：" + language);
            JSONObject json = new JSONObject(str);
            String methodID = json.optString("methodId");
            // Login codes other than 0, 13 and 130 are returned unchanged through onLoginDone; for
            // those three the protection check decides the final code. For example, code 5 becomes
            // onLoginDone(5), and code 13 becomes startChildProtectionByLogin(13).
            if ("loginPlugin".equals(methodID)) {
                // getInt throws when loginDoneCode is missing; the outer catch only prints it, and
                // no login callback is sent.
                int loginDoneCode = json.getInt("loginDoneCode");
                if (loginDoneCode != 0 && loginDoneCode != 13 && loginDoneCode != 130) {
                    onLoginDone(loginDoneCode);
                } else {
                    UniSdkUtils.d(TAG, "onLoginPlugin:" + loginDoneCode);
                    startChildProtectionByLogin(loginDoneCode);
                }
            } else if ("ngwebview_notify_native".equals(methodID)) {
                //WebView 返回
                UniSdkUtils.d(TAG,"extendFunc：ngwebview_notify_native");
                // Messages from the web page are handled here; every other methodId is run as a
                // CPT method on myCtx cast to Activity, with isFromLogin false.
                onJSCallback(json, methodID);
            } else {
                //其他走CPT
                executeCPTApi((Activity)myCtx, methodID, json, false);
            }
        } catch (Exception e) {
            // Parse errors, and a ClassCastException if myCtx is not an Activity, end here with
            // only a printed trace and no callback.
            e.printStackTrace();
        }

    }

    /**
     * Variant with extra arguments: it forwards to SdkBase first, then runs the CPT method only
     * when more than one value is given and the first is an Activity.
     */
    @Override
    public void extendFunc(String msg, Object... values) {
        super.extendFunc(msg, values);
        try {
            UniSdkUtils.d(TAG,"extendFunc：" + msg);
            JSONObject json = new JSONObject(msg);
            String methodId = json.optString("methodId");
            if (values.length > 1 && values[0] instanceof Activity) {
                executeCPTApi((Activity)values[0], methodId, json, false);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Guards run in this order: a wrong channel returns silently with no callback, a disabled
     * feature returns "not support!" with code 1, and a missing login returns code 12. Only after
     * that is the host refreshed and the method dispatched; an unknown methodId gets no callback.
     */
    private void executeCPTApi(Activity hostCF, String methodId, JSONObject json, boolean isFromLogin) {
        String channel = json.optString("channel", "");
        if (!CHANNEL.equals(channel)) {
            return;
        }

        // The loginDoneCode of 0 is never used here, because checkCptDisable uses it only when
        // isFromLogin is true; it sends its own rejection callback before returning true.
        if (checkCptDisable(methodId, 0, isFromLogin)) {
            return;
        }

        if (!SdkMgr.getInst().hasLogin()) {
            onExtendFuncCallback(methodId, new JSONObject(), 12, "require login");
            return;
        }

        // The server URL is read on every call, so a host changed after init is used for this
        // request.
        String currentUrl = SdkMgr.getInst().getPropStr("OVERSEA_CHILD_PROTECT_SERVER_URL", "");
        if (!TextUtils.isEmpty(currentUrl)) {
            UniSdkUtils.d(TAG,"currentUrl：" + currentUrl);
            ChildProtection.getInstance().setHost(currentUrl);
        }

        // resetPinCode, checkPinCode and revokeLoginAuth call the CPT server directly, while
        // parentVerify, adultVerify and checkPinCodePage end in a queued web page or an immediate
        // result.
        if ("resetPinCode".equals(methodId)) {
            //重置PIN码 客户端处理
            resetPin(hostCF, methodId);
        } else if ("checkPinCode".equals(methodId)) {
            //校验， 客户端处理
            String pinCode = json.optString("pinCode", "");
            // A missing pinCode is sent as an empty string; the server response decides success.
            verifyPin(hostCF, pinCode, methodId);
        } else if ("parentVerify".equals(methodId)) {
            //家长验证 (h5)
            currentMinorStatus = SdkMgr.getInst().getPropInt(PROP_MINOR_STATUS, 300);
            // The stored status, defaulting to 300, is passed to openChildProtection, which for
            // 300 or 301 runs the birthday flow before querying.
            openChildProtection(hostCF, methodId, 0, currentMinorStatus, isFromLogin);
        } else if ("revokeLoginAuth".equals(methodId)) {
            //解绑登入 客户端处理
            revokeLoginAuth(hostCF, methodId);
        } else if ("adultVerify".equals(methodId)) {
            //成人验证 (h5)
            int ignorePre = json.optInt("ignore_pre", 0);
            // ignore_pre defaults to 0; with 1, openAdultVerifyView opens the verification page
            // even when the server reports a previous pass.
            openAdultVerifyView(hostCF, ignorePre, methodId);
        } else if ("checkPinCodePage".equals(methodId)) {
            //校验PIN码 (h5)
            openPinView(hostCF, methodId);
        }
    }

    /**
     * Handles messages posted by the open web page, keyed by reqData.methodId and compared
     * case-insensitively. The verification messages only store their body on mCurrentMethod, and
     * the caller hears nothing until closeWebView arrives and onWebViewClose reads that stored
     * result. A message without reqData or body changes nothing.
     */
    private void onJSCallback(JSONObject json, String methodIdPre) {
        JSONObject reqData = json.optJSONObject("reqData");
        if (reqData != null) {
            String methodID = reqData.optString("methodId");

            if ("parent_verify".equalsIgnoreCase(methodID)) {
                //家长验证完成回调
                JSONObject body = reqData.optJSONObject(BODY);
                if (body != null) {
                    // -1 means the body has no minor_status; in that case the stored property and
                    // currentMinorStatus stay unchanged.
                    int minorStatus = body.optInt(MINOR_STATUS, -1);
                    if (minorStatus != -1) {
                        SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, minorStatus);
                        currentMinorStatus = minorStatus;
                    }
                    // Relies on mCurrentMethod having been set when the page was opened by
                    // scheduleNextWebView.
                    mCurrentMethod.setResult(body);
                }
            } else if ("parent_pin".equalsIgnoreCase(methodID)) {
                //PIN码设置完成回调
                JSONObject body = reqData.optJSONObject(BODY);
                if (body != null) {
                    mCurrentMethod.setResult(body);
                }
            } else if ("account_age_verification".equalsIgnoreCase(methodID)) {
                //成人验证完成回调
                JSONObject body = reqData.optJSONObject(BODY);
                if (body != null) {
                    int minorStatus = body.optInt(MINOR_STATUS, -1);
                    if (minorStatus != -1) {
                        SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, minorStatus);
                        currentMinorStatus = minorStatus;
                    }
                    mCurrentMethod.setResult(body);
                }
            } else if ("client_log".equalsIgnoreCase(methodID)) {
                //h5日志
                JSONObject body = reqData.optJSONObject(BODY);
                if (null != body) {
                    // An event is filled in only when raw_info has a non-empty "button". For
                    // example, raw_info {"button":"ok"} logs event_name "ok" with the whole
                    // raw_info as event_data, and otherwise an empty object is logged.
                    JSONObject rawInfo = body.optJSONObject("raw_info");
                    JSONObject eventInfo = new JSONObject();
                    if (null != rawInfo) {
                        String event_name = rawInfo.optString("button");
                        try {
                            if (!TextUtils.isEmpty(event_name)) {
                                eventInfo.put("event_name", event_name);
                                eventInfo.put("event_data", rawInfo);
                            }
                        } catch (Exception e) {
                        }
                    }
                    currentMinorStatus = SdkMgr.getInst().getPropInt(PROP_MINOR_STATUS, 300);
                    // Arguments are key/value pairs that saveClientLog folds into one JSON object.
                    saveClientLog("func", "child_protect_h5", "step", "child_protect_h5", "minor_status", currentMinorStatus + "", "raw_info", eventInfo.toString());
                }
            } else if ("closeWebView".equalsIgnoreCase(methodID)) {
                boolean isClick = false;
                // A close message without closeSource defaults to "button" and so counts as a
                // click.
                String closeSourceStr = reqData.optString("closeSource", "button");
                if ("button".equalsIgnoreCase(closeSourceStr)) {
                    isClick = true;
                }
                onWebViewClose(isClick);
            }
        }

    }

    /**
     * Synchronized so that close handling and the queue handoff run one call at a time. The result
     * callback is produced only while hasOpenWebView is true and a task is current, but clearing
     * mCurrentMethod and polling the queue happen on every call.
     */
    private synchronized void onWebViewClose(boolean isClick) {
        if (hasOpenWebView) {
            hasOpenWebView = false;
            if (mCurrentMethod != null) {
                // The status is re-read because a parent_verify or account_age_verification
                // message may have updated the property while the page was open.
                currentMinorStatus = SdkMgr.getInst().getPropInt(PROP_MINOR_STATUS, 300);
                // For a login-started page, the final login code is 0 if canLogin accepts the
                // refreshed status and 16 otherwise; the original loginDoneCode is not reused. For
                // example, login code 13 leads to a page, and on close the result is 0 or 16.
                if (mCurrentMethod.isFromLogin) {
                    int code = ChildProtection.canLogin(currentMinorStatus) ? 0 : 16;
                    onLoginDone(code);
                    if ("parentVerify".equals(mCurrentMethod.key)) {
                        JSONObject result = null;
                        try {
                            // The return value is not used here; the call sits inside the try so
                            // that an exception is logged with code 10.
                            ChildProtection.hasFinishParentVerify(currentMinorStatus);
                            result = new JSONObject();
                            result.put(MINOR_STATUS, currentMinorStatus);
                            saveNativeClientLog("parent_verify_done", result.toString(), 0, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            saveNativeClientLog("parent_verify_done", result == null ? new JSONObject().toString() : result.toString(), 10, "has exception");
                        }
                    }
                } else {
                    String key = mCurrentMethod.key;
                    // A stored "success" of 1 yields success true with errorCode 0. Any other
                    // value, or no stored result (the page closed before reporting), yields
                    // success false with errorCode 1 and "pin code verify failed".
                    if ("checkPinCodePage".equals(key)) {
                        int result = 0;
                        if (mCurrentMethod.resultObj != null) {
                            result = mCurrentMethod.resultObj.optInt("success", 0);
                        }
                        JSONObject callBackData = null;
                        try {
                            callBackData = new JSONObject();
                            callBackData.put(SUCCESS, result == 1);// 1：成功   0：失败
                            onExtendFuncCallback(key, callBackData, result == 1 ? 0 : 1, result == 1 ? "" : "pin code verify failed");
                            saveNativeClientLog("check_pin_code_page_done", callBackData.toString(), 0, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            onExtendFuncCallback(key, new JSONObject(), 10, "has exception");
                            saveNativeClientLog("account_query_done", new JSONObject().toString(), 10, "has exception");
                        }
                    } else if ("parentVerify".equals(key)) {
                        boolean passed;
                        JSONObject callBackData = null;
                        try {
                            // The outcome comes from hasFinishParentVerify on the status refreshed
                            // above, and the reported minor_status is that same refreshed value.
                            if (ChildProtection.hasFinishParentVerify(currentMinorStatus)) {//家长校验已通过, 返回成功，需要把未成年状态传上来
                                passed = true;
                            } else {//家长校验未通过
                                passed = false;
                            }
                            callBackData = new JSONObject();
                            callBackData.put(MINOR_STATUS, currentMinorStatus);
                            onExtendFuncCallback(key, callBackData, passed ? 0 : 1, passed ? "" : "parent verify failed");
                            saveNativeClientLog("parent_verify_done", callBackData.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            onExtendFuncCallback(key, new JSONObject(), 10, "has exception");
                            saveNativeClientLog("parent_verify_done", callBackData == null ? new JSONObject().toString() : callBackData.toString(), 10, "has exception");
                        }
                    } else if ("adultVerify".equals(key)) {
                        // has_passed maps as 1 to verify_status 1, 0 to verify_status 2, and
                        // missing or any other value to 0; with no stored result, verify_status
                        // stays 0. Only verify_status 1 gives errorCode 0; for example, has_passed
                        // 0 reports verify_status 2 with errorCode 1 and "adult verify failed".
                        int status = 0;
                        int verifyStatus = 0;
                        if (mCurrentMethod.resultObj != null) {
                            int lastMinorStatus = currentMinorStatus;
                            status = mCurrentMethod.resultObj.optInt(HAS_PASSED, -1);
                            // status = 0 : 未验证成功 ; status = 1 : 验证成功 ; status = -1: 用户关闭了webview，未获取到验证结果;
                            currentMinorStatus = mCurrentMethod.resultObj.optInt(MINOR_STATUS, lastMinorStatus);
                            SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, lastMinorStatus);
                            if (status == 1) {
                                verifyStatus = 1;
                            } else if (status == 0) {
                                verifyStatus = 2;
                            } else {
                                verifyStatus = 0;
                            }
                        }
                        JSONObject callBackData = null;
                        try {
                            callBackData = new JSONObject();
                            callBackData.put(VERIFY_STATUS, verifyStatus);
                            callBackData.put(MINOR_STATUS, currentMinorStatus);
                            onExtendFuncCallback(key, callBackData, verifyStatus == 1 ? 0 : 1, verifyStatus == 1 ? "" : "adult verify failed");
                            saveNativeClientLog("adult_verify_done", callBackData.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            onExtendFuncCallback(key, new JSONObject(), 10, "has exception");
                            saveNativeClientLog("adult_verify_done", callBackData == null ? new JSONObject().toString() : callBackData.toString(), 10, "has exception");
                        }
                    }
                }
            }
        }
        // Cleared before polling, so the next queued task, if any, becomes current and is opened.
        mCurrentMethod = null;
        scheduleNextWebView();
    }

    /**
     * Takes the next queued task and makes it current before opening it; when the queue is empty,
     * mCurrentMethod becomes null and nothing opens.
     */
    private void scheduleNextWebView() {
        mCurrentMethod = MethodCache.getInstance().poll();
        if (mCurrentMethod != null) {
            openWebView(mCurrentMethod);
        }
    }

    /**
     * For any channel other than netease_global, the stored status is reset to 300 before reading.
     * Statuses 102 and 301 finish the login with the original code and skip the query; every other
     * status goes to openChildProtection with isFromLogin true. For example, netease_global with
     * 102 stored leads straight to onLoginDone(loginDoneCode).
     */
    private void startChildProtectionByLogin(int loginDoneCode) {
        UniSdkUtils.d(TAG, "startChildProtectionByLogin:" + loginDoneCode);
        if (!"netease_global".equals(SdkMgr.getInst().getChannel())) {
            SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, 300);
        }
        currentMinorStatus = SdkMgr.getInst().getPropInt(PROP_MINOR_STATUS, 300);
        if (currentMinorStatus == 102 || currentMinorStatus == 301) {
            onLoginDone(loginDoneCode);
            return;
        }
        // The cast of myCtx to Activity happens here; a failure surfaces in extendFunc's catch.
        openChildProtection((Activity) myCtx, "startChildProtectionByLogin", loginDoneCode, currentMinorStatus, true);
    }

    /**
     * Logs the start, then obtains auth data and asks the server for the adult-verification state.
     * With ignorePre 1, it opens the returned URL or reports verify_status 0 with code 1. With
     * ignorePre 0, a hasPassed of 1 reports verify_status 1 with code 0 and no page; otherwise it
     * opens the URL or reports failure.
     */
    private void openAdultVerifyView(Activity hostCF, final int ignorePre, final String methodId) {
        saveNativeClientLog("account_age_verification_query_start");
        currentMinorStatus = SdkMgr.getInst().getPropInt(PROP_MINOR_STATUS, 300);
        // A snapshot taken before the async work; the "verify url is null" path with ignore_pre
        // set and the auth-failure path report this value, while the other paths read
        // currentMinorStatus when they run.
        final int minorStatus = currentMinorStatus;
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                ChildProtection.getInstance().adultVerify(hostCF, data.sdkUid, data.sign, ignorePre, new Callback<AgeVerifyResponse>() {
                    @Override
                    public void onSuccess(AgeVerifyResponse ageVerifyResponse) {
                        // The raw response body is logged before any branching.
                        saveNativeClientLog("account_age_verification_query_done", ageVerifyResponse != null ? ageVerifyResponse.body : "");
                        if (ignorePre == 1) { //忽略之前的校验结果，直接打开成人验证的校验页面
                            if (!TextUtils.isEmpty(ageVerifyResponse.verifyUrl)) {
                                saveNativeClientLog("adult_verify_start");
                                // The page's outcome arrives later, through onWebViewClose under
                                // this methodId.
                                execWebViewTask(methodId, ageVerifyResponse.verifyUrl, false);
                            } else {
                                try {
                                    JSONObject result = new JSONObject();
                                    result.put(VERIFY_STATUS, 0);
                                    result.put(MINOR_STATUS, minorStatus);
                                    onExtendFuncCallback(methodId, result, 1, "verify url is null");
                                } catch (Exception e) {

                                }
                            }

                        } else {
                            if (ageVerifyResponse.hasPassed == 1) {
                                try {
                                    JSONObject result = new JSONObject();
                                    result.put(VERIFY_STATUS, 1);
                                    result.put(MINOR_STATUS, currentMinorStatus);
                                    onExtendFuncCallback(methodId, result, 0, "");
                                } catch (Exception e) {

                                }

                            } else {
                                if (!TextUtils.isEmpty(ageVerifyResponse.verifyUrl)) {
                                    saveNativeClientLog("adult_verify_start");
                                    execWebViewTask(methodId, ageVerifyResponse.verifyUrl, false);
                                } else {
                                    try {
                                        JSONObject result = new JSONObject();
                                        result.put(VERIFY_STATUS, 0);
                                        result.put(MINOR_STATUS, currentMinorStatus);
                                        onExtendFuncCallback(methodId, result, 1, "verify url is null");
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put(VERIFY_STATUS, 0);
                            result.put(MINOR_STATUS, currentMinorStatus);
                            // A server failure forwards the server's own errCode and message, with
                            // verify_status 0.
                            onExtendFuncCallback(methodId, result, errCode, errMsg);
                        } catch (Exception e) {

                        }
                        saveNativeClientLog("account_age_verification_query_done", new JSONObject().toString(), errCode, errMsg);
                    }
                });
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                try {
                    JSONObject result = new JSONObject();
                    result.put(VERIFY_STATUS, 0);
                    result.put(MINOR_STATUS, minorStatus);
                    onExtendFuncCallback(methodId, result, errCode, errMsg);
                } catch (Exception e) {

                }
                saveNativeClientLog("account_age_verification_query_done", new JSONObject().toString(), errCode, errMsg);
            }
        });
    }

    /**
     * Builds the parent-verification URL from the auth data and queues it. An auth failure reports
     * a null result, so the outgoing message carries no "result" key.
     */
    private void openParentVerifyView(final Activity hostCF, final String methodId) {
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                String verifyUrl = ChildProtection.getInstance().getParentVerifyViewUrl(hostCF, data.sdkUid, data.sign);
                execWebViewTask(methodId, verifyUrl, false);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                onExtendFuncCallback(methodId, null, errCode, errMsg);
            }
        });
    }

    /**
     * Queues the PIN page; its outcome is reported on close by onWebViewClose under
     * checkPinCodePage, and only an auth failure is reported here, with success false.
     */
    private void openPinView(final Activity hostCF, final String methodId) {
        saveNativeClientLog("check_pin_code_page_start");
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                String verifyUrl = ChildProtection.getInstance().getPinViewUrl(hostCF, data.sdkUid, data.sign);
                execWebViewTask(methodId, verifyUrl, false);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                try {
                    JSONObject result = new JSONObject();
                    result.put(SUCCESS, false);
                    onExtendFuncCallback(methodId, result, errCode, errMsg);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Asks the server to reset the PIN. Success reports {"success":true} with code 0, server or
     * auth failure reports success false with the given errCode, and every outcome logs
     * reset_pin_code_done.
     */
    private void resetPin(final Activity hostCF, final String methodId) {
        saveNativeClientLog("reset_pin_code_start");
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                ChildProtection.getInstance().resetPin(hostCF, data.sdkUid, data.sign, new Callback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(SUCCESS, true);
                            onExtendFuncCallback(methodId, jsonObject, 0, "");
                            saveNativeClientLog("reset_pin_code_done", jsonObject.toString());
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put(SUCCESS, false);
                            onExtendFuncCallback(methodId, result, errCode, errMsg);
                            saveNativeClientLog("reset_pin_code_done", result.toString());
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                try {
                    JSONObject result = new JSONObject();
                    result.put(SUCCESS, false);
                    onExtendFuncCallback(methodId, result, errCode, errMsg);
                    saveNativeClientLog("reset_pin_code_done", result.toString());
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Sends pinCode to the server with an empty fifth argument. Each of the three outcomes (server
     * success, server failure, auth failure) both calls back and logs check_pin_code_done.
     */
    private void verifyPin(final Activity hostCF, final String pinCode, final String methodId) {
        saveNativeClientLog("check_pin_code_start");
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                ChildProtection.getInstance().verifyPin(hostCF, data.sdkUid, data.sign, pinCode, "", new Callback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(SUCCESS, true);
                            onExtendFuncCallback(methodId, jsonObject, 0, "");
                            saveNativeClientLog("check_pin_code_done", jsonObject.toString());
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put(SUCCESS, false);
                            onExtendFuncCallback(methodId, result, errCode, errMsg);
                            saveNativeClientLog("check_pin_code_done", result.toString());
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                try {
                    JSONObject result = new JSONObject();
                    result.put(SUCCESS, false);
                    onExtendFuncCallback(methodId, result, errCode, errMsg);
                    saveNativeClientLog("check_pin_code_done", result.toString());
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * The start event is logged only after auth data is found. An auth failure reports code 1 with
     * an empty message instead of the auth errCode, and it writes no log.
     */
    private void revokeLoginAuth(final Activity hostCF, final String methodId) {
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                saveNativeClientLog("revoke_login_start");
                ChildProtection.getInstance().revokeAuth(hostCF, data.sdkUid, data.sign, new Callback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put(SUCCESS, true);
                            onExtendFuncCallback(methodId, result, 0, "");
                        } catch (Exception e) {

                        }
                        saveNativeClientLog("revoke_login_done", baseResponse != null ? baseResponse.body : "");
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put(SUCCESS, false);
                            onExtendFuncCallback(methodId, result, errCode, errMsg);
                            saveNativeClientLog("revoke_login_done", result.toString());
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onFailed(int errCode, String errSMsg) {
                try {
                    JSONObject result = new JSONObject();
                    result.put(SUCCESS, false);
                    onExtendFuncCallback(methodId, result, 1, "");
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Synchronous: it reads UNISDK_LOGIN_JSON, Base64-decodes it with the platform default
     * charset, parses it, and wraps the chl_sdk_json text with sdkuid in UniSAuthData. A missing
     * sdkuid becomes an empty string. Every failure (empty property, missing chl_sdk_json, decode
     * or parse error) calls onFailed with code 4 before the method returns.
     */
    private void checkLoginStatus(Callback<UniSAuthData> callback) {
        String loginJsonB64 = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        if (TextUtils.isEmpty(loginJsonB64)) {
            UniSdkUtils.d(TAG, "loginPlugin:parameters Error!!!loginJsonB64:" + loginJsonB64);
            callback.onFailed(4, "UNISDK_LOGIN_JSON is null!");
        } else {
            try {
                String dec = new String(Base64.decode(loginJsonB64, Base64.DEFAULT));
                JSONObject params = new JSONObject(dec);
                String sdkuid = params.optString("sdkuid");
                JSONObject chl_sdk_json = params.optJSONObject("chl_sdk_json");
                if (chl_sdk_json != null) {
                    callback.onSuccess(new UniSAuthData(chl_sdk_json.toString(), sdkuid));
                } else {
                    callback.onFailed(4, " chl_sdk_json is error!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailed(4, " UNISDK_LOGIN_JSON is error!");
            }
        }
    }

    /**
     * Only on the netease_global channel, and only when SdkMgr's instance is SdkNeteaseGlobal,
     * does this reach that class's private mSdkInstance through reflection and run its openCPT
     * flow. On any other channel or instance the callback succeeds immediately with true.
     */
    private void openGlobalLVU(final String methodId, final Callback<Boolean> callback) {
        if ("netease_global".equals(SdkMgr.getInst().getChannel())) {
            if (SdkMgr.getInst() instanceof SdkNeteaseGlobal) {
                saveNativeClientLog("register_birthday_start");
                SdkNeteaseGlobal sdkNeteaseGlobal = (SdkNeteaseGlobal) SdkMgr.getInst();
                try {
                    Field field = SdkNeteaseGlobal.class.getDeclaredField("mSdkInstance");
                    field.setAccessible(true);
                    MpayOverseaApi sdkInstance = (MpayOverseaApi) field.get(sdkNeteaseGlobal);
                    sdkInstance.openCPT(new OnCPTCallback() {
                        @Override
                        public void onFailed(int result, String message) {
                            UniSdkUtils.d(TAG, "onFailed:" + result);
                            saveNativeClientLog("register_birthday_done");
                            if (callback != null) {
                                callback.onFailed(result, message);
                            }
                        }

                        @Override
                        public void onSuccess(String loginUserName, String isoCode, String info) {
                            UniSdkUtils.d(TAG, "onSuccess");
                            try {
                                JSONObject infoJson = new JSONObject(info);
                                // iso_code falls back to the callback's isoCode, and minor_status
                                // to currentMinorStatus; the status is written as its decimal
                                // string.
                                String isocodeStr = infoJson.optString("iso_code", isoCode);
                                int minorStatus = infoJson.optInt(MINOR_STATUS, currentMinorStatus);
                                SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, isocodeStr);
                                SdkMgr.getInst().setPropStr(PROP_MINOR_STATUS, String.valueOf(minorStatus));
                            } catch (Exception e) {
                                // When info is not valid JSON, only the callback's isoCode is
                                // stored and the status property is left as it was.
                                SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, isoCode);
                            }
                            saveNativeClientLog("register_birthday_done");
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        } else {
            if (callback != null) {
                callback.onSuccess(true);
            }
        }
    }

    /**
     * The disabled check comes first, and the login path goes straight to the query. Otherwise,
     * statuses 300 and 301 first run openGlobalLVU and query only if it succeeds, and a failure
     * there reports its errCode with the given status. For example, status 300 on a channel other
     * than netease_global queries at once, because openGlobalLVU succeeds immediately.
     */
    private void openChildProtection(final Activity hostCF, final String methodId,
                                     final int loginDoneCode, final int minorStatus,
                                     final boolean isFromLogin) {
        UniSdkUtils.d(TAG, "openChildProtection, isFromLogin:" + isFromLogin + ", minor_status:"
                + minorStatus + ",enableOverseaChildProtection = " + enableOverseaChildProtection);

        if (checkCptDisable(methodId, loginDoneCode, isFromLogin)) {
            return;
        }
        if (isFromLogin) {
            queryChildProtection(hostCF, methodId, minorStatus, loginDoneCode, isFromLogin);
            return;
        }

        if (minorStatus == 300 || minorStatus == 301) {
            UniSdkUtils.d(TAG, "startOpenGlobalLVU, minorStatus:" + minorStatus);
            openGlobalLVU(methodId, new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean finish) {
                    UniSdkUtils.d(TAG, "openGlobalLVU, finish:" + finish);
                    queryChildProtection(hostCF, methodId, minorStatus, loginDoneCode, isFromLogin);
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    UniSdkUtils.d(TAG, "openGlobalLVU, onFailed:" + errMsg);
                    try {
                        JSONObject result = new JSONObject();
                        result.put(MINOR_STATUS, minorStatus);
                        onExtendFuncCallback(methodId, result, errCode, "");
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            queryChildProtection(hostCF, methodId, minorStatus, loginDoneCode, isFromLogin);
        }
    }

    /**
     * Returns true after sending the matching rejection: the unchanged login code through
     * onLoginDone, or code 1 with "not support!". Callers must return as soon as it is true.
     */
    private boolean checkCptDisable(String methodId, final int loginDoneCode,
                                    final boolean isFromLogin) {
        if (!enableOverseaChildProtection) {
            if (isFromLogin) {
                onLoginDone(loginDoneCode);
            } else {
                try {
                    onExtendFuncCallback(methodId, new JSONObject(),
                            1, "not support!");
                } catch (Exception e) {
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Queries the server for the account's protection state and decides between settling the
     * result now and queuing a verification page. Both an auth failure and a server failure block
     * a login with 16.
     */
    private void queryChildProtection(final Activity hostCF, final String methodId,
                                      final int minorStatus, final int loginDoneCode,
                                      final boolean isFromLogin) {
        UniSdkUtils.d(TAG, "queryChildProtection, isFromLogin:" + isFromLogin + ", method:" + methodId);
        saveNativeClientLog("account_query_start");
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                UniSdkUtils.d(TAG, "checkLoginStatus:" + data.sdkUid);
                ChildProtection.getInstance().query(hostCF, data.sdkUid, data.sign, isFromLogin, new Callback<QueryResponse>() {
                    @Override
                    public void onSuccess(QueryResponse queryResponse) {
                        UniSdkUtils.d(TAG, "onQueryFinish:" + (queryResponse != null ? queryResponse.body : ""));
                        saveNativeClientLog("account_query_done", queryResponse != null ? queryResponse.body : "");
                        // A null response lets a login through with its original code only if
                        // canLogin accepts the status passed in; otherwise the login gets 16, and
                        // a direct call gets code 1.
                        if (queryResponse == null) {
                            UniSdkUtils.d(TAG, "query failed, queryResponse is null");
                            if (isFromLogin) {
                                onLoginDone(ChildProtection.canLogin(minorStatus) ? loginDoneCode : 16);
                            } else {
                                try {
                                    JSONObject result = new JSONObject();
                                    result.put(MINOR_STATUS, minorStatus);
                                    onExtendFuncCallback(methodId, result, 1, "");
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            UniSdkUtils.d(TAG, "query success, queryResponse:" + queryResponse.body);
                            // The server's status replaces both the stored property and the cached
                            // field before the branch below.
                            SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, queryResponse.minorStatus);
                            currentMinorStatus = queryResponse.minorStatus;
                            // When needVerify is 1 and a URL is present, the page is queued, and
                            // its close settles the login or the callback. Without a URL, the
                            // result is decided here.
                            if (queryResponse.needVerify == 1) { //需要校验
                                if (TextUtils.isEmpty(queryResponse.verifyUrl)) {
                                    if (isFromLogin) {
                                        // This uses the minorStatus argument, the value from
                                        // before this query, whereas the direct-call branch
                                        // reports the server's new status with code 0.
                                        onLoginDone(ChildProtection.canLogin(minorStatus) ? loginDoneCode : 16);
                                    } else {
                                        try {
                                            JSONObject result = new JSONObject();
                                            result.put(MINOR_STATUS, queryResponse.minorStatus);
                                            onExtendFuncCallback(methodId, result, 0, "");
                                        } catch (Exception e) {

                                        }
                                    }
                                } else {
                                    //打开webview
                                    UniSdkUtils.d(TAG, "CPT#openWebview:" + queryResponse.needVerify);
                                    saveNativeClientLog("parent_verify_start");
                                    execWebViewTask(methodId, queryResponse.verifyUrl, isFromLogin);
                                }
                            } else {
                                // No verification needed: a login keeps its original code, and a
                                // direct call gets code 0 with the server's status.
                                if (isFromLogin) {
                                    onLoginDone(loginDoneCode);
                                } else {
                                    try {
                                        JSONObject result = new JSONObject();
                                        result.put(MINOR_STATUS, queryResponse.minorStatus);
                                        onExtendFuncCallback(methodId, result, 0, "");
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        UniSdkUtils.d(TAG, "onFailed:" + errCode + ",msg:" + errMsg);
                        // For a direct call, a server error reports code 1 and drops the server
                        // errCode, which appears only in the log.
                        if (isFromLogin) {
                            onLoginDone(16); //cpt接口返回error时禁止登入
                        } else {
                            try {
                                JSONObject result = new JSONObject();
                                result.put(MINOR_STATUS, minorStatus);
                                onExtendFuncCallback(methodId, result, 1, "");
                            } catch (Exception e) {

                            }
                        }
                        saveNativeClientLog("account_query_done", new JSONObject().toString(), errCode, errMsg);
                    }
                });
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                UniSdkUtils.d(TAG, "checkLoginStatus,onFailed:" + errCode + ",msg:" + errMsg);
                // For a direct call, an auth failure reports the auth errCode, which is always 4
                // from checkLoginStatus.
                if (isFromLogin) {
                    onLoginDone(16);
                } else {
                    try {
                        JSONObject result = new JSONObject();
                        result.put(MINOR_STATUS, minorStatus);
                        onExtendFuncCallback(methodId, result, errCode, errMsg);
                    } catch (Exception e) {

                    }
                }
                saveNativeClientLog("account_query_done", new JSONObject().toString(), errCode, errMsg);
            }
        });

    }

    /**
     * respCode is always 0 and respMsg always "success"; the real outcome is in errorCode and
     * errorMsg. With org.json, putting a null result removes the key, so "result" is then absent.
     */
    private void onExtendFuncCallback(String methodID, JSONObject result, int code, String errorMsg) {
        // Every CPT outcome in this class leaves through here; channel and methodId echo the
        // request so the host can match the reply. A JSON failure is only printed, so no reply is
        // sent.
        try {
            JSONObject extJson = new JSONObject();
            extJson.put("channel", CHANNEL);
            extJson.put("methodId", methodID);
            extJson.put("result", result);
            extJson.put("respCode", 0);
            extJson.put("respMsg", SUCCESS);
            extJson.put("errorCode", code);
            extJson.put("errorMsg", errorMsg);
            String callbackMsg = extJson.toString();
            UniSdkUtils.d(TAG,"onChildProtectionCallback:" + callbackMsg);
            extendFuncCall(callbackMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty URL or methodId drops the request without queuing and without any callback.
     */
    private void execWebViewTask(final String methodId, final String url, final boolean isFromLogin) {
        UniSdkUtils.d(TAG, methodId + "#openWebView:" + url);
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(methodId)) {
            WebCacheData data = new WebCacheData(methodId, url, isFromLogin);
            MethodCache.getInstance().offer(data);
            if (!hasOpenWebView) scheduleNextWebView(); // one page at a time: the next opens when this one closes
        }
    }

    /**
     * Asks the host, through ntExtendFunc, to open the URL in its web view with the navigation bar
     * shown, as a single process. hasOpenWebView turns true only if that call returns without
     * throwing.
     */
    private void openWebView(WebCacheData data) {
        try {
            JSONObject webViewInfo = new JSONObject();
            webViewInfo.put("methodId", "NGWebViewOpenURL");
            webViewInfo.put("scriptVersion", "1.0.1");
            webViewInfo.put("URLString", data.url);
            webViewInfo.put("navigationBarVisible", "1");
            webViewInfo.put("isSingleProcess", "1");
            SdkMgr.getInst().ntExtendFunc(webViewInfo.toString());
            hasOpenWebView = true;
        } catch (Exception e) {
            // On failure the flag is cleared. A login-started task finishes with 0 or 16 according
            // to canLogin on the stored status, and a task not started from login gets no callback
            // here.
            hasOpenWebView = false;
            currentMinorStatus = SdkMgr.getInst().getPropInt(PROP_MINOR_STATUS, 300);
            if (data.isFromLogin) {
                onLoginDone(ChildProtection.canLogin(currentMinorStatus) ? 0 : 16);
            }
        }
    }

    /**
     * Sends the final login code to the host as a loginPluginCallback message. With
     * GLOBAL_SWITCH_ACCOUNT set to 1, code 16 becomes 17 and every other code passes through. For
     * example, switch 1 with code 16 sends 17, switch 0 with code 16 sends 16, and switch 1 with
     * code 0 sends 0.
     */
    private final void onLoginDone(int code) { //自己走login回调
        int globalSwitchAccount = SdkMgr.getInst().getPropInt(GLOBAL_SWITCH_ACCOUNT, 0);
        try {
            UniSdkUtils.d(TAG,"onLoginDone:" + code);
            JSONObject data = new JSONObject();
            data.put("methodId", "loginPluginCallback");
            if (globalSwitchAccount == 1 && code == 16) {
                UniSdkUtils.d(TAG,"logout:" + code);
                data.put("loginDoneCode", 17);
            } else {
                data.put("loginDoneCode", code);
            }
            SdkMgr.getInst().ntExtendFunc(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs consecutive arguments as key and value, so a trailing odd argument is ignored, and
     * putOpt skips a null value. For example, ("a","1","b") logs {"a":"1"}. Any failure is reduced
     * to a warning.
     */
    private void saveClientLog(String... params) {
        JSONObject json = new JSONObject();
        try {
            if (params != null && 1 < params.length) {
                for (int idx = 0; idx < params.length - 1; idx += 2) {
                    json.putOpt(params[idx], params[idx + 1]);
                }
            }
            super.saveClientLog(null, json.toString());
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
    }

    /**
     * Logs the event with no event data, code 0 and an empty message.
     */
    private void saveNativeClientLog(String eventName) {
        saveNativeClientLog(eventName, null);
    }

    /**
     * Logs the event with code 0 and an empty message.
     */
    private void saveNativeClientLog(String eventName, String eventData) {
        saveNativeClientLog(eventName, eventData, 0, "");
    }

    /**
     * An empty eventName is ignored. A null or empty eventData leaves out the event_data key, and
     * the cached currentMinorStatus at call time is stamped on the entry.
     */
    private void saveNativeClientLog(String eventName, String eventData, int code, String msg) {
        if (TextUtils.isEmpty(eventName)) return;

        try {
            JSONObject rawInfo = new JSONObject();
            rawInfo.put("event_name", eventName);
            if (!TextUtils.isEmpty(eventData)) {
                rawInfo.put("event_data", eventData);
            }
            rawInfo.put("code", code);
            rawInfo.put("msg", msg);
            saveClientLog("func", "child_protect_unisdk", "step", "child_protect_unisdk", "minor_status", currentMinorStatus + "", "raw_info", rawInfo.toString());
        } catch (Exception e) {

        }
    }
}
