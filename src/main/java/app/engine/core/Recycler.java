package app.engine.core;


public final class Recycler {
    public static void register(Pool p) {
    }
}
