// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): the game's settings for it.
package com.netease.mpay.oversea;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class GameConfig {
    /** The service host override the game set (CHANNEL_ANALYSIS_HOST), empty when none. */
    static String mpayHost = "";

    public String gameId;
    public String appChannel;
    public String host;
    public GameLanguage language;
    public boolean debug;
    public String jfGameId = "";
    public Set<Integer> forbidChannels = new TreeSet<>();
    private boolean hiddenCloseBtn;
    private boolean hiddenRegisterBirthdayCloseBtn;
    private int publishArea = 1;

    public GameConfig(String gameId, String appChannel, String host, GameLanguage language, boolean debug) {
        this.gameId = gameId;
        this.appChannel = appChannel;
        this.host = host;
        this.language = language;
        this.debug = debug;
    }

    public static GameConfig genDefaultConfig(String gameId, String appChannel, GameLanguage language, boolean debug) {
        return new GameConfig(gameId, appChannel, getDefaultDomain(1), language, debug);
    }

    /** The service host of a publish area (3 is the Middle East), unless the game overrode it. */
    public static String getDefaultDomain(int publishArea) {
        if (mpayHost != null && !mpayHost.isEmpty()) {
            return mpayHost;
        }
        return publishArea == 3 ? "https://me.mpay.example" : "https://mpay.example";
    }

    public static void updateMpayHosts(String host) {
        System.out.println("[stub] GameConfig.updateMpayHosts " + host);
        mpayHost = host;
    }

    public GameConfig setPublishArea(int area) {
        publishArea = area;
        return this;
    }

    public void setJfGameId(String id) { jfGameId = id; }

    public boolean isHiddenCloseBtn() { return hiddenCloseBtn; }

    public void setHiddenCloseBtn(boolean hidden) { hiddenCloseBtn = hidden; }

    public boolean isHiddenRegisterBirthdayCloseBtn() { return hiddenRegisterBirthdayCloseBtn; }

    public void setHiddenRegisterBirthdayCloseBtn(boolean hidden) { hiddenRegisterBirthdayCloseBtn = hidden; }

    public void setForbidChannels(Integer[] channels) {
        forbidChannels = new TreeSet<>(Arrays.asList(channels));
    }

    @Override
    public String toString() {
        return "{gameId=" + gameId + ", appChannel=" + appChannel + ", host=" + host + ", language=" + language
                + ", debug=" + debug + ", jfGameId=" + jfGameId + ", forbidChannels=" + forbidChannels
                + ", hiddenCloseBtn=" + hiddenCloseBtn + ", hiddenRegisterBirthdayCloseBtn="
                + hiddenRegisterBirthdayCloseBtn + ", publishArea=" + publishArea + "}";
    }
}
