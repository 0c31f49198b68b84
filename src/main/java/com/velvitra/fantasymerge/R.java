package com.velvitra.fantasymerge;

public final class R {
    public static final class drawable {
        public static final int app_banner=0x7f010000;
    }
    public static final class id {
        public static final int bottomLayout=0x7f020000;
        public static final int closelogview=0x7f020001;
        public static final int contentLayout=0x7f020002;
        public static final int deletefile=0x7f020003;
        public static final int topLayout=0x7f020004;
        public static final int txtContent=0x7f020005;
        public static final int txtTitle=0x7f020006;
    }
    public static final class layout {
        public static final int layout_dialog=0x7f030000;
    }
    public static final class mipmap {
        public static final int app_icon=0x7f040000;
        public static final int app_icon_round=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int game_view_content_description=0x7f050001;
        public static final int place_holder=0x7f050002;
    }
    public static final class style {
        public static final int BaseUnityTheme=0x7f060000;
        public static final int UnityThemeSelector=0x7f060001;
        public static final int UnityThemeSelector_Translucent=0x7f060002;
    }
    public static final class xml {
        public static final int appsflyer_backup_rules=0x7f070000;
    }
}
