// Stand-in for Meta Audience Network (third party, not served here): a rewarded video; a show
// answers impression, completed, closed.
package com.facebook.ads;

import android.content.Context;

/**
 * Show fires impression, completed and closed together without playing any video, and
 * getVideoDuration returns a fixed 30 seconds rather than the loaded video's length.
 */
public class RewardedVideoAd extends FullscreenAd {
    private static final int DURATION_SECONDS = 30;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        final RewardedVideoAdListener l = config.listener;
        listener = l;
        load(() -> l.onAdLoaded(this), e -> l.onError(this, e));
    }

    public boolean show() {
        final RewardedVideoAdListener l = listener;
        return play(() -> {
            l.onLoggingImpression(this);
            l.onRewardedVideoCompleted();
            l.onRewardedVideoClosed();
        });
    }

    public int getVideoDuration() {
        return DURATION_SECONDS;
    }

    public static class LoadConfigBuilder {
        private RewardedVideoAdListener listener;

        public LoadConfigBuilder withAdListener(RewardedVideoAdListener l) {
            listener = l;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static class LoadConfig {
        final RewardedVideoAdListener listener;

        LoadConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
