package com.netease.ntunisdk.oversea.cpt.base;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;

import java.util.HashMap;

/** One call to the server: where, how, with what, and how to read the answer. */
public interface Request<T> {
    String getMethod();

    String getURL();

    HashMap<String, String> createHeaders(Context context);

    HashMap<String, String> createDatas(Context context);

    /** Checks the server's code, then parses; a non-zero code is an ApiException. */
    T dispatchResp(Activity activity, Response response) throws ApiException;

    T parseResp(Activity activity, Response response) throws ApiException, JSONException;
}
