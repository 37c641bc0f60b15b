package me.dm7.barcodescanner.zbar;

public final class R {
    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2130903104;
    }

    public static final class color {
        public static final int viewfinder_laser = 2131230923;
        public static final int viewfinder_border = 2131230921;
        public static final int viewfinder_mask = 2131230924;
    }

    public static final class integer {
        public static final int viewfinder_border_width = 2131427331;
        public static final int viewfinder_border_length = 2131427330;
    }

    public static final class id {
        public static final int view_finder_view = 2131362143;
        public static final int camera_preview = 2131362142;
    }
}
