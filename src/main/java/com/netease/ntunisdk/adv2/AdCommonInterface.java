/*
 * Contract for ad handlers that load an ad unit and later report whether showing it succeeded.
 */
package com.netease.ntunisdk.adv2;

public interface AdCommonInterface {

    void load(AdUnit unit);

    boolean show(AdUnit unit);

}
