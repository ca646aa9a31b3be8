/*
 * Holds the JSON keys that setConfig reads for the three privacy settings.
 */
package com.netease.ntunisdk.applovinad;

public interface ConfigFiled {
    String gdpr = "gdpr";
    String ccpa = "ccpa";
    String coppa = "coppa";
}
