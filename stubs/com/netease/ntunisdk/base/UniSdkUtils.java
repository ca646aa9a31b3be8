// Stand-in for the host framework (not in this tree): logging and device helpers.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.regex.Pattern;

public class UniSdkUtils {
    public static boolean isDebug = false;
    private static final Pattern IP = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /** One transaction id per process start. */
    public static String getTransid(Context ctx) {
        return SdkMgr.TRANS_ID;
    }

    public static String getUnisdkDeviceId(Context ctx) {
        GamerInterface inst = SdkMgr.getInst();
        return inst == null ? "" : inst.getUdid();
    }

    /** Drops every value that is an IPv4 address, at any depth. */
    public static void traverseJSONObject2removeIP(JSONObject json) throws Exception {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            Object v = json.get(keys.next());
            if (v instanceof JSONObject) {
                traverseJSONObject2removeIP((JSONObject) v);
            } else if (v instanceof String && IP.matcher((String) v).matches()) {
                keys.remove();
            } else if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) {
                    if (a.opt(i) instanceof JSONObject) traverseJSONObject2removeIP(a.getJSONObject(i));
                }
            }
        }
    }
}
