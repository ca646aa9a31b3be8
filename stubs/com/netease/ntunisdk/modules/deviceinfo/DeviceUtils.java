// Stand-in for the device-info module (not in this tree): the device's UDID.
package com.netease.ntunisdk.modules.deviceinfo;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {
    /** The Android id, unless the game forbids it or it is missing; then an id made once and kept. */
    public static String getDeviceUDID(Context ctx, boolean noAndroidId, boolean enableFakeAboutId) {
        String id = noAndroidId ? null : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            android.content.SharedPreferences sp = ctx.getSharedPreferences("unisdk_deviceinfo", Context.MODE_PRIVATE);
            id = sp.getString("udid", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("udid", id).apply();
            }
        }
        System.out.println("[stub] DeviceUtils.getDeviceUDID " + noAndroidId + " " + enableFakeAboutId + " " + id);
        return id;
    }
}
