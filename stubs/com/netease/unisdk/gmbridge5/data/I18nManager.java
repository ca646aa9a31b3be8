// Stand-in for the GM bridge library: the GM page's strings.
package com.netease.unisdk.gmbridge5.data;

import android.content.Context;

public class I18nManager {
    public static void preGMStrings(Context ctx) {
        System.out.println("[stub] I18nManager.preGMStrings " + ctx.getPackageName());
    }
}
