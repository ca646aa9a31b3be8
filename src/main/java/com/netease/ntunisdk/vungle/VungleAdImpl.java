/*
 * Handles extend-function requests for this SDK's channel, supporting only setConfig, which passes
 * integer gdpr and ccpa flags to Vungle's consent calls. Routing matches the Unity Ads handler. A
 * setConfig request for admob or iron_source is applied here and answered with a callback carrying
 * this SDK's channel as subChannel. Requests for other channels get no further reply. Requests for
 * this channel are echoed back with respCode and respMsg added. No activity is needed, so there is
 * no init step.
 */
package com.netease.ntunisdk.vungle;

import android.text.TextUtils;
import android.util.Pair;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.vungle.warren.Vungle;

import org.json.JSONException;
import org.json.JSONObject;

public class VungleAdImpl {

    private static final String TAG = "VungleAdImpl";
    private final SdkBase sdkInst;

    public VungleAdImpl(SdkBase tInst) {
        this.sdkInst = tInst;
    }

    public void extendFunc(String stParam, Object... data) {
        int respCode = RespConst.success;
        String respMsg = RespConst.successMsg;
        try {
            JSONObject jsonObject = new JSONObject(stParam);
            String tChannel = jsonObject.optString(UniExtendFiled.channel);
            String methodId = jsonObject.optString(UniExtendFiled.methodId);
            // admob或iron_source渠道的setConfig请求也在本渠道处理，并带上subChannel回调
            if ("admob".equals(tChannel) || "iron_source".equals(tChannel)) {
                String subChannel = jsonObject.optString(UniExtendFiled.subChannel);
                // An empty subChannel counts as a match. Only a non-empty subChannel naming
                // another channel skips the request, and then no callback is sent.
                if (!TextUtils.isEmpty(subChannel) && !sdkInst.getChannel().equals(subChannel)) {
                    // 如果subChannel和sdkInst的渠道不一致，表明此值无效
                } else {
                    if ("setConfig".equals(methodId)) {
                        Pair<Integer, String> setConfigResult = setConfig(jsonObject);
                        if (setConfigResult != null) {
                            respCode = setConfigResult.first;
                            respMsg = setConfigResult.second;
                        }
                        // The reply reuses the request object, so every request field is echoed,
                        // with subChannel replaced by this SDK's channel.
                        jsonObject.put(UniExtendFiled.subChannel, sdkInst.getChannel());
                        jsonObject.put(UniExtendFiled.respCode, respCode);
                        jsonObject.put(UniExtendFiled.respMsg, respMsg);
                        sdkInst.extendFuncCall(jsonObject.toString());
                    }
                }
            }
            // Requests for any other channel, including the admob or iron_source ones answered
            // above, return here without the reply below.
            if (!sdkInst.getChannel().equals(tChannel)) {
                return;
            }
            if ("setConfig".equals(methodId)) {
                Pair<Integer, String> setConfigResult = setConfig(jsonObject);
                if (setConfigResult != null) {
                    respCode = setConfigResult.first;
                    respMsg = setConfigResult.second;
                }
            } else {
                respCode = RespConst.noMethodId;
                respMsg = RespConst.noMethodIdMsg;
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "extendFunc -> e=" + e.getMessage());
            respCode = RespConst.exception;
            respMsg = "exception=" + e.getMessage();
        }

        try {
            // Re-parses stParam so the reply echoes the caller's fields. If stParam was not valid
            // JSON, this fails again and only the log line is written.
            JSONObject jsonObject = new JSONObject(stParam);
            jsonObject.put(UniExtendFiled.respCode, respCode);
            jsonObject.put(UniExtendFiled.respMsg, respMsg);
            sdkInst.extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "extendFunc -> e=" + e.getMessage());
        }

    }

    /**
     * 关闭和打开gdpr与ccpa
     *
     * @param jsonObject json
     * eg: {"methodId":"setConfig",
     *     "channel":"admob",
     *     "gdpr":0|1,
     *     "ccpa":0|1}
     * gdpr:0代表要disable，1代表要enable
     * ccpa:0代表关闭，1代表打开
     *
     * @return pair，参数异常时返回，否则返回null
     * key 错误码 2 代表参数异常
     * value 相关错误描述信息
     */
    private Pair<Integer, String> setConfig(JSONObject jsonObject) {
        // gdpr相关处理
        Object gdpr = jsonObject.opt(ConfigFiled.gdpr);
        // Each consent update is applied as soon as its flag is read. A valid gdpr therefore stays
        // applied even when ccpa then fails with code 2.
        if (gdpr != null) {
            boolean error = false;
            // Only Integer values pass. A string "1", a double or JSONObject.NULL returns code 2
            // naming the key.
            if (gdpr instanceof Integer) {
                UniSdkUtils.d(TAG, "setConfig -> gdpr=" + gdpr);
                // Nonzero gdpr maps to OPTED_IN and 0 maps to OPTED_OUT; the update is sent with
                // consent message version "1.0.0".
                Vungle.updateConsentStatus(
                        (int) gdpr != 0 ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, "1.0.0");
            } else {
                // 参数异常
                error = true;
            }
            if (error) {
                return new Pair<>(RespConst.paramError, RespConst.paramErrorMsg + ConfigFiled.gdpr);
            }
        }

        // ccpa相关处理
        Object ccpa = jsonObject.opt(ConfigFiled.ccpa);
        if (ccpa != null) {
            boolean error = false;
            if (ccpa instanceof Integer) {
                UniSdkUtils.d(TAG, "setConfig -> ccpa=" + ccpa);
                // ccpa maps the opposite way from gdpr: 0 gives OPTED_IN, and any nonzero value,
                // such as 1, gives OPTED_OUT.
                Vungle.updateCCPAStatus(
                        (int) ccpa == 0 ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT);
            } else {
                // 参数异常
                error = true;
            }
            if (error) {
                return new Pair<>(RespConst.paramError, RespConst.paramErrorMsg + ConfigFiled.ccpa);
            }
        }

        return null;
    }

}
