/*
 * Routes privacy-consent messages from the SDK's extend-function channel into AppLovin privacy
 * settings. checkConfig parses the JSON message and accepts only the two channel values it lists.
 * It also requires a subChannel that is empty or equal to this SDK's channel, and it handles only
 * the setConfig method. setConfig applies the gdpr, ccpa and coppa integers in that order.
 * checkConfig then echoes the request back through extendFuncCall with respCode and respMsg added.
 * It returns true only when it sent that reply, so false means the message was not consumed here.
 */
package com.netease.ntunisdk.applovinad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class PrivacyConfig {
    private static final String TAG = "PrivacyConfig";

    /**
     * Any parse or put failure is logged and yields false, the same result as an unrelated
     * message.
     */
    public static boolean checkConfig(SdkBase sdkBase, String message, Context context) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String channel = jsonObject.optString(UniExtendFiled.channel);
            String methodId = jsonObject.optString(UniExtendFiled.methodId);
            if ("admob".equals(channel) || "iron_source".equals(channel)) {
                String subChannel = jsonObject.optString(UniExtendFiled.subChannel);
                // An empty subChannel addresses every channel; a non-empty one must match this
                // SDK's channel exactly or the message is left for others.
                if (!TextUtils.isEmpty(subChannel)
                        && !sdkBase.getChannel().equals(subChannel)) {
                    // checkConfig 不是需要的渠道不处理
                    return false;
                }
                if ("setConfig".equals(methodId)) {
                    // 渠道一致
                    Pair<Integer, String> respInfo = setConfig(jsonObject, context);
                    // setConfig returns null on success, so the success code and message are the
                    // defaults and are replaced only by an error pair.
                    int respCode = RespConst.success;
                    String respMsg = RespConst.successMsg;
                    if (respInfo != null) {
                        respCode = respInfo.first;
                        respMsg = respInfo.second;
                    }
                    // subChannel is overwritten with this SDK's channel so the reply names which
                    // channel answered, even when the request left it empty.
                    jsonObject.put(UniExtendFiled.subChannel, sdkBase.getChannel());
                    jsonObject.put(UniExtendFiled.respCode, respCode);
                    jsonObject.put(UniExtendFiled.respMsg, respMsg);
                    sdkBase.extendFuncCall(jsonObject.toString());
                    return true;
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "checkConfig -> e=" + e.getMessage());
        }
        return false;
    }

    /**
     * Returns null on success, or (paramError, message ending with the key name) for the first
     * value that is not an Integer. Missing keys are skipped. gdpr, ccpa and coppa are applied in
     * that order, so a bad ccpa still leaves gdpr set.
     */
    public static Pair<Integer, String> setConfig(JSONObject jsonObject, Context context) {
        Object objGdpr = jsonObject.opt(ConfigFiled.gdpr);
        if (objGdpr != null) {
            boolean check = true;
            // Only an Integer passes this check; a JSON boolean or a decimal such as 1.0 is
            // reported as a parameter error for this key.
            if (objGdpr instanceof Integer) {
                // Any nonzero value counts as consent: 1 gives true, 0 gives false, and so does
                // any other integer mapped the same way.
                boolean consent = (int) objGdpr != 0;
                UniSdkUtils.d(TAG, "setConfig -> gdpr.consent=" + consent);
                AppLovinPrivacySettings.setHasUserConsent(consent, context);
            } else {
                check = false;
            }
            if (!check) {
                String msg = RespConst.paramErrorMsg + ConfigFiled.gdpr;
                return new Pair<>(RespConst.paramError, msg);
            }
        }

        Object objCcpa = jsonObject.opt(ConfigFiled.ccpa);
        if (objCcpa != null) {
            boolean check = true;
            if (objCcpa instanceof Integer) {
                boolean consent = (int) objCcpa != 0;
                // The log prints the do-not-sell value, not the consent value read from the
                // request.
                UniSdkUtils.d(TAG, "setConfig -> ccpa.consent=" + !consent);
                // CCPA is inverted: a value of 1 (consent) sets do-not-sell false, and 0 sets it
                // true.
                AppLovinPrivacySettings.setDoNotSell(!consent, context);
            } else {
                check = false;
            }
            if (!check) {
                String msg = RespConst.paramErrorMsg + ConfigFiled.ccpa;
                return new Pair<>(RespConst.paramError, msg);
            }
        }

        Object objCoppa = jsonObject.opt(ConfigFiled.coppa);
        if (objCoppa != null) {
            boolean check = true;
            if (objCoppa instanceof Integer) {
                // A nonzero value marks the user as age-restricted; 0 clears it.
                boolean ageRestricted = (int) objCoppa != 0;
                UniSdkUtils.d(TAG, "setConfig -> coppa.ageRestricted=" + ageRestricted);
                AppLovinPrivacySettings.setIsAgeRestrictedUser(ageRestricted, context);
            } else {
                check = false;
            }
            if (!check) {
                String msg = RespConst.paramErrorMsg + ConfigFiled.coppa;
                return new Pair<>(RespConst.paramError, msg);
            }
        }
        return null;
    }
}
