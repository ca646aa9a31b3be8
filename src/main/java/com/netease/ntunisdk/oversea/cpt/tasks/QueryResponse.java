/*
 * Reads the /query answer into three fields, after BaseResponse has taken its own part of the same
 * body.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import com.netease.ntunisdk.oversea.cpt.Const;
import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's minor status, and whether (and where) a guardian must verify first. */
public class QueryResponse extends BaseResponse {
    public final int minorStatus;
    public final int needVerify;
    public final String verifyUrl;

    QueryResponse(String body) throws JSONException {
        super(body);
        JSONObject json = new JSONObject(body);
        // Missing keys fall back to 300, 0 and the empty string; a body that is not a JSON object
        // throws JSONException out of the constructor.
        minorStatus = json.optInt(Const.MINOR_STATUS, 300);
        needVerify = json.optInt(Const.NEED_VERIFY, 0);
        verifyUrl = json.optString(Const.VERIFY_URL, "");
    }
}
