package com.dorvirex.doorpanel;

public final class R {
    private R() {
    }

    public static final class color {
        public static int primary = 0x7f0502ec;
        public static int purple_200 = 0x7f0502f5;
        public static int purple_500 = 0x7f0502f6;
        public static int purple_700 = 0x7f0502f7;
        public static int teal_200 = 0x7f050304;
        public static int ic_launcher_background = 0x7f05005e;
        public static int black = 0x7f050021;
        public static int white = 0x7f050307;

        private color() {
        }
    }

    public static final class drawable {
        public static int splash_logo = 0x7f0700dc;

        private drawable() {
        }
    }

    public static final class id {
        public static int urlEntryLayout = 0x7f0801b5;
        public static int saveButton = 0x7f080149;
        public static int urlEditText = 0x7f0801b4;
        public static int webview = 0x7f0801be;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Dorvirex_Splash = 0x7f100279;
        public static int Theme_Dorvirex = 0x7f100278;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f120000;

        private xml() {
        }
    }
}
