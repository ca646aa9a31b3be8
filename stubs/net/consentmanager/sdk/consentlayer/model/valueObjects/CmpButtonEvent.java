// Stand-in for the consentmanager CMP Android SDK 2.x (third party, not fetched here): the button the user pressed in the consent layer.
package net.consentmanager.sdk.consentlayer.model.valueObjects;

public enum CmpButtonEvent {
    AcceptAll, RejectAll, Save, Close
}
