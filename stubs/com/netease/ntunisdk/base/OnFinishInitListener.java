// Stand-in for the host framework (not in this tree): the init result a plug-in hands back.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
