/*
 * Response codes and messages for replies; paramErrorMsg ends with a space so that the name of the
 * bad key can be appended.
 */
package com.netease.ntunisdk.ironsource;

public interface RespConst {
    /**
     * 成功
     */
    int success = 0;
    String successMsg = "success";

    /**
     * 不存在methodId
     */
    int noMethodId = 1;
    String noMethodIdMsg = "the methodId not exist";

    /**
     * 参数错误
     */
    int paramError = 2;
    String paramErrorMsg = "error in the input, please check ";

    /**
     * exception
     */
    int exception = 999;
}
