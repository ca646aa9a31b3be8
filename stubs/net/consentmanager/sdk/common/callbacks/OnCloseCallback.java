// Stand-in for the consentmanager CMP Android SDK 2.x (third party, not fetched here): a consent layer callback.
package net.consentmanager.sdk.common.callbacks;

public interface OnCloseCallback {
    void onConsentLayerClosed();
}
