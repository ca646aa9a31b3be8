// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): login, user centre and dialog results.
package com.netease.mpay.oversea;

public interface MpayLoginCallback {
    void onLoginSuccess(User user);

    void onFailure(int code, String msg, int minorStatus);

    void onUserLogout();

    void onFinish(String json);

    void onScanFinish(int code, String json);

    void onDialogFinish(User user);
}
