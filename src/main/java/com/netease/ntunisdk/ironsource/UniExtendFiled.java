/*
 * Key names for the routing and response fields of the JSON requests and replies.
 */
package com.netease.ntunisdk.ironsource;

public interface UniExtendFiled {
    String channel = "channel";
    String subChannel = "subChannel";
    String methodId = "methodId";
    String errorCode = "errorCode";
    String errorMsg = "errorMsg";
    String respCode = "respCode";
    String respMsg = "respMsg";
}
