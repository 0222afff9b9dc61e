/*
 * Looks up string resources by name at run time through one Resources object, so the language is
 * whatever locale that Resources object was made for.
 */
package app.engine.core;

import android.content.res.Resources;

// A string table: the Android string resources of one language, looked up by key.
public class Strings {
    private final Resources res;
    private final String packageName;

    public Strings(Resources res, String packageName) {
        this.res = res;
        this.packageName = packageName;
    }
    public String get(String key) {
        // getIdentifier searches the package's string resources by name and returns 0 when none
        // matches.
        int id = res.getIdentifier(key, "string", packageName);
        // A missing key reads as "" (callers loop until "" and fall back on it).
        return id == 0 ? "" : res.getString(id);
    }
    public static String localize(String text, android.content.Context context) {
        // Returns the text unchanged; the context is not consulted.
        return text;
    }
}
