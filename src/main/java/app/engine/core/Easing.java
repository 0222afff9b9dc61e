package app.engine.core;


public final class Easing {
    public static double ease(double x) {
        return 0;
    }
}
