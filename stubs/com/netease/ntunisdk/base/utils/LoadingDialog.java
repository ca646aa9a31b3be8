// Stand-in for the host framework (not in this tree): the process-wide loading spinner.
package com.netease.ntunisdk.base.utils;

import android.app.Activity;

public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();

    public static LoadingDialog getInstance(Activity activity) {
        return INSTANCE;
    }

    public void show() {
        System.out.println("[stub] LoadingDialog.show");
    }

    public void dismiss() {
        System.out.println("[stub] LoadingDialog.dismiss");
    }
}
