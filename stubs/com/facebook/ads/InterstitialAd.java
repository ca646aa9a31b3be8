// Stand-in for Meta Audience Network (third party, not served here): an interstitial; a show answers
// displayed, impression, dismissed.
package com.facebook.ads;

import android.content.Context;

/**
 * The context is ignored, and show fires displayed, impression and dismissed together in one
 * main-thread post without putting up any ad screen.
 */
public class InterstitialAd extends FullscreenAd {
    private InterstitialAdExtendedListener listener;

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        final InterstitialAdExtendedListener l = config.listener;
        listener = l;
        load(() -> l.onAdLoaded(this), e -> l.onError(this, e));
    }

    public boolean show() {
        final InterstitialAdExtendedListener l = listener;
        return play(() -> {
            l.onInterstitialDisplayed(this);
            l.onLoggingImpression(this);
            l.onInterstitialDismissed(this);
        });
    }

    public static class LoadConfigBuilder {
        private InterstitialAdExtendedListener listener;

        public LoadConfigBuilder withAdListener(InterstitialAdExtendedListener l) {
            listener = l;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }

    public static class LoadConfig {
        final InterstitialAdExtendedListener listener;

        LoadConfig(InterstitialAdExtendedListener listener) {
            this.listener = listener;
        }
    }
}
