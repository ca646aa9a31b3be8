// Stand-in for the consentmanager CMP Android SDK 2.x (third party, not fetched here): the one shared layer configuration.
package net.consentmanager.sdk.consentlayer.model;

/**
 * One shared configuration whose setters print their argument; only setId keeps it, while the
 * SDK's config stores every setting.
 */
public final class CmpConfig {
    public static final CmpConfig INSTANCE = new CmpConfig();
    private String id = "";

    private CmpConfig() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        System.out.println("[stub] CmpConfig.setId " + id);
        this.id = id;
    }

    public void setDomain(String domain) {
        System.out.println("[stub] CmpConfig.setDomain " + domain);
    }

    public void setAppName(String appName) {
        System.out.println("[stub] CmpConfig.setAppName " + appName);
    }

    public void setLanguage(String language) {
        System.out.println("[stub] CmpConfig.setLanguage " + language);
    }

    public void setTimeout(int timeout) {
        System.out.println("[stub] CmpConfig.setTimeout " + timeout);
    }

    public void setPreventBackButtonInteraction(boolean prevent) {
        System.out.println("[stub] CmpConfig.setPreventBackButtonInteraction " + prevent);
    }

    public void setHasLoadingAnimation(boolean animation) {
        System.out.println("[stub] CmpConfig.setHasLoadingAnimation " + animation);
    }

    public void enableDebugMode() {
        System.out.println("[stub] CmpConfig.enableDebugMode");
    }
}
