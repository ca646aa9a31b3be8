package com.netease.ntunisdk.demo;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int previewView = 0x7f07032c;
    }

    public static final class layout {
        private layout() {
        }

        public static int video_window = 0x7f0800fe;
    }
}
