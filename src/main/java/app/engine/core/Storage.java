package app.engine.core;


public class Storage {
    public String getString(String key, String def) {
        return null;
    }
    public void putString(String key, String value) {
    }
    public void putBoolean(String key, boolean value) {
    }
    public void commit() {
    }
}
