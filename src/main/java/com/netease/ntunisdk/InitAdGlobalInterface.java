package com.netease.ntunisdk;

import android.content.Context;

/**
 * A hook in com.netease.ntunisdk.initad named InitAd*, run once the ad SDK starts.
 */
public interface InitAdGlobalInterface {
    void doWhenInit(Context context);
}
