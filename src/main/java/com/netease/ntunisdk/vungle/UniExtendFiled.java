/*
 * JSON key names for the requests and replies passed through extendFunc and extendFuncCall.
 */
package com.netease.ntunisdk.vungle;

public interface UniExtendFiled {
    String methodId = "methodId";
    String channel = "channel";
    String respCode = "respCode";
    String respMsg = "respMsg";
    String errorCode = "errorCode";
    String errorMsg = "errorMsg";
    String subChannel = "subChannel";
}
