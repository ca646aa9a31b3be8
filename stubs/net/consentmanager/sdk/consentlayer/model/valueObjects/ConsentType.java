// Stand-in for the consentmanager CMP Android SDK 2.x (third party, not fetched here): the Google consent mode types.
package net.consentmanager.sdk.consentlayer.model.valueObjects;

public enum ConsentType {
    ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
}
