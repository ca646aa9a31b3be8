package com.netease.ntunisdk.oversea.cpt.base;

/** A failed request: the server's non-zero code, or 1 transport, 2 method, 4 unreadable answer. */
public class ApiException extends Exception {
    private final int code;
    private final String msg;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
