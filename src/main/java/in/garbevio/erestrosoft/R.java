package in.garbevio.erestrosoft;

/**
 * Gives bundle of IDs for accessing resources and view objects in the application level
 */
public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034208;
        public static int ic_placeholder_upload_background = 2131034209;
        public static int purple_200 = 2131034874;
        public static int purple_500 = 2131034875;
        public static int purple_700 = 2131034876;
        public static int teal_200 = 2131034889;
        public static int teal_700 = 2131034890;
        public static int white = 2131034893;
    }

    public static final class drawable {
        private drawable() {}

        public static int baseline_cloud_download_24 = 2131165306;
        public static int ic_download = 2131165329;
        public static int ic_launcher_background = 2131165331;
        public static int ic_launcher_foreground = 2131165332;
        public static int ic_print = 2131165340;
        public static int ic_upload_placeholder = 2131165342;
        public static int logo = 2131165344;
    }

    public static final class id {
        private id() {}

        public static int btnDownload = 2131230821;
        public static int btnPrint = 2131230822;
        public static int imageViewUpload = 2131230947;
        public static int main = 2131230969;
        public static int swipeContainer = 2131231156;
        public static int web = 2131231221;
        public static int webView = 2131231222;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131427356;
        public static int activity_splash = 2131427357;
        public static int activity_web = 2131427358;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
        public static int ic_placeholder_upload = 2131558403;
        public static int ic_placeholder_upload_foreground = 2131558404;
        public static int ic_placeholder_upload_round = 2131558405;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131689500;
        public static int download_icon_description = 2131689520;
        public static int print_icon_description = 2131689634;
    }

    public static final class style {
        private style() {}

        public static int Theme_ERestroSoft = 2131755559;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int file_paths = 2131886082;
    }
}
