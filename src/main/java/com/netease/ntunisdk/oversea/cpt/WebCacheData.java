package com.netease.ntunisdk.oversea.cpt;

import org.json.JSONObject;

/** One page request: the game's methodId, the page address, whether login waits on it, and the page's result. */
public class WebCacheData {
    public final String key;
    public final String url;
    public final boolean isFromLogin;
    public JSONObject resultObj;

    public WebCacheData(String key, String url, boolean isFromLogin) {
        this.key = key;
        this.url = url;
        this.isFromLogin = isFromLogin;
    }

    public void setResult(JSONObject resultObj) {
        this.resultObj = resultObj;
    }
}
