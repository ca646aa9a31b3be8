// Stand-in for the host framework (not in this tree): the answer to a queued HTTP request.
package com.netease.ntunisdk.base.utils;

public interface HTTPCallback {
    /** result is the response body, "" when the request failed. */
    boolean processResult(String result, String transParam);
}
