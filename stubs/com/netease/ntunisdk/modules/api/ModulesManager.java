// Stand-in for the modules framework (not in this tree): starts the host's modules.
package com.netease.ntunisdk.modules.api;

import android.content.Context;

public class ModulesManager {
    private static final ModulesManager INST = new ModulesManager();

    public static ModulesManager getInst() {
        return INST;
    }

    public void init(Context ctx) {
        System.out.println("[stub] ModulesManager.init");
    }

    public void reInit(Context ctx) {
        System.out.println("[stub] ModulesManager.reInit");
    }
}
