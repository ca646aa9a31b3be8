/*
 * JSON key names under which setConfig requests carry the privacy values.
 */
package com.netease.ntunisdk.ironsource;

public interface ConfigFiled {
    String gdpr = "gdpr";
    String ccpa = "ccpa";
}
