// Stand-in for the Google Mobile Ads SDK (play-services-ads): settings for every request.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's class, this one has no getters, so the settings built here show only through
 * toString.
 */
public class RequestConfiguration {
    public enum PublisherPrivacyPersonalizationState { DEFAULT, ENABLED, DISABLED }

    private final PublisherPrivacyPersonalizationState state;
    private final List<String> testDeviceIds;

    private RequestConfiguration(PublisherPrivacyPersonalizationState state, List<String> testDeviceIds) {
        this.state = state;
        this.testDeviceIds = testDeviceIds;
    }

    @Override
    public String toString() {
        return state + " " + testDeviceIds;
    }

    public static class Builder {
        private PublisherPrivacyPersonalizationState state = PublisherPrivacyPersonalizationState.DEFAULT;
        private List<String> testDeviceIds = new ArrayList<>();

        public Builder setPublisherPrivacyPersonalizationState(PublisherPrivacyPersonalizationState state) {
            this.state = state;
            return this;
        }

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = new ArrayList<>(testDeviceIds);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(state, testDeviceIds);
        }
    }
}
