// Stand-in for the host framework (not in this tree): the host's client-log transaction id.
package com.netease.ntunisdk.base.utils.clientlog;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

public class ClientLog {
    private static final ClientLog INST = new ClientLog();
    private String uniTransactionId = "";

    public static ClientLog getInst() {
        return INST;
    }

    public String getUniTransactionId() {
        return uniTransactionId;
    }

    /** A new transaction: the process's transaction id and the time it started. */
    public void startUniTransaction(Context ctx) {
        uniTransactionId = UniSdkUtils.getTransid(ctx) + "_" + System.currentTimeMillis();
        System.out.println("[stub] ClientLog.startUniTransaction " + uniTransactionId);
    }
}
