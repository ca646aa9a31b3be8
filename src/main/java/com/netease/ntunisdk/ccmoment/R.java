package com.netease.ntunisdk.ccmoment;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int unisdk_ccmt_permission_tips = 0x7f0a0251;
        public static int unisdk_ccmt_permission_to_setting_ression = 0x7f0a0252;
    }
}
