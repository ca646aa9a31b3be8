/*
 * Codes and messages written into replies: 0 success, 2 bad parameter, 999 caught exception.
 */
package com.netease.ntunisdk.fan;

public interface RespConst {
    int success = 0;
    String successMsg = "success";
    int paramError = 2;
    String paramErrorMsg = "error in the input, please check ";
    int exception = 999;
}
