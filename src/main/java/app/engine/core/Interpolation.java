package app.engine.core;


public final class Interpolation {
    public static double interpolate(double[] v, int i, double t) {
        return 0;
    }
}
