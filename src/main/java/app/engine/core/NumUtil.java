package app.engine.core;


public final class NumUtil {
    public static int abs(int v) {
        return 0;
    }
    public static double abs(double v) {
        return 0;
    }
}
