/*
 * Parses a JSON extension request, applies GDPR, CCPA and COPPA values to the Mintegral SDK, and
 * replies through the SDK instance. extendFunc routes by channel and methodId, and setConfig
 * validates and applies each key. extendFunc then sends the request JSON back with respCode and
 * respMsg added. init must run first to set the activity that setConfig passes to the SDK.
 */
package com.netease.ntunisdk.mintegralad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MintegralAdImpl {
    private static final String TAG = "MintegralAdImpl";

    private final SdkBase sdkInst;

    /**
     * Set only by init and null until then; setConfig hands it unchanged to setConsentStatus and
     * setCoppaStatus.
     */
    private Activity activity;

    public MintegralAdImpl(SdkBase sdkInst) {
        this.sdkInst = sdkInst;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void extendFunc(String jsonStr, Object... args) {
        int respCode = RespConst.success;
        String respMsg = RespConst.successMsg;

        try {
            JSONObject json = new JSONObject(jsonStr);

            String channel = json.optString(UniExtendFiled.channel);
            String methodId = json.optString(UniExtendFiled.methodId);

            // An admob request is applied and answered here only when subChannel is empty or
            // matches this SDK's channel and methodId is setConfig; any other admob request gets
            // no reply from this branch.
            if ("admob".equals(channel)) {
                // subChannel 为空或与当前渠道一致时才处理
                String subChannel = json.optString(UniExtendFiled.subChannel);
                if (TextUtils.isEmpty(subChannel) || sdkInst.getChannel().equals(subChannel)) {
                    if ("setConfig".equals(methodId)) {
                        Pair<Integer, String> pair = setConfig(json);
                        if (pair != null) {
                            respCode = pair.first;
                            respMsg = pair.second;
                        }
                        json.put(UniExtendFiled.subChannel, sdkInst.getChannel());
                        json.put(UniExtendFiled.respCode, respCode);
                        json.put(UniExtendFiled.respMsg, respMsg);
                        sdkInst.extendFuncCall(json.toString());
                    }
                }
            }

            // No return follows the admob branch, so control reaches this check, which ends an
            // admob request unless this SDK's own channel is admob.
            if (!sdkInst.getChannel().equals(channel)) {
                return;
            }

            if ("setConfig".equals(methodId)) {
                Pair<Integer, String> pair = setConfig(json);
                if (pair != null) {
                    respCode = pair.first;
                    respMsg = pair.second;
                }
            } else {
                // An unknown methodId on this SDK's channel is answered with code 1.
                respCode = RespConst.noMethodId;
                respMsg = RespConst.noMethodIdMsg;
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc -> e=" + e.getMessage());
            respCode = RespConst.exception;
            respMsg = "exception=" + e.getMessage();
        }

        // Re-parses jsonStr, so the reply carries only the original fields plus the codes; if
        // jsonStr is not valid JSON, this parse fails as well and no reply is sent.
        try {
            JSONObject json = new JSONObject(jsonStr);
            json.put(UniExtendFiled.respCode, respCode);
            json.put(UniExtendFiled.respMsg, respMsg);
            sdkInst.extendFuncCall(json.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extendFunc -> e=" + e.getMessage());
        }
    }

    /**
     * Returns null when every present key is valid, or a paramError pair for the first bad key;
     * keys before that one are already applied.
     */
    private Pair<Integer, String> setConfig(JSONObject json) {
        boolean formatError;

        Object gdpr = json.opt(ConfigFiled.gdpr);
        if (gdpr != null) {
            formatError = true;
            if (gdpr instanceof Integer) {
                int consentStatus = (int) gdpr;
                // Only 0 or 1 is accepted; a gdpr of 2 gives a paramError.
                if (consentStatus == 1 || consentStatus == 0) {
                    MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(activity, consentStatus);
                    formatError = false;
                }
            }
            if (formatError) {
                return new Pair<>(RespConst.paramError, RespConst.paramErrorMsg + ConfigFiled.gdpr);
            }
        }

        Object ccpa = json.opt(ConfigFiled.ccpa);
        if (ccpa != null) {
            formatError = true;
            if (ccpa instanceof Integer) {
                // A ccpa of 0 gives doNotTrackStatus true; 1 or any other integer gives false.
                boolean doNotTrackStatus = 0 == (int) ccpa;
                UniSdkUtils.i(TAG, "setConfig -> doNotTrackStatus=" + doNotTrackStatus);
                MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(doNotTrackStatus);
                formatError = false;
            }
            if (formatError) {
                return new Pair<>(RespConst.paramError, RespConst.paramErrorMsg + ConfigFiled.ccpa);
            }
        }

        Object coppa = json.opt(ConfigFiled.coppa);
        if (coppa != null) {
            formatError = true;
            if (coppa instanceof Integer) {
                // A coppa of 1 gives true; 0 or any other integer gives false.
                boolean coppaStatus = 1 == (int) coppa;
                UniSdkUtils.i(TAG, "setConfig -> coppaStatus=" + coppaStatus);
                MBridgeSDKFactory.getMBridgeSDK().setCoppaStatus(activity, coppaStatus);
                formatError = false;
            }
            if (formatError) {
                return new Pair<>(RespConst.paramError, RespConst.paramErrorMsg + ConfigFiled.coppa);
            }
        }

        return null;
    }
}
