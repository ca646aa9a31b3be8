// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): whether a third-party sign-in is still valid.
package com.netease.mpay.oversea;

public interface CheckApiAuthCallback {
    void isAuthValid(int status, boolean isValid);
}
