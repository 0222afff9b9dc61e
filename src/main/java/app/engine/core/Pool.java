package app.engine.core;


public class Pool {
    public Pool(int capacity) {
    }
}
