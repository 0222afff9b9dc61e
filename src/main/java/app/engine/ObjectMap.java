package app.engine;


public class ObjectMap<K, V> {
    public ObjectMap() {
    }
    public V get(Object key) {
        return null;
    }
    public void put(K key, V value) {
    }
    public boolean containsKey(Object key) {
        return false;
    }
    public void clear() {
    }
    public Object[] keys() {
        return null;
    }
}
