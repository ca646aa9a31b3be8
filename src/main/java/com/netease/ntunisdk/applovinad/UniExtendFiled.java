/*
 * JSON keys used to route extend-function messages and to write their replies.
 */
package com.netease.ntunisdk.applovinad;

public interface UniExtendFiled {
    String channel = "channel";
    String subChannel = "subChannel";
    String methodId = "methodId";
    String respCode = "respCode";
    String respMsg = "respMsg";
}
