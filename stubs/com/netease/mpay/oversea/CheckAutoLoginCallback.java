// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): whether an auto login can run.
package com.netease.mpay.oversea;

public interface CheckAutoLoginCallback {
    void shouldAutoLogin(boolean flag);
}
