package app.engine.core;


public final class AppInfo {
    public static void setPackageName(String name) {
    }
}
