package com.netease.ntunisdk.adv2;

/**
 * Gets the order id of a created reward order.
 */
public interface CreateAdvCallback {
    void onResult(String orderId);
}
