// Stand-in for the GM bridge library: told when the GM page closes.
package com.netease.unisdk.gmbridge5;

public interface IWebCloseListener {
    void onWebClose();
}
