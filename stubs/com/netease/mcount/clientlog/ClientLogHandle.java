// Stand-in for the mcount client-log library (not in this tree): what the app hands the log agent.
package com.netease.mcount.clientlog;

import org.json.JSONObject;

public interface ClientLogHandle {
    boolean isEnabled();

    String getPropStr(String key, String defaultVal);

    String getTransId();

    String getUniTransactionId();

    void startUniTransaction();

    JSONObject wrapClientLogInfo(String originalInfo);
}
