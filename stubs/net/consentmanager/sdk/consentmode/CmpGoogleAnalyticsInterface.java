// Stand-in for the consentmanager CMP Android SDK 2.x (third party, not fetched here): receives the Google consent mode map after a choice.
package net.consentmanager.sdk.consentmode;

import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentStatus;
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentType;

import java.util.Map;

public interface CmpGoogleAnalyticsInterface {
    void updateGoogleConsent(Map<ConsentType, ? extends ConsentStatus> consentMap);
}
