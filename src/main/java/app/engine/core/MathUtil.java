package app.engine.core;


public final class MathUtil {
    public static int round(double v) {
        return 0;
    }
}
