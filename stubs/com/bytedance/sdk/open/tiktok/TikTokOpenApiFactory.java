// Stand-in for the TikTok Open SDK: takes the app's config and makes the api for an Activity.
package com.bytedance.sdk.open.tiktok;

import android.app.Activity;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;

public class TikTokOpenApiFactory {
    public static boolean init(TikTokOpenConfig cfg) {
        System.out.println("[stub] TikTokOpenApiFactory.init " + cfg.clientKey);
        return cfg.clientKey != null && !cfg.clientKey.isEmpty();
    }

    public static TikTokOpenApi create(Activity activity) {
        System.out.println("[stub] TikTokOpenApiFactory.create " + activity.getClass().getSimpleName());
        return new TikTokOpenApi(activity);
    }
}
