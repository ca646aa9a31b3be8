package com.netease.ntunisdk.oversea.cpt;

/**
 * What every request sends besides the user's own fields: game id, channels, language, and the
 * server host, read live from Const.DEFAULT_HOST so that ChildProtection.setHost takes effect.
 */
public class SDKContext {
    private static final SDKContext INSTANCE = new SDKContext();

    private volatile String language;
    private volatile String loginChannel;
    private volatile String jfGameId;
    private volatile String appChannel;

    public static SDKContext getInstance() {
        return INSTANCE;
    }

    public String getHost() {
        return Const.DEFAULT_HOST;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public String getJfGameId() {
        return jfGameId;
    }

    public void setJfGameId(String jfGameId) {
        this.jfGameId = jfGameId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }
}
