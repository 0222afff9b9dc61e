package app.engine.core;


public final class TextFilter {
    public static boolean needsFilter(String s) {
        return false;
    }
    public static String filter(String s) {
        return null;
    }
}
