package com.android.volley;

public final class R {
    private R() {
        super();
    }

    public static final class color {
        private color() {
            super();
        }

        public static final int photo_crop_dim_color = 2131099912;
        public static final int photo_crop_highlight_color = 2131099913;
        public static final int solid_black = 2131099961;
    }
    public static final class dimen {
        private dimen() {
            super();
        }

        public static final int photo_crop_stroke_width = 2131165538;
        public static final int photo_crop_width = 2131165539;
        public static final int photo_preview_size = 2131165540;
    }

    public static final class string {
        private string() {
            super();
        }

        public static final int auth_failed = 2131820663;
        public static final int generic_error = 2131820771;
        public static final int generic_server_down = 2131820772;
        public static final int generic_server_timeout = 2131820773;
        public static final int no_internet = 2131821075;
        public static final int no_network_connection = 2131821076;
        public static final int parsing_failed = 2131821086;
    }
}
