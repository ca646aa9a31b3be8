// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): an unbind result.
package com.netease.mpay.oversea;

public interface UnBindCallback {
    void onSuccess(User user);

    void onFailure(int code, String msg);

    void onLogout();
}
