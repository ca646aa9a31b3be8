/*
 * Base for the server tasks. UrlTask runs performInBackground, which asks the subclass for a fresh
 * request, sends it over UrlConnectImpl, and lets that request turn the reply into T.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;

import com.netease.ntunisdk.oversea.cpt.base.ApiException;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.Request;
import com.netease.ntunisdk.oversea.cpt.base.UrlConnectImpl;
import com.netease.ntunisdk.oversea.cpt.base.UrlTask;

/** A task that sends one request to the server and hands on its parsed answer. */
abstract class RequestTask<T> extends UrlTask<T> {
    protected final String sdkUid;
    protected final String sign;

    RequestTask(Activity activity, String sdkUid, String sign, Callback<T> callback) {
        super(activity, callback);
        this.sdkUid = sdkUid;
        this.sign = sign;
    }

    /**
     * Called on every run, so state a subclass sets before execute, such as PinTask's path and
     * pin, is read at this point.
     */
    protected abstract Request<T> createRequest();

    @Override
    protected T performInBackground() throws ApiException {
        Request<T> req = createRequest();
        // Headers and form data are built from mActivity at send time; an ApiException from
        // connecting or dispatching propagates out of the task.
        return req.dispatchResp(mActivity, UrlConnectImpl.connect(req.getURL(), req.getMethod(),
                req.createHeaders(mActivity), req.createDatas(mActivity)));
    }
}
