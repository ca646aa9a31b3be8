/*
 * Connects a JSON-driven extension channel to the CmpManager consent library. Requests arrive in
 * extendFunc as JSON with a methodId and go to private handlers, which send the same JSON back
 * through extendFuncCall with a result added. A successful initCmp request has to come before any
 * other method. It works out whether the user is outside the listed European countries, from a
 * caller flag, a stored country or a background web lookup. Outside those countries it only
 * records that; otherwise it builds cmpManager, registers shared layer callbacks and runs a
 * consent check. Three Is* flags record which request is waiting on the consent layer, so the
 * shared callbacks answer the right caller. cmpOnUpdateConsentCall then copies the consent lists
 * into SdkMgr props and sends them through ntExtendFunc.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.LoadingDialog;
import com.netease.ntunisdk.base.utils.NetUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.consentmanager.sdk.CmpManager;
import net.consentmanager.sdk.common.CmpError;
import net.consentmanager.sdk.common.callbacks.CmpLayerAppEventListenerInterface;
import net.consentmanager.sdk.common.callbacks.OnButtonClickedCallback;
import net.consentmanager.sdk.common.callbacks.OnCheckIsConsentRequired;
import net.consentmanager.sdk.common.callbacks.OnCloseCallback;
import net.consentmanager.sdk.common.callbacks.OnErrorCallback;
import net.consentmanager.sdk.common.callbacks.OnNotOpenedCallback;
import net.consentmanager.sdk.common.callbacks.OnOpenCallback;
import net.consentmanager.sdk.consentlayer.model.CmpConfig;
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent;
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentStatus;
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentType;
import net.consentmanager.sdk.consentmode.CmpGoogleAnalyticsInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel class that handles only consent: login, logout, order checks and the manager screen do
 * nothing, and the constructor marks the channel as having no payment.
 */
public class SdkConsentManager extends SdkBase {
    private static final String TAG = "SdkConsentManager";
    private static final String CHANNEL = "consentmanager";
    private static final String VERSION = "2.2.0";
    public static final String MODE_HAS_CMP = "FEATURE_HAS_CMP";
    /**
     * Stays null until initCmp gets past the EEA branch, so a user outside the listed countries
     * never gets an instance, and later requests naming this channel get the "SDK not init" reply.
     */
    private CmpManager cmpManager;
    // 记录标志位
    private boolean IsInit = false;
    /**
     * Pending-request markers are read by the callbacks in a fixed order: IsInit first, then this
     * one, then IsCheckAndOpenConsentLayer. One callback therefore answers at most one pending
     * request, and any others stay set for the next callback.
     */
    private boolean IsOpenCmpConsentToolView = false;
    private boolean IsCheckAndOpenConsentLayer = false;
    /**
     * Set only inside isConsentRequired, once the library's consent check has run. After that, a
     * new initCmp request without enableReInitialize gets an immediate success reply instead of a
     * second check.
     */
    private boolean hasInit = false;
    /**
     * One string of two-letter codes separated by commas and newlines. Membership is tested with
     * String.contains, so "DE" is found and "US" is not.
     */
    private static final String EEA_COUNTRY = "SK,\n" +
            "MT,\n" +
            "PT,\n" +
            "PL,\n" +
            "HR,\n" +
            "DE,\n" +
            "RO,\n" +
            "ES,\n" +
            "CH,\n" +
            "CY,\n" +
            "SE,\n" +
            "FI,\n" +
            "CZ,\n" +
            "NL,\n" +
            "FR,\n" +
            "HU,\n" +
            "BE,\n" +
            "EE,\n" +
            "IS,\n" +
            "IT,\n" +
            "LT,\n" +
            "LI,\n" +
            "BG,\n" +
            "GR,\n" +
            "SI,\n" +
            "GB,\n" +
            "LU,\n" +
            "IE,\n" +
            "DK,\n" +
            "NO,\n" +
            "AT,\n" +
            "LV";

    /**
     * The features are set at construction, so they can be queried before any initCmp request
     * arrives; MODE_HAS_CMP is public so other code can test for it.
     */
    public SdkConsentManager(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature(MODE_HAS_CMP, true);
    }

    public String getLoginUid() {
        return null;
    }

    public String getLoginSession() {
        return null;
    }

    /**
     * Reports init as finished with code 0 straight away; consent setup waits for an explicit
     * initCmp extension request.
     */
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    public void upLoadUserInfo() {

    }

    public void login() {

    }

    public void logout() {

    }

    public void openManager() {
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.sdkOnActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void extendFunc(String json) {
        // Every request is logged in full before parsing, including ones meant for other channels.
        UniSdkUtils.i(TAG, "extendFunc json = " + json);
        try {
            JSONObject jsonExt = new JSONObject(json);
            String channel = jsonExt.optString("channel");
            // A request that names a different channel is dropped without a reply; a request with
            // an empty channel goes on to the dispatch below.
            if(!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)){
                return;
            }
            String methodId = jsonExt.optString("methodId");
            // With no methodId there is nothing to dispatch, so the caller gets the
            // NO_EXIST_METHOD code on its own JSON.
            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.w(TAG, "extendFunc: methodId is not exist");
                ExtendCode.formatResult(jsonExt, ExtendCode.NO_EXIST_METHOD);
                extendFuncCall(jsonExt.toString());
                return;
            }

            if ("initCmp".equalsIgnoreCase(methodId)) {

                // Set before isAutoCheckEEA so the button, not-opened and error callbacks know
                // that an init reply is pending.
                IsInit = true;
                isAutoCheckEEA(jsonExt);

                return;
            } else {
                // This guard applies only when the request names this channel explicitly; a
                // request with an empty channel skips it and goes straight to the handlers.
                if (cmpManager == null && getChannel().equalsIgnoreCase(channel)) {
                    jsonExt.put("respCode", 10000);
                    jsonExt.put("respMsg", "SDK not init");
                    extendFuncCall(jsonExt.toString());
                    return;
                }
            }

            if ("openCmpConsentToolView".equalsIgnoreCase(methodId)) {

                // Marked before the layer opens, because the reply comes later from whichever
                // layer callback fires next, not from openCmpConsentToolView.
                IsOpenCmpConsentToolView = true;
                openCmpConsentToolView(jsonExt);

            } else if ("checkAndOpenConsentLayer".equalsIgnoreCase(methodId)) {

                IsCheckAndOpenConsentLayer = true;
                checkAndOpenConsentLayer(jsonExt);

            } else if ("hasPurposeConsent".equalsIgnoreCase(methodId)) {
                hasPurposeConsent(jsonExt);
            } else if ("hasVendorConsent".equalsIgnoreCase(methodId)) {
                hasVendorConsent(jsonExt);
            } else if ("exportCmpString".equalsIgnoreCase(methodId)) {
                exportCmpString(jsonExt);
            } else if ("getConsentString".equalsIgnoreCase(methodId)) {
                getConsentString(jsonExt);
            } else if ("hasConsent".equalsIgnoreCase(methodId)) {
                hasConsent(jsonExt);
            } else if ("getEnabledPurposeList".equalsIgnoreCase(methodId)) {
                getEnabledPurposeList(jsonExt);
            } else if ("getEnabledVendorList".equalsIgnoreCase(methodId)) {
                getEnabledVendorList(jsonExt);
            } else {
                // Unknown methods are answered only when the request named a channel. A request
                // with no channel gets no reply, leaving it to other channels that may handle that
                // methodId.
                if (!TextUtils.isEmpty(channel)) {
                    ExtendCode.formatResult(jsonExt, ExtendCode.NO_EXIST_METHOD);
                    extendFuncCall(jsonExt.toString());
                }
            }
        } catch (Exception e) {
            // JSON parse failures and any exception escaping a handler are only logged; the caller
            // gets no reply.
            UniSdkUtils.w(TAG, "extendFunc Exception : " + e.getMessage());
        }
    }

    /**
     * Chooses between answering "already initialized", looking up the country, or going straight
     * to initCmp, based on hasInit and the enableReInitialize, autoCheckEEA and notInEEA flags in
     * the request.
     */
    private void isAutoCheckEEA(JSONObject finalJsonExt)
    {
        boolean enableReInitialize = finalJsonExt.optBoolean("enableReInitialize");
        // No layer callback will fire on this path, so IsInit is cleared here; otherwise a later
        // openCmpConsentToolView callback would be taken for an init reply.
        if (hasInit && !enableReInitialize){
            IsInit = false;
            try {
                UniSdkUtils.i(TAG, "cmpsdk hasInit");
                finalJsonExt.put("respCode", 0);
                finalJsonExt.put("respMsg", "cmpsdk hasInit");
                extendFuncCall(finalJsonExt.toString());
            } catch (Exception e) {
                // The wrapped exception rises to extendFunc's catch, where it is only logged.
                throw new RuntimeException(e);
            }
            return;
        }
        boolean autoCheckEEA = finalJsonExt.optBoolean("autoCheckEEA");
        boolean notInEEA = finalJsonExt.optBoolean("notInEEA");
        // The lookup runs only when autoCheckEEA is true and the caller has not already set
        // notInEEA. For example, autoCheckEEA=true with notInEEA=false does the lookup, while
        // notInEEA=true goes straight to initCmp, which then skips the library.
        if(autoCheckEEA && !notInEEA){

            autoCheckEEA(finalJsonExt);
        }else{

            initCmp(finalJsonExt);
        }

    }

    private void autoCheckEEA(JSONObject jsonExt)
    {
        String aimInfo = "";
        if (SdkMgr.getInst() != null) {
            // Reads the stored country info, defaulting to "{}". If SdkMgr has no instance,
            // aimInfo stays "", which fails to parse and leaves an empty object, so the network
            // path below is taken.
            aimInfo = SdkMgr.getInst().getPropStr("JF_AIM_INFO", "{}");
        }
        UniSdkUtils.i(TAG, "aimInfo = " + aimInfo);
        JSONObject aimInfoJson = new JSONObject();
        try {
            aimInfoJson = new JSONObject(aimInfo);
        } catch (JSONException ex) {
            UniSdkUtils.d(TAG, "get aimInfoJson exception:" + ex.getMessage());
        }
        try {
            String country = aimInfoJson.optString("country");
            // Country already known, so the decision and initCmp both run on the calling thread.
            // For example, "FR" gives notInEEA=false and "JP" gives notInEEA=true.
            if (!country.isEmpty()) {
                boolean notInEEA = !EEA_COUNTRY.contains(country);
                jsonExt.put("notInEEA", notInEEA);
                initCmp(jsonExt);
            }
            else {
                // The lookup runs on a new thread, so in this case initCmp, and the library setup
                // it starts, run off the calling thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A configured SDK_WHO_REQ_URL wins; otherwise the EB prop picks one of
                        // two lookup endpoints, the first when EB is 1 and the second for any
                        // other value.
                        String url = SdkMgr.getInst().getPropStr("SDK_WHO_REQ_URL");
                        if (TextUtils.isEmpty(url)) {
                            int eb = SdkMgr.getInst().getPropInt("EB", 0);
                            if (eb == 1) {
                                url = "https://who.region-a.example/";
                            } else {
                                url = "https://who.region-b.example/";
                            }
                        }
                        if (TextUtils.isEmpty(url)) {
                            UniSdkUtils.i(TAG, "null or empty url, request aim info will not go on");
                            initCmp(jsonExt);
                            return;
                        }
                        // A single GET request. If the result is empty, cannot be parsed or has no
                        // country, notInEEA keeps the request's value (false unless given), so the
                        // library is still initialized.
                        String result = NetUtil.doGetOnce(url);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                UniSdkUtils.i(TAG, "who result = " + result);
                                String country = jsonObject.optString("country");
                                if (!country.isEmpty()) {
                                    jsonExt.put("notInEEA", !EEA_COUNTRY.contains(country));
                                }
                            } catch (Exception ex) {
                                UniSdkUtils.d(TAG, "sauth aim info exception:" + ex.getMessage());
                            }
                        }
                        // Runs whether or not the lookup succeeded, so the init request always
                        // gets an answer from this path.
                        initCmp(jsonExt);
                    }
                }).start();
            }
        }catch(Exception e)
        {
            UniSdkUtils.d(TAG, e.getMessage());
        }
    }

    /**
     * Builds and starts the library from the request fields, unless notInEEA is set. The init
     * reply then comes from the check result or from a layer callback.
     */
    private void initCmp(JSONObject finalJsonExt)
    {
        String domain = finalJsonExt.optString("domain");
        String codeId = finalJsonExt.optString("codeId");
        String appName = finalJsonExt.optString("appName");
        String language = finalJsonExt.optString("language");
        // The timeout defaults to 7500 when the request has none; the other string fields default
        // to "" through optString.
        int timeout = finalJsonExt.optInt("timeout", 7500);
        boolean notInEEA = finalJsonExt.optBoolean("notInEEA");

        // Stored as "1" or "0" before either branch, so other code can read the region decision
        // even when the library is never created.
        SdkMgr.getInst().setPropStr("NT_CMP_NOT_IN_EEA", notInEEA ? "1":"0");
        // A cmpNotInEEA event goes out on every init attempt, before the reply to the init request
        // itself.
        cmpNotInEEACallBack(notInEEA);
        // Outside the listed countries: push a notInEEA-only consent update, reply with respCode 0
        // and clear IsInit, because no layer callback will answer.
        if (notInEEA) {
            cmpOnUpdateConsentCall(notInEEA);
            try {
                finalJsonExt.put("respCode", 0);
                finalJsonExt.put("respMsg", "notInEEA is true, not init cmp");
                extendFuncCall(finalJsonExt.toString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            IsInit = false;
            return;
        }
        try {
            // CmpConfig.INSTANCE is a single shared object, so a re-initialization overwrites
            // every setting made here.
            CmpConfig cmpConfig = CmpConfig.INSTANCE;
            cmpConfig.setId(codeId);
            cmpConfig.setDomain(domain);
            cmpConfig.setAppName(appName);
            cmpConfig.setLanguage(language);
            cmpConfig.setTimeout(timeout);
            // Back-button dismissal is blocked and the library's own loading animation is off; the
            // LoadingDialog shown before opening is closed by the callbacks instead.
            cmpConfig.setPreventBackButtonInteraction(true);
            cmpConfig.setHasLoadingAnimation(false);

            // Library debug mode is switched on only when the DEBUG_MODE prop equals 1.
            if (SdkMgr.getInst().getPropInt("DEBUG_MODE", 0) == 1) {
                cmpConfig.enableDebugMode();
            }
            // The callbacks cast myCtx to Activity for the LoadingDialog, so this channel needs to
            // be built with an Activity context.
            cmpManager = CmpManager.createInstance(myCtx, cmpConfig);
            cmpManager.setGoogleAnalyticsCallback(cmpGoogleAnalyticsInterface);

            // Callback arguments are, in order: opened, closed, not opened, error and button
            // clicked. The last three are the ones that answer pending requests.
            cmpManager.setCallbacks(new OnOpenCallback() {
                @Override
                public void onConsentLayerOpened() {
                    UniSdkUtils.d(TAG, "onConsentLayerOpened: ");
                    // Closes the loading dialog shown by the caller of openConsentLayer, now that
                    // the layer itself is visible.
                    LoadingDialog.getInstance((Activity) myCtx).dismiss();

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("methodId", "cmpOnOpen");
                        jsonObject.put("channel", "consentmanager");
                        ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                        extendFuncCall(jsonObject.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new OnCloseCallback() {
                @Override
                public void onConsentLayerClosed() {
                    // Closing only emits a cmpOnClose event; pending flags are cleared by the
                    // button callback that comes with the close.
                    UniSdkUtils.d(TAG, "onConsentLayerClosed: ");
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("methodId", "cmpOnClose");
                        jsonObject.put("channel", "consentmanager");
                        ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                        extendFuncCall(jsonObject.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new OnNotOpenedCallback() {
                @Override
                public void onConsentLayerNotOpened() {
                    UniSdkUtils.d(TAG, "onConsentLayerNotOpened: ");
                    LoadingDialog.getInstance((Activity) myCtx).dismiss();

                    try {
                        // No layer shows, so the pending request is answered here, as a button
                        // press would answer it.
                        if (IsInit) {
                            ExtendCode.formatResult(finalJsonExt, ExtendCode.SUCCESS);
                            extendFuncCall(finalJsonExt.toString());
                            IsInit = false;
                        } else if (IsOpenCmpConsentToolView) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("methodId", "openCmpConsentToolView");
                            jsonObject.put("channel", "consentmanager");
                            ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                            extendFuncCall(jsonObject.toString());
                            IsOpenCmpConsentToolView = false;
                        } else if (IsCheckAndOpenConsentLayer) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("methodId", "checkAndOpenConsentLayer");
                            jsonObject.put("channel", "consentmanager");
                            ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                            extendFuncCall(jsonObject.toString());
                            IsCheckAndOpenConsentLayer = false;
                        }

                        // The cmpOnNotOpen event is sent after any pending reply, and also when no
                        // request was pending.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("methodId", "cmpOnNotOpen");
                        jsonObject.put("channel", "consentmanager");
                        ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                        extendFuncCall(jsonObject.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, new OnErrorCallback() {
                @Override
                public void onErrorOccurred(CmpError cmpError, String error) {
                    UniSdkUtils.d(TAG, "onErrorOccurred: " + cmpError.toString() + "/" + error);
                    try {
                        // A pending caller gets respCode 10000 with the library's error text; the
                        // flag order decides which single request this is.
                        if (IsInit) {

                            finalJsonExt.put("respCode", 10000);
                            finalJsonExt.put("respMsg", "onErrorOccurred: " + cmpError.toString() + "/" + error);
                            extendFuncCall(finalJsonExt.toString());
                            IsInit = false;
                        } else if (IsOpenCmpConsentToolView) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("methodId", "openCmpConsentToolView");
                            jsonObject.put("channel", "consentmanager");
                            jsonObject.put("respCode", 10000);
                            jsonObject.put("respMsg", "onErrorOccurred: " + cmpError.toString() + "/" + error);
                            extendFuncCall(jsonObject.toString());
                            IsOpenCmpConsentToolView = false;
                        } else if (IsCheckAndOpenConsentLayer) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("methodId", "checkAndOpenConsentLayer");
                            jsonObject.put("channel", "consentmanager");
                            jsonObject.put("respCode", 10000);
                            jsonObject.put("respMsg", "onErrorOccurred: " + cmpError.toString() + "/" + error);
                            extendFuncCall(jsonObject.toString());
                            IsCheckAndOpenConsentLayer = false;
                        }

                        // This event carries errorCode and errorMsg keys instead of the respCode
                        // and respMsg used in replies.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("methodId", "cmpOnError");
                        jsonObject.put("channel", "consentmanager");
                        jsonObject.put("errorCode", 10000);
                        jsonObject.put("errorMsg", "onErrorOccurred: " + cmpError.toString() + "/" + error);
                        extendFuncCall(jsonObject.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Consent lists are still pushed after an error, using whatever the library
                    // currently reports, and only then is the dialog closed.
                    cmpOnUpdateConsentCall(false);
                    LoadingDialog.getInstance((Activity) myCtx).dismiss();
                }
            }, new OnButtonClickedCallback() {
                @Override
                public void onButtonClicked(CmpButtonEvent cmpButtonEvent) {
                    UniSdkUtils.d(TAG, "onButtonClicked: " + cmpButtonEvent.toString());

                    try {
                        // A button press means the user answered the layer, so the pending request
                        // is answered with success here.
                        if (IsInit) {
                            ExtendCode.formatResult(finalJsonExt, ExtendCode.SUCCESS);
                            extendFuncCall(finalJsonExt.toString());
                            IsInit = false;
                        } else if (IsOpenCmpConsentToolView) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("methodId", "openCmpConsentToolView");
                            jsonObject.put("channel", "consentmanager");
                            ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                            extendFuncCall(jsonObject.toString());
                            IsOpenCmpConsentToolView = false;
                        } else if (IsCheckAndOpenConsentLayer) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("methodId", "checkAndOpenConsentLayer");
                            jsonObject.put("channel", "consentmanager");
                            ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                            extendFuncCall(jsonObject.toString());
                            IsCheckAndOpenConsentLayer = false;
                        }

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("methodId", "cmpOnButtonClicked");
                        jsonObject.put("channel", "consentmanager");
                        int event = 0;
                        // Button names map to codes: AcceptAll 1, RejectAll 2, Save 3, Close 4.
                        // Any other name leaves 0.
                        switch (cmpButtonEvent.toString()) {
                            case "AcceptAll":
                                event = 1;
                                break;
                            case "RejectAll":
                                event = 2;
                                break;
                            case "Save":
                                event = 3;
                                break;
                            case "Close":
                                event = 4;
                                break;
                        }
                        jsonObject.put("event", event);
                        ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                        extendFuncCall(jsonObject.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Each click triggers a fresh read of the consent lists, so SdkMgr props
                    // follow every user choice.
                    cmpOnUpdateConsentCall(false);
                }
            });
            // The result of this check decides whether the init reply comes now or later from a
            // layer callback.
            cmpManager.check(new OnCheckIsConsentRequired() {
                @Override
                public void isConsentRequired(boolean required) {
                    hasInit = true;
                    UniSdkUtils.i(TAG, "isConsentRequired" + required);

                    // When consent is required, the dialog is shown and the layer opened, and
                    // IsInit stays set for a callback to answer. When it is not, IsInit is cleared
                    // and the reply and consent update go out at once.
                    if (required) {
                        LoadingDialog.getInstance((Activity) myCtx).show();
                        cmpManager.openConsentLayer(myCtx);
                    } else {
                        IsInit = false;
                        LoadingDialog.getInstance((Activity) myCtx).dismiss();
                        cmpOnUpdateConsentCall(false);
                        ExtendCode.formatResult(finalJsonExt, ExtendCode.SUCCESS);
                        extendFuncCall(finalJsonExt.toString());
                    }

                }
            }, true);
        } catch (Exception e) {
            // Errors during setup close any open dialog and are logged; no reply is sent from
            // here.
            LoadingDialog.getInstance((Activity) myCtx).dismiss();
            UniSdkUtils.w(TAG, "Exception , e: " + e.getMessage());
        }
    }

    /**
     * Converts the library's consent-mode map into a JSON event keyed by Google consent names,
     * with "granted" or "denied" as values.
     */
    CmpGoogleAnalyticsInterface cmpGoogleAnalyticsInterface = new CmpGoogleAnalyticsInterface() {
        @Override
        public void updateGoogleConsent(Map<ConsentType, ? extends ConsentStatus> map) {
            try {
                Map<String, String> simpleMap = new HashMap<>();
                for (Map.Entry<ConsentType, ? extends ConsentStatus> entry : map.entrySet()) {
                    String key = "";
                    String value = "";
                    // Types outside these four keep the key "", so several such entries collapse
                    // into one "" entry and the last one wins.
                    switch (entry.getKey()) {
                        case ANALYTICS_STORAGE:
                            key = "analytics_storage";
                            break;
                        case AD_STORAGE:
                            key = "ad_storage";
                            break;
                        case AD_USER_DATA:
                            key = "ad_user_data";
                            break;
                        case AD_PERSONALIZATION:
                            key = "ad_personalization";
                            break;
                    }
                    ConsentStatus entryValue = entry.getValue();
                    // A null status throws here; the catch below drops the whole event. Statuses
                    // other than GRANTED or DENIED map to "".
                    if (Objects.requireNonNull(entryValue) == ConsentStatus.GRANTED) {
                        value = "granted";
                    } else if (entryValue == ConsentStatus.DENIED) {
                        value = "denied";
                    }
                    simpleMap.put(key, value);

                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("methodId", "cmpOnUpdateGoogleConsent");
                jsonObject.put("channel", "consentmanager");
                // The resulting consentMap looks like
                // {"ad_storage":"granted","analytics_storage":"denied"}.
                JSONObject jsonMap = new JSONObject(simpleMap);
                jsonObject.put("consentMap", jsonMap);
                ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                extendFuncCall(jsonObject.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                UniSdkUtils.d(TAG, ex.getMessage());
            }
        }

    };


    /**
     * Unlike the other events, this one goes through SdkMgr.ntExtendFunc rather than
     * extendFuncCall, and it has no channel field.
     */
    private void cmpOnUpdateConsentCall(boolean notInEEA) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Outside the listed countries, the event carries only the flag; no props are written.
            if (notInEEA) {
                jsonObject.put("methodId", "cmpOnUpdateConsent");
                jsonObject.put("notInEEA", true);
                if (SdkMgr.getInst() != null) {
                    SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
                }
            } else {
                jsonObject.put("methodId", "cmpOnUpdateConsent");
                jsonObject.put("notInEEA", false);
                String enabledPurposes = "";
                String enabledVendors = "";
                String allVendors = "";
                String allPurposes = "";

                // Library lists use underscores, which are turned into commas, so "1_2_3" becomes
                // "1,2,3". With no cmpManager the JSON has no list keys and the four props below
                // are set to "".
                if (cmpManager != null) {
                    enabledPurposes = cmpManager.getEnabledPurposes().replace('_', ',');
                    enabledVendors = cmpManager.getEnabledVendors().replace('_', ',');
                    allVendors = cmpManager.getAllVendors().replace('_', ',');
                    allPurposes = cmpManager.getAllPurposes().replace('_', ',');
                    jsonObject.put("enabledPurposes", enabledPurposes);
                    jsonObject.put("enabledVendors", enabledVendors);
                    jsonObject.put("allVendors", allVendors);
                    jsonObject.put("allPurposes", allPurposes);
                }
                UniSdkUtils.i(TAG, "enabledPurposes:" + enabledPurposes);
                UniSdkUtils.i(TAG, "enabledVendors:" + enabledVendors);
                UniSdkUtils.i(TAG, "allVendors:" + allVendors);
                UniSdkUtils.i(TAG, "allPurposes:" + allPurposes);
                if (SdkMgr.getInst() != null) {
                    // Stored so other code can read the latest consent lists without calling this
                    // channel.
                    SdkMgr.getInst().setPropStr("NT_CMP_CONSENT_PURPOSE_LIST", enabledPurposes);
                    SdkMgr.getInst().setPropStr("NT_CMP_CONSENT_VENDOR_LIST", enabledVendors);
                    SdkMgr.getInst().setPropStr("NT_CMP_ALL_PURPOSE_LIST", allPurposes);
                    SdkMgr.getInst().setPropStr("NT_CMP_ALL_VENDOR_LIST", allVendors);
                    SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
                }
            }


        } catch (Exception ex) {
            UniSdkUtils.i(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Replies with the string "1" or "0" in result. A missing purpose field is passed to the
     * library as "".
     */
    private void hasPurposeConsent(JSONObject finalJsonExt) {
        try {
            String purpose = finalJsonExt.optString("purpose");

            boolean result = cmpManager.hasPurposeConsent(purpose);
            ExtendCode.formatResult(finalJsonExt, ExtendCode.SUCCESS);
            finalJsonExt.put("result", result ? "1" : "0");
            extendFuncCall(finalJsonExt.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same reply shape as hasPurposeConsent, with "1" or "0" in result, keyed by the vendor field.
     */
    private void hasVendorConsent(JSONObject finalJsonExt) {
        try {
            String vendor = finalJsonExt.optString("vendor");

            boolean result = cmpManager.hasVendorConsent(vendor);

            ExtendCode.formatResult(finalJsonExt, ExtendCode.SUCCESS);
            finalJsonExt.put("result", result ? "1" : "0");
            extendFuncCall(finalJsonExt.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Returns the library's exported consent string unchanged in result.
     */
    private void exportCmpString(JSONObject finalJsonExt) {
        try {
            String result = cmpManager.exportCmpString();

            ExtendCode.formatResult(finalJsonExt, ExtendCode.SUCCESS);
            finalJsonExt.put("result", result);
            extendFuncCall(finalJsonExt.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Sends no reply itself; the answer comes from the button, not-opened or error callback,
     * guided by IsOpenCmpConsentToolView.
     */
    private void openCmpConsentToolView(JSONObject finalJsonExt) {
        try {

            LoadingDialog.getInstance((Activity) myCtx).show();
            cmpManager.openConsentLayer(myCtx);

        } catch (Exception ex) {
            // If opening throws, the dialog is closed and the exception only printed.
            LoadingDialog.getInstance((Activity) myCtx).dismiss();
            ex.printStackTrace();
        }

    }

    /**
     * Shows the dialog, then lets the library decide whether to open the layer. The reply comes
     * from the shared callbacks through IsCheckAndOpenConsentLayer.
     */
    private void checkAndOpenConsentLayer(JSONObject finalJsonExt) {
        try {
            LoadingDialog.getInstance((Activity) myCtx).show();
            cmpManager.checkAndOpenConsentLayer(myCtx, appInterface);

        } catch (Exception ex) {
            LoadingDialog.getInstance((Activity) myCtx).dismiss();
            ex.printStackTrace();
        }
    }

    /**
     * Passed to checkAndOpenConsentLayer. Each method runs the interface's default behaviour and
     * then logs; none of them replies to the caller.
     */
    CmpLayerAppEventListenerInterface appInterface = new CmpLayerAppEventListenerInterface() {
        @Override
        public void onError(CmpError cmpError) {
            CmpLayerAppEventListenerInterface.super.onError(cmpError);
            UniSdkUtils.d(TAG, "onError: " + cmpError.toString());
        }

        @Override
        public void onOpenRequest() {
            CmpLayerAppEventListenerInterface.super.onOpenRequest();
            UniSdkUtils.d(TAG, "onOpenRequest: ");
        }

        @Override
        public void onCloseRequest() {
            CmpLayerAppEventListenerInterface.super.onCloseRequest();
            UniSdkUtils.d(TAG, "onCloseRequest: ");
        }
    };


    private void getConsentString(JSONObject finalJsonExt) {
        try {
            // Returns the library's consent string as is in result.
            String result = cmpManager.getConsentString();

            ExtendCode.formatResult(finalJsonExt, ExtendCode.SUCCESS);
            finalJsonExt.put("result", result);
            extendFuncCall(finalJsonExt.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void hasConsent(JSONObject finalJsonExt) {
        try {
            // Unlike hasPurposeConsent, result here is a JSON boolean, not "1" or "0".
            boolean result = cmpManager.hasConsent();

            ExtendCode.formatResult(finalJsonExt, ExtendCode.SUCCESS);
            finalJsonExt.put("result", result);
            extendFuncCall(finalJsonExt.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getEnabledPurposeList(JSONObject finalJsonExt) {
        try {

            ExtendCode.formatResult(finalJsonExt, ExtendCode.SUCCESS);
            // The purpose list is wrapped in a JSONArray, so result is a JSON array rather than
            // the comma string stored in props.
            finalJsonExt.put("result", new JSONArray(cmpManager.getEnabledPurposeList()));
            extendFuncCall(finalJsonExt.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getEnabledVendorList(JSONObject finalJsonExt) {
        try {

            ExtendCode.formatResult(finalJsonExt, ExtendCode.SUCCESS);
            // Same array form as getEnabledPurposeList, but for vendors.
            finalJsonExt.put("result", new JSONArray(cmpManager.getEnabledVendorList()));
            extendFuncCall(finalJsonExt.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tells the caller the region decision as a boolean result before any init reply is sent.
     */
    private void cmpNotInEEACallBack(boolean notInEEA) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "cmpNotInEEA");
            jsonObject.put("channel", "consentmanager");
            jsonObject.put("result", notInEEA);
            ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sdkOnPause() {
        super.sdkOnPause();
    }

    @Override
    public void exit() {
        // Only logs; no exit callback is sent from this channel.
        UniSdkUtils.i(TAG, "exit.exitApp:");
    }

    public String getSDKVersion() {
        return VERSION;
    }

    protected String getUniSDKVersion() {
        // Adds "(2)" to the version, giving "2.2.0(2)".
        return VERSION + "(2)";
    }

    @Override
    public String getChannel() {
        // extendFunc compares this name case-insensitively with each request's channel field.
        return CHANNEL;
    }
}
