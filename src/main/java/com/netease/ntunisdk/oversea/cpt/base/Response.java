package com.netease.ntunisdk.oversea.cpt.base;

/** An HTTP answer: status code and body bytes. */
public class Response {
    public int code;
    public byte[] content;
}
