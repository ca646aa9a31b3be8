package com.netease.ntunisdk.ironsource;

public final class R {
    private R() {}

    public static final class array {
        public static final int unisdk_country_codes = 0x7f010000;

        private array() {}
    }

    public static final class attr {
        public static final int adSize = 0x7f020388;
        public static final int adUnitId = 0x7f02038a;

        private attr() {}
    }

    public static final class bool {
        public static final int unisdk__config_landscape = 0x7f030003;
        public static final int unisdk_common_isTablet = 0x7f030004;

        private bool() {}
    }

    public static final class color {
        public static final int unisdk__anti_addiction_font_13 = 0x7f040004;
        public static final int unisdk__anti_addiction_font_15 = 0x7f040005;
        public static final int unisdk__font_h15 = 0x7f040006;
        public static final int unisdk__font_h15_pressed = 0x7f040007;
        public static final int unisdk__font_h16 = 0x7f040008;
        public static final int unisdk__transparent = 0x7f040009;
        public static final int unisdk_alert_dialog__selector_font_h15 = 0x7f04000a;

        private color() {}
    }

    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width = 0x7f050001;
        public static final int unisdk__anti_addiction_font_13 = 0x7f050002;
        public static final int unisdk__anti_addiction_font_15 = 0x7f050003;
        public static final int unisdk__btn_02_height = 0x7f050004;
        public static final int unisdk__btn_02_width = 0x7f050005;
        public static final int unisdk__dialog_content_max_height = 0x7f050006;
        public static final int unisdk__font_h15 = 0x7f050007;
        public static final int unisdk__font_h16 = 0x7f050008;
        public static final int unisdk__shadow_btn_02_landscape_height = 0x7f050009;
        public static final int unisdk__space_10 = 0x7f05000a;
        public static final int unisdk__space_15 = 0x7f05000b;
        public static final int unisdk__space_20 = 0x7f05000c;
        public static final int unisdk__space_5 = 0x7f05000d;
        public static final int unisdk__space_53 = 0x7f05000e;
        public static final int unisdk__space_6 = 0x7f05000f;
        public static final int unisdk__space_9 = 0x7f050010;
        public static final int unisdk__window_inner_02_height = 0x7f050011;
        public static final int unisdk__window_inner_02_width = 0x7f050012;

        private dimen() {}
    }

    public static final class drawable {
        public static final int unisdk_alert_dialog__img_bg = 0x7f06001d;
        public static final int unisdk_alert_dialog__negative_btn = 0x7f06001e;
        public static final int unisdk_alert_dialog__negative_btn_normal = 0x7f06001f;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 0x7f060020;
        public static final int unisdk_alert_dialog__positive_btn = 0x7f060021;
        public static final int unisdk_alert_dialog__positive_btn_normal = 0x7f060022;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 0x7f060023;
        public static final int unisdk_webview_close = 0x7f060024;

        private drawable() {}
    }

    public static final class id {
        public static final int privacy_icon_button = 0x7f070369;
        public static final int progressBar1 = 0x7f070012;
        public static final int unisdk__alert_btn_divider = 0x7f070034;
        public static final int unisdk__alert_dialog_footer = 0x7f070035;
        public static final int unisdk__alert_dialog_selector = 0x7f070036;
        public static final int unisdk__alert_message = 0x7f070037;
        public static final int unisdk__alert_negative = 0x7f070038;
        public static final int unisdk__alert_positive = 0x7f070039;
        public static final int unisdk__alert_title = 0x7f07003a;

        private id() {}
    }

    public static final class layout {
        public static final int unisdk_alert_dialog_view = 0x7f08000d;
        public static final int unisdk_login_loading_progressdialog = 0x7f08000e;
        public static final int unisdk_webview_progressdialog = 0x7f08000f;

        private layout() {}
    }

    public static final class string {
        public static final int export_ef_alert_cancel = 0x7f0a0009;
        public static final int export_ef_alert_confirm = 0x7f0a000a;
        public static final int export_ef_alert_message = 0x7f0a000b;
        public static final int export_ef_alert_title = 0x7f0a000c;
        public static final int unisdk_alert_dialog_info = 0x7f0a0051;
        public static final int unisdk_alert_dialog_positive = 0x7f0a0052;
        public static final int unisdk_alert_dialog_tips = 0x7f0a0053;

        private string() {}
    }

    public static final class style {
        public static final int UniAlertDialog = 0x7f0b0006;
        public static final int UniAlertDialog_AlertDialog = 0x7f0b0013;
        public static final int UniAlertDialog_AntiAddiction = 0x7f0b0007;
        public static final int UniAlertDialog_AntiAddiction_FontTheme = 0x7f0b0008;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H13 = 0x7f0b0009;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H15 = 0x7f0b000a;
        public static final int UniAlertDialog_FontTheme = 0x7f0b000b;
        public static final int UniAlertDialog_FontTheme_H15 = 0x7f0b000c;
        public static final int UniAlertDialog_FontTheme_H16 = 0x7f0b000d;
        public static final int UniAlertDialog_Shadow = 0x7f0b000e;
        public static final int UniAlertDialog_Shadow_02 = 0x7f0b000f;
        public static final int UniAlertDialog_Window = 0x7f0b0010;
        public static final int UniAlertDialog_Window_02 = 0x7f0b0011;
        public static final int UniAlertDialog_Window_02_Dialog = 0x7f0b0012;
        public static final int unisdk_webview_dialog = 0x7f0b0015;

        private style() {}
    }

    public static final class styleable {
        public static final int LevelPlayBannerAdView_adSize = 0;
        public static final int LevelPlayBannerAdView_adUnitId = 1;
        public static final int[] LevelPlayBannerAdView = { 0x7f020388, 0x7f02038a };

        private styleable() {}
    }
}
