// Stand-in for the GM bridge library: carries messages to the GM page in the web view process.
package com.netease.unisdk.gmbridge5.aidl;

public class IPCBridgeManager {
    public void send(String json) {
        System.out.println("[stub] IPCBridgeManager.send " + json);
    }
}
