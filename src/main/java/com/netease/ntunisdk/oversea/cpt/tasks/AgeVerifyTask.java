/*
 * Builds the request that RequestTask sends to ask about the age check. It is a POST to
 * /age_verify carrying the user's uid and sign plus the ignorePrev flag. The answer body is read
 * into an AgeVerifyResponse holding the pass flag and the verify page.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;

import com.netease.ntunisdk.oversea.cpt.Const;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.Request;

import org.json.JSONException;

/** Asks whether the user passed the adult check; ignorePrev 1 asks for the page even so. */
public class AgeVerifyTask extends RequestTask<AgeVerifyResponse> {
    private final int ignorePrev;

    public AgeVerifyTask(Activity activity, String sdkUid, String sign, int ignorePrev,
                         Callback<AgeVerifyResponse> callback) {
        super(activity, sdkUid, sign, callback);
        this.ignorePrev = ignorePrev;
    }

    @Override
    protected Request<AgeVerifyResponse> createRequest() {
        // The anonymous subclass supplies only body parsing; put sends ignorePrev as text, so 1
        // becomes "1".
        return new PostRequest<AgeVerifyResponse>("/age_verify", sdkUid, sign) {
            @Override
            protected AgeVerifyResponse parse(String body) throws JSONException {
                return new AgeVerifyResponse(body);
            }
        }.put(Const.IGNORE_PREV, String.valueOf(ignorePrev));
    }
}
