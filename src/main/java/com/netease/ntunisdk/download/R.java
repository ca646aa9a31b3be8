package com.netease.ntunisdk.download;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0a0000;
        public static final int unikas_message = 0x7f0a025a;
        public static final int unikas_title = 0x7f0a025b;
    }

    public static final class raw {
        public static final int orbit = 0x7f090005;
    }
}
