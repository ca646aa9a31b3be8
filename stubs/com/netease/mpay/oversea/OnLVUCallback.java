// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): the age check before a purchase.
package com.netease.mpay.oversea;

public interface OnLVUCallback {
    void onSuccess(String region, String id);

    void onFailed(int code, String errMsg);
}
