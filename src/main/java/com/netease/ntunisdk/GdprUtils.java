package com.netease.ntunisdk;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * Passes the user's consent to every ad network's hook packed with the game. A hook is found by
 * class name, so one that is not in the build (or whose network SDK is missing) is skipped.
 */
public class GdprUtils {
    private static final String TAG = "GdprUtils";
    private static final String[] HOOKS = {"com.netease.ntunisdk.gdpr.GdprAdmob", "com.netease.ntunisdk.gdpr.GdprIronSrc"};

    public static void set(Context ctx, boolean consent) {
        for (String name : HOOKS) {
            try {
                ((GdprAdInterface) Class.forName(name).getConstructor().newInstance()).set(ctx, consent);
            } catch (Throwable e) {
                UniSdkUtils.d(TAG, "skip " + name + ": " + e);
            }
        }
    }
}
