package com.netease.ntunisdk.oversea.cpt.tasks;

import com.netease.ntunisdk.oversea.cpt.Const;
import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/** Whether the user has passed the adult check, and the page to take it on. */
public class AgeVerifyResponse extends BaseResponse {
    public final int hasPassed;
    public final String verifyUrl;

    AgeVerifyResponse(String body) throws JSONException {
        super(body);
        JSONObject json = new JSONObject(body);
        hasPassed = json.optInt(Const.HAS_PASSED, 0);
        verifyUrl = json.optString(Const.VERIFY_URL, "");
    }
}
