// Stand-in for the GM bridge library: the settings the GM page opens with.
package com.netease.unisdk.gmbridge5;

public class GmSettings {
    public static int ENABLE_UNISDK_PERMISSION_TIPS;
    public static int CAMERA_PERMISSION;
    public static int DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN;
    public static int DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO;
    public static int GM_WEBVIEW_SINGLE_PROCESS;
    public static int ORIENTATION;
    public static int THEME_TRANSLUCENT;
    public static int CUTOUT_MODE_SHORT_EDGES;
    public static int CUTOUT_MARGIN;
    public static int CUTOUT_BLACK_BORDER = 1;
    public static int GM_SHOW_LOADING;
    public static int GM_USE_FONTS;
    public static String UNISDK_PERMISSION_TIPS;
    public static String UNISDK_PERMISSION_TIPS2;
    public static String UNISDK_GM_PERMISSION_RECORD_TIPS;
    public static String USERAGENT_CHANNEL;
    public static String USERAGENT_UDID;
    public static String GM_SCHEME_PFEFIX;
    public static String WEBVIEW_ORBIT_VERSION;
    public static String CUTOUT_BLACK_BORDER_COLOR;
    public static String WEBVIEW_BACKGROUND_COLOR;
    public static String USERAGENT_EXTEND;
    public static boolean IS_HAS_START_UP;
}
