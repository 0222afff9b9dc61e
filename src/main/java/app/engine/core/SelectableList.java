/*
 * A thin wrapper over an ArrayList in which every method forwards to the list. Out-of-range
 * indexes throw IndexOutOfBoundsException, as ArrayList does.
 */
package app.engine.core;

import java.util.ArrayList;

/**
 * The engine's growable list.
 */
public class SelectableList<T> {
    private final ArrayList<T> items = new ArrayList<>();

    public SelectableList() {
    }

    public void add(T item) {
        items.add(item);
    }

    public T get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public boolean contains(Object item) {
        return items.contains(item);
    }

    public void clear() {
        items.clear();
    }

    /** Removes and returns the element at index; later ones shift left. */
    public T remove(int index) {
        // With Integer elements, remove(3) picks this index overload rather than remove(Object);
        // pass an Integer object to remove by value.
        return items.remove(index);
    }

    /** Removes the first element equal to item and returns it, or null. */
    public T remove(Object item) {
        // Matching uses equals, so only the first equal element goes. A null item removes the
        // first null.
        int index = items.indexOf(item);
        return index < 0 ? null : items.remove(index);
    }

    /** Inserts at index, shifting the element there and later ones right. */
    public void insert(int index, T item) {
        items.add(index, item);
    }
}
