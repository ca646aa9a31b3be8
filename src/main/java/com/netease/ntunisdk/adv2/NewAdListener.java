package com.netease.ntunisdk.adv2;

/**
 * Makes the channel's ad object for a unit id and type; null when the type is not supported.
 */
public interface NewAdListener {
    AdCommonInterface newAdv(String adUnitId, String type);
}
