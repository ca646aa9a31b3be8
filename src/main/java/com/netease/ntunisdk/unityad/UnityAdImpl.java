/*
 * Handles extend-function requests for this SDK's channel, where setConfig is the only method: it
 * turns integer gdpr and ccpa flags into Unity Ads MetaData consent entries. A setConfig request
 * whose channel is admob or iron_source is also applied here and answered with its own callback,
 * tagged with this SDK's channel as subChannel. Requests for this SDK's own channel are answered
 * by echoing the original JSON with respCode and respMsg added. init supplies the activity that
 * setConfig builds MetaData from.
 */
package com.netease.ntunisdk.unityad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.unity3d.ads.metadata.MetaData;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdImpl {

    private static final String TAG = "UnityAdImpl";
    private final SdkBase sdkInst;
    /**
     * Set by init and passed to MetaData in setConfig; it stays null until init is called.
     */
    private Activity activity;

    public UnityAdImpl(SdkBase tInst) {
        this.sdkInst = tInst;
    }

    public void init(Activity activity) {
        this.activity = activity;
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
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "extendFunc -> e=" + e.getMessage());
            respCode = RespConst.exception;
            respMsg = "exception=" + e.getMessage();
        }
        try {
            // Re-parses stParam so the reply echoes exactly the caller's fields. If stParam was
            // not valid JSON, this fails again and only the log line is written.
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
        // Set only when a valid flag was stored, so commit is skipped for a request that has
        // neither key.
        boolean needCommit = false;
        MetaData metaData = new MetaData(activity);
        // gdpr相关处理
        Object gdpr = jsonObject.opt(ConfigFiled.gdpr);
        // opt gives null when the key is absent, so that flag is left untouched. An explicit JSON
        // null is JSONObject.NULL, which is not an Integer, and is reported as a parameter error.
        if (gdpr != null) {
            boolean tGdpr = false;
            boolean error = false;
            if (gdpr instanceof Integer) {
                // Any nonzero integer enables consent: 1 or 5 give true and 0 gives false. A
                // string "1" or the number 1.5 is not an Integer, so it returns code 2.
                tGdpr = (int) gdpr != 0;
                UniSdkUtils.d(TAG, "setConfig -> gdpr.consent=" + tGdpr);
                metaData.set("gdpr.consent", tGdpr);
                needCommit = true;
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
            boolean tCcpa = false;
            boolean error = false;
            if (ccpa instanceof Integer) {
                tCcpa = (int) ccpa != 0;
                UniSdkUtils.d(TAG, "setConfig -> privacy.consent=" + tCcpa);
                metaData.set("privacy.consent", tCcpa);
                needCommit = true;
            } else {
                // 参数异常
                error = true;
            }
            if (error) {
                // Returning here skips the commit, so a valid gdpr value set above in the same
                // request is not committed either.
                return new Pair<>(RespConst.paramError, RespConst.paramErrorMsg + ConfigFiled.ccpa);
            }
        }

        if (needCommit) {
            metaData.commit();
        }

        return null;
    }

}
