/*
 * JSON keys that PrivacyConfig reads from and writes into request params.
 */
package com.netease.ntunisdk.fan;

public interface UniExtendFiled {
    String respCode = "respCode";
    String respMsg = "respMsg";
    String subChannel = "subChannel";
}
