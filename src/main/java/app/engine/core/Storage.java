/*
 * Wraps one SharedPreferences file. Reads go through the full key-value map, so a value of any
 * stored type can be fetched; each put opens its own editor and applies a single change.
 */
package app.engine.core;

import android.content.SharedPreferences;

// The preference store. Writes are applied at once (readable right away) and written to disk in
// the background; commit() writes synchronously.
public class Storage {
    private final SharedPreferences prefs;

    public Storage(SharedPreferences prefs) {
        this.prefs = prefs;
    }
    // The stored value of any type, or null.
    public Object get(String key) {
        return prefs.getAll().get(key);
    }
    public String getString(String key, String def) {
        // Any stored type is turned into text, so a stored int 5 reads back as "5"; only an absent
        // key gives def.
        Object v = get(key);
        return v == null ? def : String.valueOf(v);
    }
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
    public void commit() {
        prefs.edit().commit();
    }
}
