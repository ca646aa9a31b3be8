package com.netease.ntunisdk.oversea.cpt.base;

/** A task's outcome: the data, or the failure's code and message. */
public class Result<T> {
    public final boolean success;
    public final T data;
    public final int code;
    public final String message;

    public Result(T data) {
        this.success = true;
        this.data = data;
        this.code = 0;
        this.message = null;
    }

    public Result(int code, String message) {
        this.success = false;
        this.data = null;
        this.code = code;
        this.message = message;
    }
}
