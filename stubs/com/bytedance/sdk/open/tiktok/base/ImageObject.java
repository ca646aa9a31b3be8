// Stand-in for the TikTok Open SDK: images to share, by local path.
package com.bytedance.sdk.open.tiktok.base;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> mImagePaths;
}
