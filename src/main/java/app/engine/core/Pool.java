/*
 * Holds only the capacity it was created with.
 */
package app.engine.core;


// The game only creates and registers pools; nothing is ever taken from or put into one.
public class Pool {
    private final int capacity;

    public Pool(int capacity) {
        this.capacity = capacity;
    }
}
