// Stand-in for the permission kit plug-in (channel "netease_permission_kit"): answers the game's
// requestPermission with respCode 0 and, per permission asked, 0 when the Activity holds it and -1
// when not.
package com.netease.permissionkit;

import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkPermissionKit extends SdkBase {
    public SdkPermissionKit(Context ctx) {
        super(ctx);
    }

    @Override
    public void extendFunc(String json) {
        try {
            JSONObject req = new JSONObject(json);
            if (!getChannel().equals(req.optString("channel")) || !"requestPermission".equals(req.optString("methodId"))) {
                return;
            }
            StringBuilder result = new StringBuilder();
            for (String p : req.optString("permissionName").split(",")) {
                int held = myCtx.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED ? 0 : -1;
                result.append(result.length() == 0 ? "" : ",").append(held);
            }
            System.out.println("[stub] PermissionKit.requestPermission " + req.optString("permissionName") + " " + result);
            extendFuncCall(req.put("respCode", 0).put("result", result.toString()).toString());
        } catch (JSONException e) {
            System.out.println("[stub] PermissionKit.extendFunc bad json " + json);
        }
    }

    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    @Override
    public String getChannel() {
        return "netease_permission_kit";
    }

    @Override
    public String getSDKVersion() {
        return "1.0";
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public String getLoginSession() {
        return "";
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }
}
