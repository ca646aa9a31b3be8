// Stand-in for the TikTok Open SDK: videos to share, by path or content URI.
package com.bytedance.sdk.open.tiktok.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
