package com.netease.ntunisdk.oversea.cpt.base;

import android.util.Log;

/** The library's log: debug lines only when debug is on, errors always. */
public class Logger {
    private static final String TAG = "OverseaCPT";
    private static volatile boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
