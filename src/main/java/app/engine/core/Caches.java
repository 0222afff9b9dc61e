package app.engine.core;


public final class Caches {
    public static void trim(Pool p) {
    }
}
