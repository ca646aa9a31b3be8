// Stand-in for the consentmanager CMP Android SDK 2.x (third party, not fetched here): the Google consent mode statuses.
package net.consentmanager.sdk.consentlayer.model.valueObjects;

public enum ConsentStatus {
    GRANTED, DENIED
}
