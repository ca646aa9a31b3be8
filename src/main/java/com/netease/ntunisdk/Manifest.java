/*
 * Holds a custom permission name as a constant under Manifest.permission.
 */
package com.netease.ntunisdk;

//R for Manifest   manifest.xxx 这类的要写在这里
public final class Manifest {

    public static final class permission {
        public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION = "com.netease.ntunisdk.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    }

}
