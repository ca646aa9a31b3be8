// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): the feedback page result.
package com.netease.mpay.oversea;

public interface FeedbackCallback {
    void onSuccess();

    void onFailure();
}
