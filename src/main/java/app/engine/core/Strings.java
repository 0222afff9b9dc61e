package app.engine.core;


public class Strings {
    public String get(String key) {
        return null;
    }
    public static String localize(String text, android.content.Context context) {
        return null;
    }
}
