// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): the result of an email upload.
package com.netease.mpay.oversea;

public class MpayFeedbackResult {
    private final int code;
    private final String message;

    public MpayFeedbackResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isOK() { return code == 0; }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
