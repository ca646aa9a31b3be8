/*
 * Builds form POST requests for the server tasks. A subclass fixes the path, chains put calls for
 * its extra fields, and implements parse to turn the answer body into its response type; parseResp
 * decodes the raw response bytes and passes them to parse.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.oversea.cpt.Const;
import com.netease.ntunisdk.oversea.cpt.base.AbstractRequest;
import com.netease.ntunisdk.oversea.cpt.base.Response;

import org.json.JSONException;

import java.util.HashMap;

/** A form POST to one server path with the common fields and the given extra ones. */
abstract class PostRequest<T> extends AbstractRequest<T> {
    private final HashMap<String, String> extras = new HashMap<>();

    PostRequest(String path, String sdkUid, String sign) {
        // The base constructor takes sign before sdkUid, the reverse of this constructor's order.
        super(Const.METHOD_POST, path, sign, sdkUid);
    }

    PostRequest<T> put(String key, String value) {
        // Returns this so a task can chain fields onto the anonymous subclass; a null value is
        // stored as is, as HashMap allows.
        extras.put(key, value);
        return this;
    }

    @Override
    protected HashMap<String, String> getDatas(Context context) {
        // Hands back the live map, so a put made after construction is still sent; with no put it
        // is empty.
        return extras;
    }

    @Override
    public T parseResp(Activity activity, Response response) throws JSONException {
        return parse(new String(response.content));
    }

    protected abstract T parse(String body) throws JSONException;
}
