package app.engine.core;


public final class StringUtil {
    public static String padLeft(int value, int width, char pad) {
        return null;
    }
}
