// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): a result callback.
package com.netease.mpay.oversea;

public interface Callback<T> {
    void onFinish(T result);
}
