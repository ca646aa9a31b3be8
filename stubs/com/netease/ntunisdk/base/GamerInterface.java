// Stand-in for the host framework (not in this tree): what the game and the plug-ins call on
// SdkMgr.getInst(), the main channel.
package com.netease.ntunisdk.base;

import android.app.Activity;

public interface GamerInterface {
    String getPropStr(String key);

    String getPropStr(String key, String def);

    int getPropInt(String key, int def);

    void setPropStr(String key, String value);

    void setPropInt(String key, int value);

    boolean hasFeature(String key);

    String getChannel();

    String getAppChannel();

    String getPlatform();

    String getUdid();

    String getSDKVersion(String channel);

    boolean hasLogin();

    int DRPF(String json);

    void ntExtendFunc(String json);

    void ntExtendFunc(String json, Activity activity);
}
