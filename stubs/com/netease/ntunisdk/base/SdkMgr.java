// Stand-in for the host framework (not in this tree): holds the plug-ins the host created (the
// first is the main channel), the game's props, and the one game listener every result goes to.
package com.netease.ntunisdk.base;

import android.content.Intent;

import com.netease.ntunisdk.extend.ExtendFuncManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SdkMgr {
    /** The game's side: every result a plug-in hands back. */
    public interface GameListener {
        void onResult(String kind, String channel, String value);
    }

    static final Map<String, String> PROPS = new ConcurrentHashMap<>();
    static final Map<String, String> JF_SAUTH = new ConcurrentHashMap<>();
    static final String TRANS_ID = UUID.randomUUID().toString();
    /** Background work (HTTP) still running, so that the host knows when a call has settled. */
    public static final AtomicInteger PENDING = new AtomicInteger();
    private static final List<SdkBase> SDKS = new CopyOnWriteArrayList<>();
    /** Each plug-in's channel when it was registered: the name the game knows it by. */
    private static final Map<SdkBase, String> NAMES = new ConcurrentHashMap<>();
    private static volatile GameListener gameListener;

    private SdkMgr() {
    }

    public static GamerInterface getInst() {
        return SDKS.isEmpty() ? null : SDKS.get(0);
    }

    public static String getBaseVersion() {
        return "1.9.0";
    }

    /** Forgets every plug-in and prop: a fresh game. */
    public static void reset() {
        SDKS.clear();
        NAMES.clear();
        PROPS.clear();
        JF_SAUTH.clear();
        ExtendFuncManager.getInstance().reset();
        loginPlugin = null;
    }

    public static void register(SdkBase sdk) {
        SDKS.add(sdk);
        NAMES.put(sdk, sdk.getChannel());
    }

    /** The channel the plug-in was registered under (a scan login may change what getChannel says). */
    private static String nameOf(SdkBase sdk) {
        return NAMES.getOrDefault(sdk, sdk.getChannel());
    }

    public static List<SdkBase> getSdks() {
        return new ArrayList<>(SDKS);
    }

    public static SdkBase getSdk(String channel) {
        for (SdkBase sdk : SDKS) {
            if (nameOf(sdk).equals(channel)) {
                return sdk;
            }
        }
        return null;
    }

    public static void setGameListener(GameListener listener) {
        gameListener = listener;
    }

    public static GameListener getGameListener() {
        return gameListener;
    }

    /** The game's extendFunc: every plug-in gets it and keeps what is its own. */
    public static void extendFunc(String json) {
        for (SdkBase sdk : SDKS) {
            sdk.extendFunc(json);
        }
        SdkBase main = (SdkBase) getInst();
        if (main != null) {
            ExtendFuncManager.getInstance().extendFunc(json, main, main.myCtx);
        }
    }

    /** The Activity's onActivityResult and onResume, passed on like extendFunc. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase sdk : SDKS) {
            sdk.sdkOnActivityResult(requestCode, resultCode, data);
        }
        SdkBase main = (SdkBase) getInst();
        if (main != null) {
            ExtendFuncManager.getInstance().onActivityResult(requestCode, resultCode, data, main, main.myCtx);
        }
    }

    public static void onResume() {
        for (SdkBase sdk : SDKS) {
            sdk.sdkOnResume();
        }
        SdkBase main = (SdkBase) getInst();
        if (main != null) {
            ExtendFuncManager.getInstance().onResume(main, main.myCtx);
        }
    }

    /** A result for the game, under the channel the plug-in was registered with. */
    static void toGame(String kind, SdkBase from, String value) {
        GameListener l = gameListener;
        if (l != null) {
            l.onResult(kind, nameOf(from), value);
        }
    }

    /** The plug-in that set LOGIN_PLUGIN_PRIORITY: it decides the code of the main channel's login. */
    static volatile SdkBase loginPlugin;

    /**
     * After the main channel's login: sets UNISDK_LOGIN_JSON from the signed-in user and hands the code
     * to the login plug-in, whose loginPluginCallback gives the game its loginDone. False when none is.
     */
    static boolean toLoginPlugin(SdkBase from, int code) {
        SdkBase plugin = loginPlugin;
        if (plugin == null || from != getInst()) {
            return false;
        }
        try {
            String uid = from.getPropStr("UIN");
            JSONObject chl = new JSONObject().put("uid", uid).put("session", from.getPropStr("SESSION"))
                    .put("login_channel", from.getChannel());
            String login = new JSONObject().put("sdkuid", uid).put("chl_sdk_json", chl).toString();
            from.setPropStr("UNISDK_LOGIN_JSON",
                    Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
            plugin.extendFunc(new JSONObject().put("methodId", "loginPlugin").put("loginDoneCode", code).toString());
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /** The host's own modules a plug-in calls through ntExtendFunc; true when the host took the call. */
    static boolean hostModule(String json) {
        JSONObject req;
        try {
            req = new JSONObject(json);
        } catch (JSONException e) {
            return false;
        }
        String methodId = req.optString("methodId");
        if ("NGWebViewOpenURL".equals(methodId)) {
            // the web view module: the page's answers come back as the game's ngwebview_notify_native
            System.out.println("[stub] NGWebView.openURL " + req.optString("URLString"));
            return true;
        }
        if ("loginPluginCallback".equals(methodId) && loginPlugin != null) {
            toGame("loginDone", (SdkBase) getInst(), String.valueOf(req.optInt("loginDoneCode")));
            return true;
        }
        return false;
    }
}
