/*
 * JSON key names under which setConfig requests carry the privacy values.
 */
package com.netease.ntunisdk.mintegralad;

public interface ConfigFiled {
    String gdpr = "gdpr";
    String ccpa = "ccpa";
    String coppa = "coppa";
}
