// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): a user refresh result.
package com.netease.mpay.oversea;

public interface RefreshCallback {
    void onSuccess(User user);

    void onFailure();

    void onLogout();
}
