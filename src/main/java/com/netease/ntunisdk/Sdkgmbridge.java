/*
 * Connects the GmBridge web page component to the SdkBase framework as a non-paying secondary
 * channel, driven by JSON messages the game sends to extendFunc. init creates the bridge once and
 * wires its token request and web close events back to the game as extendFuncCall messages with
 * methodId "genToken" and "onWebClose"; exit destroys it. extendFunc dispatches on methodId: most
 * branches copy values into static GmSettings fields or call the bridge. Reply branches go to the
 * live GMWebviewActivity if there is one, or else through the IPC manager. The three language
 * fields decide which language source wins across ntSetGMProp, ntOpenGMPage and setLanguage.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.ITokenRequest;
import com.netease.unisdk.gmbridge5.IWebCloseListener;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;
import com.netease.unisdk.gmbridge5.aidl.IPCBridgeManager;
import com.netease.unisdk.gmbridge5.data.I18nManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  GmBridge sdk
 */

public class Sdkgmbridge extends SdkBase {
    private static final String SDK_VERSION = "5.2.0";
    private static final String TAG = "UniSDK gm_bridge";
    private static final String CHANNEL = "gmbridge";

    private GmBridge mGmBridge;
    /**
     * The language from the last ntSetGMProp that was applied. setLanguage falls back to it only
     * when neither the message nor LANGUAGE_CODE supplies one.
     */
    private String oldLanguageCode;
    /**
     * Set whenever LANGUAGE_CODE or a setLanguage message has applied a language. Once it is
     * non-empty, later ntSetGMProp calls no longer change the language.
     */
    private String newLanguageCode;
    /**
     * Set only by a setLanguage message with a non-empty language. Once it is set, ntOpenGMPage
     * stops overriding the language with LANGUAGE_CODE.
     */
    private String newExtendLanguageCode;

    public Sdkgmbridge(Context ctx) {
        super(ctx);

        this.setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        this.setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public String getSDKVersion() { return SDK_VERSION;}

    @Override
    protected String getUniSDKVersion() { return SDK_VERSION; }

    @Override
    public void checkOrder(OrderInfo info) {
    }

    @Override
    public String getChannel() { return CHANNEL; }

    @Override
    public void login() { }

    @Override
    public String getLoginUid() { return null; }

    @Override
    public String getLoginSession() { return null; }

    @Override
    public void logout() { }

    @Override
    public void upLoadUserInfo() { }

    @Override
    public void openManager() { }

    @Override
    public void init(OnFinishInitListener callback) {
        UniSdkUtils.d(TAG, "init...");

        // The bridge is created only while the field is null, so repeated init calls do not
        // register the listeners twice. After exit clears the field, the next init builds a new
        // bridge.
        if (mGmBridge == null) {
            UniSdkUtils.d(TAG, "mGmBridge is null");
            mGmBridge = new GmBridge(myCtx);
            mGmBridge.setDebug(UniSdkUtils.isDebug);
            mGmBridge.setTokenRequest(new ITokenRequest() {
                @Override
                public void doRequest() {
                    UniSdkUtils.d(TAG, "call TokenRequest");
                    //使用extendFunc回调字段
                    JSONObject json = new JSONObject();
                    try {
                        // JSONObject.put only throws for a null name or a non-finite number,
                        // neither of which can occur here, so the message still goes out.
                        json.put("methodId", "genToken");
                    } catch (JSONException ex) {
                    }
                    // The answer comes back as an ntSetGenTokenResponse message, which extendFunc
                    // hands to setGenTokenResponse.
                    extendFuncCall(json.toString());
                }
            });
            mGmBridge.setWebCloseListener(new IWebCloseListener() {
                @Override
                public void onWebClose() {
                    UniSdkUtils.d(TAG, "call onWebClose");
                    //使用extendFunc回调字段
                    JSONObject json = new JSONObject();
                    try {
                        json.put("methodId", "onWebClose");
                    } catch (JSONException ex) {
                    }
                    extendFuncCall(json.toString());
                }
            });
        }
        // Runs on every init, even when the bridge already existed, and before finishInit so the
        // strings are prepared first.
        I18nManager.preGMStrings(myCtx);
        callback.finishInit(0);
    }

    @Override
    public void exit() {
        UniSdkUtils.d(TAG, "exit");
        if (mGmBridge != null) {
            // Clearing the field after destroy lets a later init rebuild the bridge, and turns the
            // resume and pause hooks into no-ops in the meantime.
            mGmBridge.destroy();
            mGmBridge = null;
        }
    }

    @Override
    public void sdkOnResume() {
        if (mGmBridge != null) {
            mGmBridge.sdkOnResume();
        }
    }

    @Override
    public void sdkOnPause() {
        if (mGmBridge != null) {
            mGmBridge.sdkOnPause();
        }
    }

    @Override
    public void ntSetFloatBtnVisible(boolean visible) {
        super.ntSetFloatBtnVisible(visible);
    }

    /**
     * 该方法为接收游戏中的消息（调用UniSdk.extendFun()传递的json消息）
     * <p>
     * 从参数中获取字段methodId来对应执行相应的操作
     *
     * @param json json
     */
    @Override
    public void extendFunc(String json) {
        UniSdkUtils.d(TAG, "extendFunc : " + json);
        try {
            JSONObject data = new JSONObject(json);
            // methodId is matched case-sensitively except for NGWebViewCallbackToWeb and
            // ModuleBaseReInit, and unknown ids are ignored. Branches that use mGmBridge need init
            // to have run first; otherwise the NullPointerException ends in the catch below and is
            // only logged.
            String methodId = data.optString("methodId");
            if ("ntSetGMProp".equals(methodId)) {
                initGmBridgeProp(data);
            } else if ("ntSetRoleId".equals(methodId)) {
                //设置游戏角色的roleId
                String roleId = data.optString("roleId");
                mGmBridge.setRoleId(roleId);
            } else if ("ntOpenGMPage".equals(methodId)) {
                // LANGUAGE_CODE is applied on each page open unless a setLanguage message has set
                // newExtendLanguageCode, so a language chosen explicitly by the game wins over the
                // global one.
                if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("LANGUAGE_CODE")) && TextUtils.isEmpty(newExtendLanguageCode)){
                    this.newLanguageCode = SdkMgr.getInst().getPropStr("LANGUAGE_CODE");
                    mGmBridge.setLanguage(SdkMgr.getInst().getPropStr("LANGUAGE_CODE"));
                }

                if ("1".equals(SdkMgr.getInst().getPropStr("ENABLE_UNISDK_PERMISSION_TIPS"))) {
                    GmSettings.ENABLE_UNISDK_PERMISSION_TIPS = 1;
                }

                UniSdkUtils.d(TAG, "CAMERA_PERMISSION : " + getPropStr("CAMERA_PERMISSION"));
                // Only the string "1" turns the camera switch on; any other value, including a
                // missing prop, sets it back to 0 on every open.
                GmSettings.CAMERA_PERMISSION = "1".equals(getPropStr("CAMERA_PERMISSION")) ? 1 : 0; //gmbridge的相机权限开关
                // The three tip texts are recopied from the global props on every open, replacing
                // whatever values the settings held before.
                GmSettings.UNISDK_PERMISSION_TIPS = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_TIPS");
                GmSettings.UNISDK_PERMISSION_TIPS2 = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_TIPS2");
                GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS = SdkMgr.getInst().getPropStr("UNISDK_GM_PERMISSION_RECORD_TIPS");

                // 设置USERAGENT字段
                GmSettings.USERAGENT_CHANNEL = SdkMgr.getInst().getChannel();
                GmSettings.USERAGENT_UDID = SdkMgr.getInst().getUdid();
                GmSettings.GM_SCHEME_PFEFIX = getPropStr("GM_SCHEME_PFEFIX");

                // -1 is the not-set default, so only an explicit global prop overrides the value
                // ntSetGMProp may have stored. The next two props follow the same pattern.
                int gmWaitLoading = SdkMgr.getInst().getPropInt("DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN", -1);
                if (gmWaitLoading != -1) {
                    GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = gmWaitLoading;
                }

                int gmPlayVideoScreen = SdkMgr.getInst().getPropInt("DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO", -1);
                if (gmPlayVideoScreen != -1) {
                    GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = gmPlayVideoScreen;
                }

                int gmWebviewSingleProcess = SdkMgr.getInst().getPropInt("GM_WEBVIEW_SINGLE_PROCESS", -1);
                if (gmWebviewSingleProcess != -1) {
                    GmSettings.GM_WEBVIEW_SINGLE_PROCESS = gmWebviewSingleProcess;
                }

                // A non-numeric SCR_ORIENTATION throws NumberFormatException, which lands in the
                // catch and stops the page from opening. The game's orientation is used only when
                // ORIENTATION is still 0: for example "2" with ORIENTATION 0 gives 2, while
                // ORIENTATION 1 stays 1.
                if ((Integer.parseInt(getPropStr("SCR_ORIENTATION", "0")) != 0) && (GmSettings.ORIENTATION == 0)) {
                    //未明确指定orientation时，使用游戏的屏幕方向
                    GmSettings.ORIENTATION = Integer.parseInt(getPropStr("SCR_ORIENTATION", "0"));
                }

                UniSdkUtils.e(TAG, "ConstProp.SCR_ORIENTATION : " + getPropStr("SCR_ORIENTATION", "0"));

                // webview orbit
                GmSettings.WEBVIEW_ORBIT_VERSION = SdkMgr.getInst().getSDKVersion("webview_orbit");
                UniSdkUtils.d(TAG, "webview_orbit version : " + SdkMgr.getInst().getSDKVersion("webview_orbit"));

                String refer = data.optString("refer");
                // Every setting above is written before openGMPage, so the page sees the current
                // values. refer is passed through as an empty string when it is absent.
                mGmBridge.openGMPage(refer);
            } else if ("ntSetGenTokenResponse".equals(methodId)) {
                String response = data.optString("response");
                mGmBridge.setGenTokenResponse(response);
            } else if ("ntSetFloatBtnVisible".equals(methodId)) {
                boolean visible = data.optBoolean("visible");
                // optBoolean gives false when visible is missing, which hides the button.
                mGmBridge.setFloatBtnVisible(visible);
            } else if ("ntReceiveMessage".equals(methodId)) {
                String message = data.optString("message");
                mGmBridge.receiveMessage(message);
            } else if ("ntDestroy".equals(methodId)) {
                mGmBridge.destroy();
            } else if ("gmbridge_call_js".equals(methodId)) {
                String result = data.optString("params");
                // The reply goes straight to the page when the activity instance exists in this
                // process. Otherwise the whole message is sent through the IPC manager, and it is
                // dropped if there is no manager.
                GMWebviewActivity gm = GMWebviewActivity.getInstance();
                if (gm != null) {
                    gm.jsCallback(result, "gmsdk.gmbridge_call_js");
                } else {
                    IPCBridgeManager ipcManager = mGmBridge.getIPCManager();
                    if (ipcManager != null) {
                        ipcManager.send(data.toString());
                    }
                }
            } else if ("getUserTicketRes4gm".equals(methodId)) {
                String result = data.optString("result");
                GMWebviewActivity gm = GMWebviewActivity.getInstance();
                if (gm != null) {
                    // The result is delivered only when the activity has recorded a callback
                    // function name; otherwise it is dropped.
                    if(!TextUtils.isEmpty(GMWebviewActivity.getUserTicketCallbackFunc)){
                        gm.jsCallback(result, GMWebviewActivity.getUserTicketCallbackFunc);
                    }
                } else {
                    IPCBridgeManager ipcManager = mGmBridge.getIPCManager();
                    if (ipcManager != null) {
                        ipcManager.send(data.toString());
                    }
                }
            } else if ("gmbridgeRes".equals(methodId)) {
                String result = data.optString("result");
                String handler = data.optString("method");
                GMWebviewActivity gm = GMWebviewActivity.getInstance();
                if (gm != null) {
                    // The method field names a handler whose JS callback the activity looks up; an
                    // unknown handler gives an empty name, and nothing is sent.
                    String callback = gm.getJScallback(handler);
                    if (!TextUtils.isEmpty(callback)) {
                        gm.jsCallback(result, callback);
                    }
                } else {
                    IPCBridgeManager ipcManager = mGmBridge.getIPCManager();
                    if (ipcManager != null) {
                        ipcManager.send(data.toString());
                    }
                }
            } else if ("setLanguage".equals(methodId)) {
                // Priority order is a non-empty language in the message, then the global
                // LANGUAGE_CODE, then the language saved by ntSetGMProp. If all three are empty,
                // the bridge language is left unchanged.
                String languageCode = data.optString("language");
                if(!TextUtils.isEmpty(languageCode)){
                    this.newExtendLanguageCode = languageCode;
                    this.newLanguageCode = languageCode;
                    mGmBridge.setLanguage(languageCode);
                }else if(!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("LANGUAGE_CODE"))){
                    this.newLanguageCode = SdkMgr.getInst().getPropStr("LANGUAGE_CODE");
                    mGmBridge.setLanguage(SdkMgr.getInst().getPropStr("LANGUAGE_CODE"));
                }else if(!TextUtils.isEmpty(this.oldLanguageCode)){
                    mGmBridge.setLanguage(this.oldLanguageCode);
                }
            } else if ("NGWebViewCallbackToWeb".equalsIgnoreCase(methodId)) {
                GMWebviewActivity gm = GMWebviewActivity.getInstance();
                IPCBridgeManager ipcManager = mGmBridge.getIPCManager();
                if (gm == null) {
                    if (ipcManager != null) {
                        // Here the original string is forwarded rather than a re-serialised
                        // JSONObject, and the activity routes the reply by callback_id.
                        ipcManager.send(json);
                    }
                } else {
                    gm.onJsCallback(data.optString("callback_id"), json);
                }
            }else if ("ModuleBaseReInit".equalsIgnoreCase(methodId)) {
                // IS_HAS_START_UP takes the boolean stored under the "language" key, false when
                // absent, and it is set before ModulesManager re-initialises with this context.
                GmSettings.IS_HAS_START_UP = data.optBoolean("language");
                ModulesManager.getInst().reInit(myCtx);
            }
        } catch (Exception e) {
            // Only the message is logged, and the game gets no error reply.
            UniSdkUtils.e(TAG, "extendFunc Exception : " + e.getMessage());
        }
    }

    /**
     * Each optInt or optString call writes its field even when the key is absent, giving 0 or an
     * empty string. A later ntSetGMProp therefore resets any setting it leaves out;
     * cutout_black_border alone defaults to 1.
     */
    private void initGmBridgeProp(JSONObject data) {
        GmSettings.ORIENTATION = data.optInt("orientation");
        GmSettings.THEME_TRANSLUCENT = data.optInt("theme_translucent");
        GmSettings.CUTOUT_MODE_SHORT_EDGES = data.optInt("cutout_mode_short_edges");
        GmSettings.CUTOUT_MARGIN = data.optInt("cutout_margin");
        GmSettings.CUTOUT_BLACK_BORDER = data.optInt("cutout_black_border", 1);
        GmSettings.CUTOUT_BLACK_BORDER_COLOR = data.optString("cutout_black_border_color");
        GmSettings.WEBVIEW_BACKGROUND_COLOR = data.optString("webview_background_color");
        GmSettings.USERAGENT_EXTEND = data.optString("useragent_extend");
        GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = data.optInt("dont_show_loading_dialog_when_wait_token");
        GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = data.optInt("dont_set_screen_orientation_sensor_when_play_video");
        GmSettings.GM_WEBVIEW_SINGLE_PROCESS = data.optInt("gm_webview_single_process");
        GmSettings.GM_SHOW_LOADING = data.optInt("gmShowLoading");
        GmSettings.GM_USE_FONTS = data.optInt("gmUseFonts");

        String languageCode = data.optString("language");
        // The game's language is applied only while newLanguageCode is still empty. Once
        // LANGUAGE_CODE or setLanguage has chosen one, that choice is kept and this value is
        // ignored, and it is not saved in oldLanguageCode either.
        if(!TextUtils.isEmpty(languageCode) && TextUtils.isEmpty(this.newLanguageCode)){
            this.oldLanguageCode = languageCode;
            mGmBridge.setLanguage(languageCode);
        }
    }

    @Override
    protected void doSepcialConfigVal(JSONObject js) {
        // Copies GM_SCHEME_PFEFIX and CAMERA_PERMISSION from config into this instance's props,
        // which ntOpenGMPage reads with getPropStr rather than from SdkMgr.
        this.doConfigVal(js, "GM_SCHEME_PFEFIX");
        this.doConfigVal(js, "CAMERA_PERMISSION");
    }
}
