// Stand-in for the TikTok Open SDK: checks for the TikTok app on the device and hands it a share.
package com.bytedance.sdk.open.tiktok.api;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.tiktok.base.ImageObject;
import com.bytedance.sdk.open.tiktok.base.VideoObject;
import com.bytedance.sdk.open.tiktok.share.Share;

public class TikTokOpenApi {
    private static final String[] APPS = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};
    private final Activity activity;

    public TikTokOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean isAppInstalled() {
        boolean installed = installedApp() != null;
        System.out.println("[stub] TikTokOpenApi.isAppInstalled " + installed);
        return installed;
    }

    public boolean isAppSupportShare() {
        boolean supported = installedApp() != null;
        System.out.println("[stub] TikTokOpenApi.isAppSupportShare " + supported);
        return supported;
    }

    /** Hands the media to the TikTok app; false when it is not on the device. */
    public boolean share(Share.Request request) {
        Object media = request.mMediaContent == null ? null : request.mMediaContent.mMediaObject;
        String what = media instanceof ImageObject ? "image " + ((ImageObject) media).mImagePaths
                : media instanceof VideoObject ? "video " + ((VideoObject) media).mVideoPaths : "nothing";
        String app = installedApp();
        System.out.println("[stub] TikTokOpenApi.share " + what + " state=" + request.mState + " app=" + app);
        return app != null && !"nothing".equals(what);
    }

    private String installedApp() {
        for (String pkg : APPS) {
            try {
                activity.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // not this one
            }
        }
        return null;
    }
}
