package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;

import com.netease.ntunisdk.oversea.cpt.Const;
import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.Request;

/** The guardian's PIN: reset() clears it, verify(pin, rePin) checks it; pick one before execute. */
public class PinTask extends RequestTask<BaseResponse> {
    private String path = "/pin/verify";
    private String pin;

    public PinTask(Activity activity, String sdkUid, String sign, Callback<BaseResponse> callback) {
        super(activity, sdkUid, sign, callback);
    }

    public PinTask reset() {
        path = "/pin/reset";
        return this;
    }

    /** rePin is the confirmation a PIN form asks for; the server checks pin alone. */
    public PinTask verify(String pin, String rePin) {
        path = "/pin/verify";
        this.pin = pin;
        return this;
    }

    @Override
    protected Request<BaseResponse> createRequest() {
        return new PostRequest<BaseResponse>(path, sdkUid, sign) {
            @Override
            protected BaseResponse parse(String body) {
                return new BaseResponse(body);
            }
        }.put(Const.PIN, pin);
    }
}
