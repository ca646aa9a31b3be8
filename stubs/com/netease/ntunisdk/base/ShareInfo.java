// Stand-in for the host framework (not in this tree): what the game asks a channel to share.
package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareInfo {
    private int shareChannel;
    private String type = "";
    private String title = "";
    private String text = "";
    private String image = "";
    private String videoUrl = "";
    private String shareThumb = "";

    public int getShareChannel() { return shareChannel; }

    public String getType() { return type; }

    public String getTitle() { return title; }

    public String getText() { return text; }

    public String getImage() { return image; }

    public String getVideoUrl() { return videoUrl; }

    public String getShareThumb() { return shareThumb; }

    @Override
    public String toString() {
        return obj2JsonStr(this);
    }

    public static String obj2JsonStr(ShareInfo s) {
        try {
            return new JSONObject().put("shareChannel", s.shareChannel).put("type", s.type)
                    .put("title", s.title).put("text", s.text).put("image", s.image)
                    .put("videoUrl", s.videoUrl).put("shareThumb", s.shareThumb).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** How the host builds the game's share request. */
    public static ShareInfo jsonStr2Obj(String json) throws JSONException {
        JSONObject j = new JSONObject(json);
        ShareInfo s = new ShareInfo();
        s.shareChannel = j.optInt("shareChannel");
        s.type = j.optString("type");
        s.title = j.optString("title");
        s.text = j.optString("text");
        s.image = j.optString("image");
        s.videoUrl = j.optString("videoUrl");
        s.shareThumb = j.optString("shareThumb");
        return s;
    }
}
