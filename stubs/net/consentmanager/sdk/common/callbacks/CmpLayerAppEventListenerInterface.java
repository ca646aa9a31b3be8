// Stand-in for the consentmanager CMP Android SDK 2.x (third party, not fetched here): the app's listener for the layer's open and close requests; each default does nothing.
package net.consentmanager.sdk.common.callbacks;

import net.consentmanager.sdk.common.CmpError;

public interface CmpLayerAppEventListenerInterface {
    default void onError(CmpError error) {
    }

    default void onOpenRequest() {
    }

    default void onCloseRequest() {
    }
}
