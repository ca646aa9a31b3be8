/*
 * Applies AdMob privacy settings from a JSON request and replies through the SDK's extension
 * callback. The request is first matched against the SDK channel. Its optional rdp and
 * privacyString values are then type-checked and written to default shared preferences. The same
 * JSON object goes back via extendFuncCall, stamped with the channel, a result code and a message.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class AdMobPrivacyConfig {

    private static final String TAG = "AdMobPrivacyConfig";

    // json field
    static final String SUB_CHANNEL = "subChannel";

    static final String RESP_CODE = "respCode";
    static final String RESP_MSG = "respMsg";

    // result code
    static final int SUCCESS = 0;
    static final int PARAM_ERROR = 2;

    // result message
    static final String SUCCESS_MSG = "success";
    static final String PARAM_ERROR_MSG = "error in the input, please check ";

    public static void setConfig(SdkBase sdkInst, JSONObject param, Context ctx){

        try {

            // optString yields an empty string when the field is absent, so a request without
            // subChannel applies to any channel. One naming another channel, e.g. "a" against "b",
            // returns with no reply at all.
            String subChannel = param.optString(SUB_CHANNEL);
            if(!TextUtils.isEmpty(subChannel)){
                String channel = sdkInst.getChannel();
                if(!subChannel.equals(channel))
                    return;
            }
            // The reply always carries this SDK's channel, overwriting whatever the caller sent.
            param.put(SUB_CHANNEL, sdkInst.getChannel());

            Integer rdp = null;
            Object rdpObj = param.opt("rdp");
            if(rdpObj != null){
                // Only a JSON boolean is accepted; a string such as "true" gets PARAM_ERROR and
                // nothing is stored.
                if(!(rdpObj instanceof Boolean)){
                    param.put(RESP_CODE, PARAM_ERROR);
                    param.put(RESP_MSG, PARAM_ERROR_MSG + "rdp");
                    sdkInst.extendFuncCall(param.toString());
                    return;
                }
                // Stored as an int: true becomes 1, false 0.
                rdp = ((Boolean) rdpObj) ? 1:0;
            }

            String privacyString = null;
            Object privacyStringObj = param.opt("privacyString");
            if(privacyStringObj != null){
                if(!(privacyStringObj instanceof String)){
                    param.put(RESP_CODE, PARAM_ERROR);
                    param.put(RESP_MSG, PARAM_ERROR_MSG + "privacyString");
                    sdkInst.extendFuncCall(param.toString());
                    return;
                }
                privacyString = (String) privacyStringObj;
            }

            // With neither value present nothing is written, yet SUCCESS is still reported below.
            if(rdp != null || privacyString != null ){

                UniSdkUtils.d(TAG, "setConfig -> rdp=" + rdp + " , privacyString=" + privacyString);

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
                if(rdp != null)
                    editor.putInt("gad_rdp", rdp);
                if(privacyString != null)
                    editor.putString("IABUSPrivacy_String", privacyString);
                editor.apply();

            }

            param.put(RESP_CODE, SUCCESS);
            param.put(RESP_MSG, SUCCESS_MSG);
            sdkInst.extendFuncCall(param.toString());
        }

        catch (Exception e) {

            // Any failure, such as a null param, is only logged and the caller gets no reply.
            if (UniSdkUtils.isDebug)
                e.printStackTrace();

            UniSdkUtils.e(TAG, "checkConfig -> e=" + e.getMessage());

        }

    }

}
