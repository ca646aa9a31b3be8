/*
 * Describes a server page rather than an API call: the GET request is never parsed, and toUrl
 * turns it into an address with the request's data encoded as a query string. Subclasses differ
 * only by path.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.oversea.cpt.Const;
import com.netease.ntunisdk.oversea.cpt.base.AbstractRequest;
import com.netease.ntunisdk.oversea.cpt.base.Response;
import com.netease.ntunisdk.oversea.cpt.base.UrlConnectImpl;

import java.util.HashMap;

/** A server page for the web view: its address carries the common fields in the query string. */
abstract class WebRequest extends AbstractRequest<Void> {
    WebRequest(String path, String sdkUid, String sign) {
        super(Const.METHOD_GET, path, sign, sdkUid);
    }

    public String toUrl(Activity activity) {
        return UrlConnectImpl.encodeQs(getURL(), createDatas(activity));
    }

    @Override
    protected HashMap<String, String> getDatas(Context context) {
        // Returns null: a page adds no fields of its own.
        return null;
    }

    @Override
    public Void parseResp(Activity activity, Response response) {
        // Always null, since a page's answer is not read here.
        return null;
    }
}
