/*
 * Finds classes whose names start with com.netease.ntunisdk.initad.InitAd, creates each through
 * its no-arg constructor as an InitAdGlobalInterface and calls doWhenInit with the context.
 * Candidates come first from the class names in the app's dex file and then from application
 * meta-data key names. A shared set stops a class found in both places from running twice.
 * initAsync runs the same scan on a new background thread.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.netease.ntunisdk.base.UniSdkUtils;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

class InitAdUtils {

    private static final String TAG = "InitAdUtils";

    static void initAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InitAdUtils.set(context);
            }
        }).start();
    }

    /**
     * Any exception or error, such as a failed cast or a missing constructor, ends the whole scan
     * at that point; classes already run are not undone.
     */
    static void set(Context context) {
        Set<String> adClass = new HashSet<>();
        DexFile dexfile = null;
        try {
            PackageInfo packageInfo =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            dexfile = new DexFile(packageInfo.applicationInfo.sourceDir);
            Enumeration<String> entries = dexfile.entries();
            // The early return still passes through the finally block, which closes the dex file.
            if (entries == null) {
                UniSdkUtils.w(TAG, "enumeration null");
                return;
            }

            while (entries.hasMoreElements()) {
                String classname = entries.nextElement();
                // Names containing $ belong to nested or anonymous classes and are skipped, e.g.
                // ...InitAdFoo$1.
                if (classname.startsWith("com.netease.ntunisdk.initad.InitAd") && !classname.contains("$")) {
                    InitAdGlobalInterface initAdGlobalInterface = (InitAdGlobalInterface) Class.forName(classname).newInstance();
                    initAdGlobalInterface.doWhenInit(context);
                    adClass.add(classname);
                }
            }
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the app declares none, in which case keySet throws and the
            // catch ends the scan.
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                if (key != null) {
                    // Only the key names are used, not their values; classes already run from the
                    // dex scan are skipped.
                    if (key.startsWith("com.netease.ntunisdk.initad.InitAd") && !adClass.contains(key)) {
                        InitAdGlobalInterface initAdGlobalInterface = (InitAdGlobalInterface) Class.forName(key).newInstance();
                        initAdGlobalInterface.doWhenInit(context);
                        adClass.add(key);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (dexfile != null) {
                try {
                    dexfile.close();
                } catch (IOException ignored) {
                }
            }
        }


    }



}
