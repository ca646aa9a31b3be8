/*
 * Codes and messages that extendFunc reports back; paramErrorMsg gets the bad key name appended.
 */
package com.netease.ntunisdk.vungle;

public interface RespConst {
    int success = 0;
    String successMsg = "success";

    int noMethodId = 1;
    String noMethodIdMsg = "the methodId not exist";

    int paramError = 2;
    String paramErrorMsg = "error in the input, please check ";

    int exception = 999;
}
