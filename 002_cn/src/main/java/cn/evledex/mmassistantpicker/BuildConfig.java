package cn.evledex.mmassistantpicker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
