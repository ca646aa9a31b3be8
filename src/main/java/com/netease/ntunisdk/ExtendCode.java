package com.netease.ntunisdk;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply codes of extendFunc handlers, written into a reply as respCode and respMsg. */
public enum ExtendCode {
    SUCCESS(0, "success"),
    NO_EXIST_METHOD(1, "the methodId not exist");

    private final int code;
    private final String describe;

    ExtendCode(int code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    public int getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }

    /** Puts respCode and respMsg of code into json, in place. */
    public static void formatResult(JSONObject json, ExtendCode code) {
        try {
            json.put("respCode", code.getCode());
            json.put("respMsg", code.getDescribe());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
