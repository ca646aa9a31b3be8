/*
 * Applies Facebook Audience Network privacy settings, limited data use and mixed audience, from a
 * JSON request. It reports back through extendFuncCall, after writing respCode and respMsg into
 * the same params object. A request sent to a mediation channel ("admob" or "iron_source") is also
 * applied here when its subChannel names this SDK or is empty. doSetConfig returns null on
 * success, or a param-error pair.
 */
package com.netease.ntunisdk.fan;

import android.text.TextUtils;
import android.util.Pair;

import com.facebook.ads.AdSettings;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyConfig {
    private static final String TAG = "PrivacyConfig";

    public static void setConfig(SdkBase target, String channel, JSONObject params) {
        String respMsg = RespConst.successMsg;
        int respCode = RespConst.success;
        try {
            if ("admob".equals(channel) || "iron_source".equals(channel)) {
                // Mediation call: apply and report for this sub channel as well
                String subChannel = params.optString(UniExtendFiled.subChannel);
                // An empty subChannel means the request applies to every mediated network.
                if (TextUtils.isEmpty(subChannel) || target.getChannel().equals(subChannel)) {
                    Pair<Integer, String> pair = doSetConfig(params);
                    if (pair != null) {
                        respCode = pair.first;
                        respMsg = pair.second;
                    }
                    // params is changed in place, so subChannel is overwritten with this SDK's
                    // channel before the report.
                    params.put(UniExtendFiled.subChannel, target.getChannel());
                    params.put(UniExtendFiled.respCode, respCode);
                    params.put(UniExtendFiled.respMsg, respMsg);
                    target.extendFuncCall(params.toString());
                }
            }
            // For a mediation call on another SDK, returning here skips the second report below,
            // so exactly one reply is sent.
            if (!target.getChannel().equals(channel)) {
                return;
            }
            Pair<Integer, String> pair = doSetConfig(params);
            if (pair != null) {
                respCode = pair.first;
                respMsg = pair.second;
            }
        } catch (Exception e) {
            // An exception from either branch is turned into code 999 and still reported below.
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "extendFunc -> e=" + e.getMessage());
            respCode = RespConst.exception;
            respMsg = "exception=" + e.getMessage();
        }
        try {
            params.put(UniExtendFiled.respCode, respCode);
            params.put(UniExtendFiled.respMsg, respMsg);
            target.extendFuncCall(params.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extendFunc -> e=" + e.getMessage());
        }
    }

    private static Pair<Integer, String> doSetConfig(JSONObject params) {
        // ldu must be a JSON integer; 1.0 or "1" gives paramError. Zero clears the options, and
        // any other integer enables LDU.
        Object intLdu = params.opt("ldu");
        if (intLdu != null) {
            if (!(intLdu instanceof Integer)) {
                return new Pair<>(RespConst.paramError, "error in the input, please check ldu");
            } else {
                int ldu = (int) intLdu;
                UniSdkUtils.d(TAG, "doSetConfig -> ldu=" + ldu);
                if (ldu == 0) {
                    AdSettings.setDataProcessingOptions(new String[0]);
                } else {
                    AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
                }
            }
        }
        Object mixedAudience = params.opt("mixedAudience");
        if (mixedAudience != null) {
            // Must be a JSON boolean; the string "true" is rejected. A valid ldu has already been
            // applied by then, even if this error is returned.
            if (!(mixedAudience instanceof Boolean)) {
                return new Pair<>(RespConst.paramError, "error in the input, please check mixedAudience");
            } else {
                UniSdkUtils.d(TAG, "doSetConfig -> mixedAudience=" + mixedAudience);
                AdSettings.setMixedAudience((boolean) mixedAudience);
            }
        }
        return null;
    }
}
