package com.netease.ntunisdk.adv2;

import android.os.HandlerThread;

/**
 * One shared background thread with a looper, started on first use.
 */
public class HandlerThreadUtil {
    private static HandlerThread workerThread;

    public static synchronized HandlerThread getWorkerThread() {
        if (workerThread == null) {
            workerThread = new HandlerThread("adv2-worker");
            workerThread.start();
        }
        return workerThread;
    }
}
