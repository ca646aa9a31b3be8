/*
 * Holds the version string of this ad module as a constant.
 */
package com.netease.ntunisdk.admob;

public interface Version {
    String VERSION = "1.0.0";
}
