// Stand-in for the mcount client-log library (not in this tree): keeps the app's log handle and the
// log server's address; nothing here sends logs.
package com.netease.mcount;

import com.netease.mcount.clientlog.ClientLogHandle;

public class ClientLogAgent {
    private static final ClientLogAgent INST = new ClientLogAgent();
    private ClientLogHandle handle;
    private String url;

    public static ClientLogAgent getInst() {
        return INST;
    }

    public void init(ClientLogHandle handle) {
        System.out.println("[stub] ClientLogAgent.init enabled=" + handle.isEnabled());
        this.handle = handle;
    }

    public void setClientLogUrl(String url) {
        System.out.println("[stub] ClientLogAgent.setClientLogUrl " + url);
        this.url = url;
    }
}
