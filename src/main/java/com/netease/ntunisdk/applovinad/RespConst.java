/*
 * Response codes and messages for setConfig replies; paramErrorMsg has the failing key appended.
 */
package com.netease.ntunisdk.applovinad;

public interface RespConst {
    int success = 0;
    String successMsg = "success";
    int paramError = 2;
    String paramErrorMsg = "error in the input, please check ";
}
