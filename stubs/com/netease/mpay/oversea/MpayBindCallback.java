// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): a bind result.
package com.netease.mpay.oversea;

public interface MpayBindCallback {
    void onBindSuccess(User user);

    void onFailure(int code, String msg);

    void onUserLogout();
}
