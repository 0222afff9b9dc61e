package app.engine;


public final class Clock {
    public static long now() {
        return 0;
    }
}
