/*
 * Sends a permission request for the picture editor to the permission kit as a JSON string through
 * SdkMgr.ntExtendFunc. It also reads the kit's JSON reply to decide whether every requested
 * permission was granted. The two static methods share only the key names.
 */
package com.netease.ntunisdk.piclib.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class PermissionRequest {

    private static final String TAG = "PermissionRequest";
    public static final String REQUEST_CODE = "requestCode";

    /**
     * Several permissions travel in one comma-joined permissionName, so {A, B} becomes "A,B".
     * Trailing objects are key/value pairs added last, so they can overwrite any field set above.
     * An odd count is ignored entirely, and a non-String key throws ClassCastException.
     */
    public static void requestPermission(Activity activity, int requestCode, String[] permissionNames, String positiveText, String negativeText, String firstText, String secondText, String thirdText, Object... objects) throws Exception {
        JSONObject param = new JSONObject();
        param.put("methodId", "requestPermission");
        param.put("channel", "netease_permission_kit");
        param.put("requestChannel", "pic_edit");
        param.put(REQUEST_CODE, requestCode);
        StringBuilder permissionList = new StringBuilder();
        for (int i = 0; i < permissionNames.length; i++) {
            if (i == 0) {
                permissionList.append(permissionNames[i]);
            } else {
                permissionList.append(",").append(permissionNames[i]);
            }
        }
        param.put("permissionName", permissionList.toString());
        param.put("positiveText", positiveText);
        param.put("negativeText", negativeText);
        param.put("firstText", firstText);
        param.put("isCallGame", true);
        param.put("shouldRetry", false);
        param.put("gotoSetting", true);
        param.put("gotoSettingReason", secondText);
        param.put("refuseTip", thirdText);

        if (objects.length > 0 && objects.length % 2 == 0) {
            for (int i = 0; i < objects.length; i += 2) {
                String key = (String) objects[i];
                Object value = objects[i + 1];
                param.put(key, value);
            }
        }
        // A null activity uses the one-argument form of ntExtendFunc.
        if (activity == null) {
            SdkMgr.getInst().ntExtendFunc(param.toString());
        } else {
            UniSdkUtils.d(TAG, "requestPermission -> base activity: " + activity);
            SdkMgr.getInst().ntExtendFunc(param.toString(), activity);
        }
    }

    /**
     * True only when respCode is 0 and every comma-separated code in result is 0. For example,
     * "0,0" gives true and "0,-1" gives false. A missing respCode defaults to -1 and gives false.
     */
    public static boolean handleRequestResult(JSONObject result) {
        int respCode = result.optInt("respCode", -1);
        String messages = result.optString("result");
        if (respCode != 0 || TextUtils.isEmpty(messages)) {
            return false;
        }
        String[] results = messages.split(",");
        // A result of "," splits into an empty array and gives false. A non-numeric code throws
        // NumberFormatException to the caller.
        if (results.length > 0) {
            for (String res : results) {
                int permissionResultCode = Integer.parseInt(res);
                if (permissionResultCode != 0) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
