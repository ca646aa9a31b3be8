// Stand-in for the mpay oversea sign-in and billing SDK (not in this tree): a signed-in user.
package com.netease.mpay.oversea;

import java.util.Arrays;

public class User {
    public String uid;
    public String token;
    public String nickName;
    public int loginType;
    public String deviceId;
    public String securityEmail;
    public int minorStatus;
    public String region;
    public int[] boundTypes;
    public String boundIds;

    public User(String uid, String token, String nickName, int loginType, String deviceId, String securityEmail,
                int minorStatus, String region, int[] boundTypes, String boundIds) {
        this.uid = uid;
        this.token = token;
        this.nickName = nickName;
        this.loginType = loginType;
        this.deviceId = deviceId;
        this.securityEmail = securityEmail;
        this.minorStatus = minorStatus;
        this.region = region;
        this.boundTypes = boundTypes;
        this.boundIds = boundIds;
    }

    @Override
    public String toString() {
        return "User{uid=" + uid + ", loginType=" + loginType + ", boundTypes=" + Arrays.toString(boundTypes)
                + ", minorStatus=" + minorStatus + ", region=" + region + "}";
    }
}
