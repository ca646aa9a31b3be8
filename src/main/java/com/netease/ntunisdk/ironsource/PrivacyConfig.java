/*
 * Applies GDPR and CCPA privacy values from a JSON request to IronSource and answers through the
 * SDK instance. setConfig decides by channel which requests to handle, and doSetConfig validates
 * and applies each key. setConfig then adds respCode and respMsg to the same JSON object and
 * passes it to extendFuncCall.
 */
package com.netease.ntunisdk.ironsource;

import android.text.TextUtils;
import android.util.Pair;

import com.ironsource.mediationsdk.IronSource;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyConfig {
    private static final String TAG = "PrivacyConfig";

    private final SdkBase sdkInst;

    public PrivacyConfig(SdkBase sdkInst) {
        this.sdkInst = sdkInst;
    }

    public void setConfig(String channel, JSONObject json) {
        int respCode = RespConst.success;
        String respMsg = RespConst.successMsg;

        try {
            if ("admob".equals(channel)) {
                // subChannel 为空或与当前渠道一致时才处理
                String subChannel = json.optString(UniExtendFiled.subChannel);
                // Admob requests are handled only when subChannel is empty or names this SDK's
                // channel, and their reply is stamped with that channel; any other subChannel gets
                // no reply.
                if (TextUtils.isEmpty(subChannel) || sdkInst.getChannel().equals(subChannel)) {
                    Pair<Integer, String> pair = doSetConfig(json);
                    if (pair != null) {
                        respCode = pair.first;
                        respMsg = pair.second;
                    }
                    json.put(UniExtendFiled.subChannel, sdkInst.getChannel());
                    json.put(UniExtendFiled.respCode, respCode);
                    json.put(UniExtendFiled.respMsg, respMsg);
                    sdkInst.extendFuncCall(json.toString());
                }
                return;
            }

            // Requests for any channel other than admob or this SDK's own are dropped without a
            // reply.
            if (!sdkInst.getChannel().equals(channel)) {
                return;
            }

            Pair<Integer, String> pair = doSetConfig(json);
            if (pair != null) {
                respCode = pair.first;
                respMsg = pair.second;
            }
        } catch (Exception e) {
            // Exceptions land here, including one raised in the admob branch before its return,
            // and the reply below still goes out with code 999.
            UniSdkUtils.e(TAG, "setConfig -> e=" + e.getMessage());
            respCode = RespConst.exception;
            respMsg = "exception=" + e.getMessage();
        }

        try {
            json.put(UniExtendFiled.respCode, respCode);
            json.put(UniExtendFiled.respMsg, respMsg);
            sdkInst.extendFuncCall(json.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "setConfig -> e=" + e.getMessage());
        }
    }

    /**
     * Returns null when every present key is valid, which keeps the caller's success code, or a
     * paramError pair for the first bad key. Keys before it are already applied, so
     * {"gdpr":1,"ccpa":"1"} sets consent and then reports ccpa.
     */
    private Pair<Integer, String> doSetConfig(JSONObject json) {
        boolean formatError;

        Object gdpr = json.opt(ConfigFiled.gdpr);
        // A missing key yields null and is skipped; a JSON null, a string or a decimal value fails
        // the Integer check.
        if (gdpr != null) {
            formatError = true;
            if (gdpr instanceof Integer) {
                UniSdkUtils.d(TAG, "doSetConfig -> gdpr=" + gdpr);

                // IronSource 的 GDPR 隐私参数设置
                IronSource.setConsent((Integer) gdpr != 0);
                formatError = false;
            }
            if (formatError) {
                return new Pair<>(RespConst.paramError, RespConst.paramErrorMsg + ConfigFiled.gdpr);
            }
        }

        Object ccpa = json.opt(ConfigFiled.ccpa);
        if (ccpa != null) {
            formatError = true;
            if (ccpa instanceof Integer) {
                UniSdkUtils.d(TAG, "doSetConfig -> ccpa=" + ccpa);

                // IronSource 的 CCPA 隐私参数设置
                IronSource.setMetaData("do_not_sell", ((Integer) ccpa == 0) ? "false" : "true");
                formatError = false;
            }
            if (formatError) {
                return new Pair<>(RespConst.paramError, RespConst.paramErrorMsg + ConfigFiled.ccpa);
            }
        }

        return null;
    }
}
