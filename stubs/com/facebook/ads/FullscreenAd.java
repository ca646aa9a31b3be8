// Stand-in for Meta Audience Network (third party, not served here): what its rewarded video and
// interstitial ads share. A load succeeds unless the placement id is empty; a show plays the ad once,
// its events coming on the main thread.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.function.Consumer;

abstract class FullscreenAd implements Ad {
    private final String placementId;
    private boolean loaded;

    FullscreenAd(String placementId) {
        this.placementId = placementId;
    }

    /** Loads, then answers onAdLoaded or onError through the listener the config carries. */
    void load(Runnable onLoaded, Consumer<AdError> onError) {
        System.out.println("[stub] " + getClass().getSimpleName() + ".loadAd " + placementId);
        post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                onError.accept(new AdError(1001, "no placement id"));
            } else {
                loaded = true;
                onLoaded.run();
            }
        });
    }

    /** Plays a loaded ad once: its events run on the main thread. */
    boolean play(Runnable events) {
        System.out.println("[stub] " + getClass().getSimpleName() + ".show " + placementId + " loaded=" + loaded);
        if (!loaded) {
            return false;
        }
        loaded = false;
        post(events);
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + placementId + "}";
    }
}
