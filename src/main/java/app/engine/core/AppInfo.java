/*
 * Keeps a package name in a process-wide static field.
 */
package app.engine.core;


public final class AppInfo {
    private static String packageName;

    public static void setPackageName(String name) {
        packageName = name;
    }
}
