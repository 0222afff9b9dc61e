/*
 * A thin wrapper around HashMap; get and containsKey accept any key object.
 */
package app.engine;

import java.util.HashMap;

/**
 * A generic hash map.
 */
public class ObjectMap<K, V> {
    private final HashMap<K, V> map = new HashMap<>();

    public ObjectMap() {
    }

    public V get(Object key) {
        return map.get(key);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public void clear() {
        map.clear();
    }

    /** A snapshot of the keys, safe to keep while the map changes. */
    public Object[] keys() {
        // Returns an array of the keys at the time of the call.
        return map.keySet().toArray();
    }
}
