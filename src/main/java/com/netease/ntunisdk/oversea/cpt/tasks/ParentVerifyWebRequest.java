package com.netease.ntunisdk.oversea.cpt.tasks;

/** The page where the guardian gives consent for the minor. */
public class ParentVerifyWebRequest extends WebRequest {
    public ParentVerifyWebRequest(String sdkUid, String sign) {
        super("/page/parent_verify", sdkUid, sign);
    }
}
