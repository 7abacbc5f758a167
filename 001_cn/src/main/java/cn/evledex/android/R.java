package cn.evledex.android;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f070001;
    }
    public static final class layout {
        public static final int test;

        static {
            test = 0x7f030049;
        }
    }
    public static final class drawable {
        public static final int icon = 0x7f0200a5;
    }
}
