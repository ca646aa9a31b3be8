/*
 * JSON keys that setConfig reads for the gdpr and ccpa consent flags.
 */
package com.netease.ntunisdk.unityad;

public interface ConfigFiled {
    String gdpr = "gdpr";
    String ccpa = "ccpa";
}
