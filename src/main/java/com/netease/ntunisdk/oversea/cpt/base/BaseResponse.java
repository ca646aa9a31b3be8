package com.netease.ntunisdk.oversea.cpt.base;

/** A successful answer; body is the server's JSON text. */
public class BaseResponse {
    public String body;

    public BaseResponse(String body) {
        this.body = body;
    }
}
