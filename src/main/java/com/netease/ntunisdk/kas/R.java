package com.netease.ntunisdk.kas;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int orbit = 0x7f090005;

        private raw() {
        }
    }

    public static final class string {
        public static final int unikas_message = 0x7f0a025a;
        public static final int unikas_title = 0x7f0a025b;

        private string() {
        }
    }

}
