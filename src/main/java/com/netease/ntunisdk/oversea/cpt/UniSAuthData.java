package com.netease.ntunisdk.oversea.cpt;

/** The signed-in user as the server knows it: the channel's login JSON (sign) and the uid. */
public class UniSAuthData {
    public final String sign;
    public final String sdkUid;

    public UniSAuthData(String sign, String sdkUid) {
        this.sign = sign;
        this.sdkUid = sdkUid;
    }
}
