// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): the birthday (age) page result.
package com.netease.mpay.oversea;

public interface OnCPTCallback {
    void onSuccess(String birthDay, String isoCode, String resultJson);

    /** Some callers implement only the other two methods. */
    default void onSuccess(int hasAge) {
    }

    void onFailed(int code, String msg);
}
