// Stand-in for the GM bridge library (the game's customer-service web page): opening the page asks the
// game for a token through the ITokenRequest, and the page opens once setGenTokenResponse brings one.
// The page runs in the web view process, so messages for it go through the IPC manager; a destroyed
// bridge closes its page, which calls the IWebCloseListener.
package com.netease.unisdk.gmbridge5;

import android.content.Context;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.aidl.IPCBridgeManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

public class GmBridge {
    private ITokenRequest tokenRequest;
    private IWebCloseListener closeListener;
    private String waitingRefer;
    private IPCBridgeManager ipcManager;

    public GmBridge(Context ctx) {
        System.out.println("[stub] GmBridge.new " + ctx.getPackageName());
    }

    public void setDebug(boolean debug) {
        System.out.println("[stub] GmBridge.setDebug " + debug);
    }

    public void setTokenRequest(ITokenRequest request) {
        tokenRequest = request;
    }

    public void setWebCloseListener(IWebCloseListener listener) {
        closeListener = listener;
    }

    public void setRoleId(String roleId) {
        System.out.println("[stub] GmBridge.setRoleId " + roleId);
    }

    public void setLanguage(String language) {
        System.out.println("[stub] GmBridge.setLanguage " + language);
    }

    public void setFloatBtnVisible(boolean visible) {
        System.out.println("[stub] GmBridge.setFloatBtnVisible " + visible);
    }

    public void receiveMessage(String message) {
        System.out.println("[stub] GmBridge.receiveMessage " + message);
    }

    public void sdkOnResume() {
        System.out.println("[stub] GmBridge.sdkOnResume");
    }

    public void sdkOnPause() {
        System.out.println("[stub] GmBridge.sdkOnPause");
    }

    /** The page needs a token first: the game is asked for one. */
    public void openGMPage(String refer) {
        System.out.println("[stub] GmBridge.openGMPage " + refer);
        waitingRefer = refer;
        if (tokenRequest != null) {
            tokenRequest.doRequest();
        }
    }

    public void setGenTokenResponse(String response) {
        System.out.println("[stub] GmBridge.setGenTokenResponse " + response);
        if (waitingRefer == null || TextUtils.isEmpty(response)) {
            return;
        }
        System.out.println("[stub] GmBridge page opened " + waitingRefer + " " + settings());
        waitingRefer = null;
        ipcManager = new IPCBridgeManager();
    }

    /** The link to the open page, or null while none is open. */
    public IPCBridgeManager getIPCManager() {
        return ipcManager;
    }

    public void destroy() {
        System.out.println("[stub] GmBridge.destroy");
        waitingRefer = null;
        if (ipcManager != null) {
            ipcManager = null;
            System.out.println("[stub] GmBridge page closed");
            if (closeListener != null) {
                closeListener.onWebClose();
            }
        }
    }

    /** The GmSettings the page opens with. */
    private static Map<String, Object> settings() {
        Map<String, Object> m = new TreeMap<>();
        for (Field f : GmSettings.class.getFields()) {
            try {
                m.put(f.getName(), f.get(null));
            } catch (IllegalAccessException e) {
                m.put(f.getName(), e.toString());
            }
        }
        return m;
    }
}
