/*
 * Asks the permission kit, through SdkMgr.ntExtendFunc, for the record-audio permission for the
 * picture editor, and keeps a per-activity flag so the app can stop asking. requestAudioPermission
 * builds the three dialog texts, each of which an SDK property can override, and passes them to
 * requestPermission. requestPermission saves the current DISABLE_UNISDK_PERMISSION_REFUSE_TIPS
 * property and forces it to 1 before it sends the request.
 * recoverDisableUnisdkPermissionRefuseTips puts the saved value back, which is why that value
 * lives in a static field between the two calls.
 */
package com.netease.ntunisdk.piclib.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class RequestAudioPermission {

    private static final String TAG = RequestAudioPermission.class.getSimpleName();
    public static final String UNISDK_PIC_EDIT_AUDIO_PERMISSION_TIPS = "UNISDK_PIC_EDIT_AUDIO_PERMISSION_TIPS";
    public static final String UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS";
    public static final String UNISDK_PIC_EDIT_REFUSE_AUDIO_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REFUSE_AUDIO_PERMISSION_TIPS";
    public static final String DISABLE_UNISDK_PERMISSION_REFUSE_TIPS = "DISABLE_UNISDK_PERMISSION_REFUSE_TIPS";
    /**
     * Property value saved by requestPermission before it forces the flag to 1. Null means there
     * is nothing waiting to be restored. Each request overwrites it, so a restore puts back the
     * value seen by the latest request.
     */
    public static Integer disableUnisdkPermissionRefuseTips;
    public static final String DISABLE_REQUEST_AUDIO_PERMISSION = "disable_request_audio_permission";

    /**
     * Returns true once the request has been handed off, which says nothing about whether the
     * permission was granted. Returns false only if building or sending the request threw, for
     * example when a string resource is missing.
     */
    public static boolean requestAudioPermission(Activity activity, int requestCode) {
        try {
            String requestAudioTips = activity.getResources().getString(R.string.picedit_need_permission_of_record_audio);
            String UNISDK_PIC_EDIT_AUDIO_PERMISSION_TIPS_Value = SdkMgr.getInst().getPropStr(UNISDK_PIC_EDIT_AUDIO_PERMISSION_TIPS, requestAudioTips);
            String okTips = activity.getResources().getString(R.string.picedit_camera_ok);
            String cancelTips = activity.getResources().getString(R.string.picedit_camera_cancel);
            String rejectAudioTips = activity.getResources().getString(R.string.picedit_need_permission_of_record_audio_tip);

            String UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS_Value = SdkMgr.getInst().getPropStr(UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS, rejectAudioTips);
            // Unlike the other two texts, this one has no resource fallback. JSONObject.put with a
            // null value leaves refuseTip out of the request unless the property is set.
            String UNISDK_PIC_EDIT_REFUSE_AUDIO_PERMISSION_TIPS_Value = SdkMgr.getInst().getPropStr(UNISDK_PIC_EDIT_REFUSE_AUDIO_PERMISSION_TIPS, null);
            requestPermission(activity,  requestCode, Manifest.permission.RECORD_AUDIO, okTips, cancelTips, UNISDK_PIC_EDIT_AUDIO_PERMISSION_TIPS_Value, UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS_Value, UNISDK_PIC_EDIT_REFUSE_AUDIO_PERMISSION_TIPS_Value);
            return true;
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "requestAudioPermission -> e: " + e);
            return false;
        }
    }

    public static void requestPermission(Activity activity, int requestCode, String permissionName, String positiveText, String negativeText, String firstText, String secondText, String thirdText) throws Exception {
        JSONObject param = new JSONObject();
        param.put("methodId", "requestPermission");
        param.put("channel", "netease_permission_kit");
        param.put("requestChannel", "pic_edit");
        param.put("requestCode", requestCode);
        param.put("permissionName", permissionName);
        param.put("positiveText", positiveText);
        param.put("negativeText", negativeText);
        param.put("firstText", firstText);
        param.put("isCallGame", true);
        param.put("shouldRetry", false);
        param.put("gotoSetting", true);
        param.put("gotoSettingReason", secondText);
        param.put("refuseTip", thirdText);
        // Reads with a default of 0, so an unset property is saved as 0 and later restored as 0.
        // The flag is then forced to 1 before ntExtendFunc is called.
        disableUnisdkPermissionRefuseTips = SdkMgr.getInst().getPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 0);
        SdkMgr.getInst().setPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 1);
        SdkMgr.getInst().ntExtendFunc(param.toString(), activity);
    }

    /**
     * Reads the flag written by disableRequestAudioPermission and returns false until it has been
     * written. getPreferences is scoped to the activity class, so each activity class sees its own
     * flag.
     */
    public static boolean getAudioPermissionState(Activity activity){
        return activity.getPreferences(Context.MODE_PRIVATE).getBoolean(DISABLE_REQUEST_AUDIO_PERMISSION, false);
    }

    public static void disableRequestAudioPermission(Activity activity){
        try {
            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(DISABLE_REQUEST_AUDIO_PERMISSION, true);
            // apply writes to disk asynchronously, but the in-memory value is visible to
            // getAudioPermissionState at once.
            edit.apply();
        }catch (Exception e) {
            UniSdkUtils.e(TAG, "disableRequestAudioPermission -> e: " + e);
        }
    }

    public static void recoverDisableUnisdkPermissionRefuseTips() {
        try {
            // The null check makes a restore with no earlier request, or a second restore, do
            // nothing. Clearing the field to null afterwards keeps it that way.
            if (disableUnisdkPermissionRefuseTips != null) {
                SdkMgr.getInst().setPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, disableUnisdkPermissionRefuseTips);
                disableUnisdkPermissionRefuseTips = null;
                UniSdkUtils.d(TAG, "do recoverDisableUnisdkPermissionRefuseTips");
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "recoverDisableUnisdkPermissionRefuseTips -> e: " + e);
        }
    }
}
