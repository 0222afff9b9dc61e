package app.engine.core;


public final class Platform {
    public static void setMasterKey(String key) {
    }
    public static void log(String message) {
    }
    public static boolean isTouchDevice() {
        return false;
    }
    public static boolean isDesktop() {
        return false;
    }
    public static boolean isDefaultLayout() {
        return false;
    }
    public static boolean isCompact() {
        return false;
    }
}
