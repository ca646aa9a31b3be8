// Stand-in for the Google Mobile Ads SDK (play-services-ads): what answered a load request.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Reports a random UUID as response id and only the one adapter that loaded.
 */
public class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();
    private final AdapterResponseInfo loaded;
    private final Bundle extras = new Bundle();

    public ResponseInfo(AdapterResponseInfo loaded) {
        this.loaded = loaded;
    }

    public String getResponseId() {
        return responseId;
    }

    public String getMediationAdapterClassName() {
        return loaded.getAdapterClassName();
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return Collections.singletonList(loaded);
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loaded;
    }

    public Bundle getResponseExtras() {
        return extras;
    }
}
