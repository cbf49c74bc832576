package com.velvafen.mobile.android.module.uploadlibrary;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int common_loading = 2131230852;
        public static final int common_loading_bg = 2131230853;

        private drawable() {}
    }

    public static final class id {
        public static final int utilActionLoadingMsgTv = 2131297067;

        private id() {}
    }

    public static final class layout {
        public static final int common_dialog_loading = 2131492921;

        private layout() {}
    }

    public static final class style {
        public static final int CommonLoadingDialogStyle = 2131951889;

        private style() {}
    }
}
