package app.engine.core;


public class SelectableList<T> {
    public SelectableList() {
    }
    public void add(T item) {
    }
    public T get(int index) {
        return null;
    }
    public int size() {
        return 0;
    }
    public boolean contains(Object item) {
        return false;
    }
    public void clear() {
    }
    public T remove(int index) {
        return null;
    }
    public T remove(Object item) {
        return null;
    }
    public void insert(int index, T item) {
    }
}
