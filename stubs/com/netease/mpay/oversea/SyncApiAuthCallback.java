// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): third-party credentials.
package com.netease.mpay.oversea;

import java.util.Set;

public interface SyncApiAuthCallback {
    void onFailure(int code);

    void onSuccess(String uid, String result, Set<String> grantedPermissions);
}
