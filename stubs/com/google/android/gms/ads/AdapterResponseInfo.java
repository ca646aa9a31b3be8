// Stand-in for the Google Mobile Ads SDK (play-services-ads): what one mediation adapter answered to a request.
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * The ad source id and instance id are hex hashes of the source name and credentials here, not ids
 * the ad server assigns.
 */
public class AdapterResponseInfo {
    private final String adapterClassName;
    private final String adSourceName;
    private final long latencyMillis;
    private final AdError adError;
    private final Bundle credentials;

    public AdapterResponseInfo(String adapterClassName, String adSourceName, long latencyMillis, AdError adError, Bundle credentials) {
        this.adapterClassName = adapterClassName;
        this.adSourceName = adSourceName;
        this.latencyMillis = latencyMillis;
        this.adError = adError;
        this.credentials = credentials;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public String getAdSourceId() {
        return Integer.toHexString(adSourceName.hashCode());
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public String getAdSourceInstanceId() {
        return Integer.toHexString(credentials.toString().hashCode());
    }

    public String getAdSourceInstanceName() {
        return adSourceName + " (" + credentials.getString("pubid") + ")";
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }

    public AdError getAdError() {
        return adError;
    }

    public Bundle getCredentials() {
        return credentials;
    }
}
