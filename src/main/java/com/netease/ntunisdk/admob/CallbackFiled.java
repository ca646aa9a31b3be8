/*
 * Shared string keys for the impression value pingback and its revenue and response info fields.
 */
package com.netease.ntunisdk.admob;

public interface CallbackFiled {
    String onAdImpressionValuePingback = "onAdImpressionValuePingback";
    String revenueInfo = "revenueInfo";
    String responseInfo = "responseInfo";
}
