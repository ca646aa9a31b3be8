package com.netease.ntunisdk.oversea.cpt.tasks;

/** The page where the guardian enters (or sets) the PIN. */
public class PinWebRequest extends WebRequest {
    public PinWebRequest(String sdkUid, String sign) {
        super("/page/pin", sdkUid, sign);
    }
}
