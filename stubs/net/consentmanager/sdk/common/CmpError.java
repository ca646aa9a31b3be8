// Stand-in for the consentmanager CMP Android SDK 2.x (third party, not fetched here): why the consent layer failed.
package net.consentmanager.sdk.common;

public enum CmpError {
    ConsentLayerError
}
