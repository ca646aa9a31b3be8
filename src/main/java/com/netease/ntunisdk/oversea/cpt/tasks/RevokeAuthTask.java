/*
 * Sends a POST to /revoke_auth carrying no extra fields and wraps whatever body comes back in a
 * plain BaseResponse, since no field beyond BaseResponse's is read.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;

import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.Request;

/** Withdraws the guardian's consent for the minor to play. */
public class RevokeAuthTask extends RequestTask<BaseResponse> {
    public RevokeAuthTask(Activity activity, String sdkUid, String sign, Callback<BaseResponse> callback) {
        super(activity, sdkUid, sign, callback);
    }

    @Override
    protected Request<BaseResponse> createRequest() {
        // Built anew on each run by RequestTask.performInBackground, from the sdkUid and sign
        // given at construction.
        return new PostRequest<BaseResponse>("/revoke_auth", sdkUid, sign) {
            @Override
            protected BaseResponse parse(String body) {
                return new BaseResponse(body);
            }
        };
    }
}
