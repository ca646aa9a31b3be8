// Stand-in for the GM bridge library: the GM page's Activity. It runs in the web view process, so in
// the game's process there is no instance and messages for the page go through the IPC manager.
package com.netease.unisdk.gmbridge5.activity;

import android.app.Activity;

public class GMWebviewActivity extends Activity {
    public static String getUserTicketCallbackFunc;

    public static GMWebviewActivity getInstance() {
        return null;
    }

    public void jsCallback(String result, String jsFuncName) {
        System.out.println("[stub] GMWebviewActivity.jsCallback " + jsFuncName + " " + result);
    }

    public String getJScallback(String handlerName) {
        return null;
    }

    public void onJsCallback(String callbackId, String json) {
        System.out.println("[stub] GMWebviewActivity.onJsCallback " + callbackId + " " + json);
    }
}
