// Stand-in for the host framework (not in this tree): the base of every channel plug-in.
// The host creates a plug-in by class name with the game's Activity, calls init, passes the game's
// calls on, and hands each result back to the game through SdkMgr.
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class SdkBase implements GamerInterface {
    protected Context myCtx;
    protected Map<String, SdkBase> sdkInstMap = new HashMap<>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<>();
    private final Map<String, Boolean> features = new HashMap<>();

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract String getChannel();

    public abstract String getSDKVersion();

    public abstract void login();

    public abstract void logout();

    public abstract String getLoginUid();

    public abstract String getLoginSession();

    public abstract void upLoadUserInfo();

    public abstract void openManager();

    public abstract void checkOrder(OrderInfo orderInfo);

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    public void extendFunc(String json) {
    }

    public void extendFunc(String methodId, Object... args) {
    }

    public void switchAccount() {
    }

    public void guestBind() {
    }

    public boolean isBinded(String authChannel) {
        return false;
    }

    public int getAuthType() {
        return 0;
    }

    public String getAuthTypeName() {
        return "unlogin";
    }

    public boolean hasPlatform(String platform) {
        return false;
    }

    public void share(ShareInfo info) {
    }

    protected String specialShareChannel(ShareInfo info) {
        return null;
    }

    public void queryRank(QueryRankInfo info) {
    }

    public void updateRank(String leaderboardId, double score) {
    }

    public void displayLeaderboard(String leaderboardId) {
    }

    public void displayAchievement() {
    }

    public void updateAchievement(String achievementId, int step) {
    }

    public void updateEvent(String eventId, int step) {
    }

    public void displayQuests(int[] states) {
    }

    public void queryFriendList() {
    }

    public void queryFriendListInGame() {
    }

    public void queryAvailablesInvitees() {
    }

    public void queryMyAccount() {
    }

    public Map<String, String> getJfPaylMap(OrderInfo orderInfo) {
        return null;
    }

    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
        return null;
    }

    public void sdkOnPause() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void handleOnWindowFocusChanged(boolean hasFocus) {
    }

    public void setDebugMode(boolean debug) {
        UniSdkUtils.isDebug = debug;
    }

    public void ntSetFloatBtnVisible(boolean visible) {
    }

    public void exit() {
    }

    /** A channel's hook for config keys of its own; see doConfigVal. */
    protected void doSepcialConfigVal(JSONObject config) {
    }

    /** Copies one key of the game's config JSON into the props. */
    public void doConfigVal(JSONObject config, String key) {
        if (config != null && config.has(key)) {
            setPropStr(key, config.optString(key));
        }
    }

    // ---- props and features: one string-backed store for the game ----

    public String getPropStr(String key) {
        return SdkMgr.PROPS.get(key);
    }

    public String getPropStr(String key, String def) {
        String v = SdkMgr.PROPS.get(key);
        return v == null ? def : v;
    }

    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(SdkMgr.PROPS.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public void setPropStr(String key, String value) {
        if (value == null) {
            SdkMgr.PROPS.remove(key);
        } else {
            SdkMgr.PROPS.put(key, value);
        }
    }

    public void setPropInt(String key, int value) {
        SdkMgr.PROPS.put(key, String.valueOf(value));
        if ("LOGIN_PLUGIN_PRIORITY".equals(key)) {
            SdkMgr.loginPlugin = this;
        }
    }

    public void setFeature(String key, boolean on) {
        features.put(key, on);
    }

    public boolean hasFeature(String key) {
        Boolean on = features.get(key);
        return on != null && on;
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    /** Clears what a login set. */
    public void resetCommonProp() {
        for (String key : new String[]{"UIN", "SESSION", "LOGIN_STAT", "FULL_UIN", "UNISDK_LOGIN_JSON"}) {
            setPropStr(key, null);
        }
    }

    public String getAppChannel() {
        return getPropStr("APP_CHANNEL", getChannel());
    }

    public String getPlatform() {
        return "ad";
    }

    public String getUdid() {
        return hostDeviceId();
    }

    public String getDeviceId() {
        return hostDeviceId();
    }

    /** A device id kept for this app: the UDID prop, or one made once and stored. */
    private String hostDeviceId() {
        String udid = getPropStr("UDID");
        if (!TextUtils.isEmpty(udid)) {
            return udid;
        }
        SharedPreferences sp = myCtx.getSharedPreferences("unisdk_host", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public String getSDKVersion(String channel) {
        SdkBase sdk = SdkMgr.getSdk(channel);
        return sdk == null ? "" : sdk.getSDKVersion();
    }

    public void setJFSauth(String key, String value, boolean encode) {
        SdkMgr.JF_SAUTH.put(key, value);
    }

    public int DRPF(String json) {
        System.out.println("[host] DRPF " + json);
        return 0;
    }

    public void saveClientLog(OrderInfo orderInfo, String json) {
        System.out.println("[host] saveClientLog " + json);
    }

    // ---- to the other plug-ins, and results to the game ----

    public void ntExtendFunc(String json) {
        if (SdkMgr.hostModule(json)) {
            return;
        }
        System.out.println("[host] ntExtendFunc " + json);
        SdkMgr.extendFunc(json);
    }

    public void ntExtendFunc(String json, Activity activity) {
        SdkMgr.extendFunc(json);
    }

    public void extendFuncCall(String json) {
        SdkMgr.toGame("extendFuncCall", this, json);
    }

    public void loginDone(int code) {
        if (SdkMgr.toLoginPlugin(this, code)) {
            return;
        }
        SdkMgr.toGame("loginDone", this, String.valueOf(code));
    }

    public void logoutDone(int code) {
        SdkMgr.toGame("logoutDone", this, String.valueOf(code));
    }

    public void checkOrderDone(OrderInfo orderInfo) {
        SdkMgr.toGame("checkOrderDone", this, OrderInfo.obj2Json(orderInfo));
    }

    public void shareFinished(boolean ok) {
        SdkMgr.toGame("shareFinished", this, String.valueOf(ok));
    }
}
