package app.engine.core;


public final class Pools {
    public static void register(Pool p) {
    }
}
