/*
 * Gives fixed platform answers for a touch-screen phone layout: touch and default layout are true,
 * desktop and compact are false. log writes at info level to the Android log under the tag "Game".
 */
package app.engine.core;

import android.util.Log;

public final class Platform {
    private static String masterKey;

    public static void setMasterKey(String key) {
        masterKey = key;
    }
    public static void log(String message) {
        Log.i("Game", message);
    }
    public static boolean isTouchDevice() {
        return true;
    }
    public static boolean isDesktop() {
        return false;
    }
    public static boolean isDefaultLayout() {
        return true;
    }
    public static boolean isCompact() {
        return false;
    }
}
