package com.netease.ntunisdk.oversea.cpt.base;

/** A progress indicator a task may show while it runs. */
public interface Progress {
    void show();

    void dismiss();
}
