/*
 * A RequestTask whose request is a bare POST to /query, with no extra fields, and whose answer
 * becomes a QueryResponse.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;

import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.Request;

import org.json.JSONException;

/** Asks the server for the user's minor status and whether a guardian must verify. */
public class QueryTask extends RequestTask<QueryResponse> {
    public QueryTask(Activity activity, String sdkUid, String sign, boolean quietMode,
                     Callback<QueryResponse> callback) {
        super(activity, sdkUid, sign, callback);
        // The quiet flag is fixed at construction and handed to UrlTask's setInQuietMode.
        setInQuietMode(quietMode);
    }

    @Override
    protected Request<QueryResponse> createRequest() {
        return new PostRequest<QueryResponse>("/query", sdkUid, sign) {
            @Override
            protected QueryResponse parse(String body) throws JSONException {
                // A malformed body throws JSONException here, which leaves through parseResp and
                // dispatchResp.
                return new QueryResponse(body);
            }
        };
    }
}
