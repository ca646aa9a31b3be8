/*
 * Delivers an async result: onSuccess with the data, or onFailed with a code and message.
 */
package com.netease.ntunisdk.oversea.cpt.base;

public interface Callback<T> {

    void onSuccess(T data);

    void onFailed(int code, String msg);
}
