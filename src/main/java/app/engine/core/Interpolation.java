/*
 * Evaluates a Catmull-Rom curve on a plain value array, one coordinate at a time.
 */
package app.engine.core;

/**
 * Spline interpolation for the world-map roads.
 */
public final class Interpolation {
    /**
     * Catmull-Rom value between v[i] and v[i + 1] at t in [0, 1]; the neighbours v[i - 1] and
     * v[i + 2] are clamped to the ends of the array.
     */
    public static double interpolate(double[] v, int i, double t) {
        // i must lie between 0 and v.length - 1; clamping only covers the neighbours.
        double p0 = v[Math.max(i - 1, 0)];
        double p1 = v[i];
        double p2 = v[Math.min(i + 1, v.length - 1)];
        double p3 = v[Math.min(i + 2, v.length - 1)];
        double t2 = t * t;
        double t3 = t2 * t;
        // At t 0 this gives p1 and at t 1 it gives p2, so neighbouring segments meet exactly at
        // the samples.
        return 0.5 * (2 * p1 + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t2
                + (3 * p1 - p0 - 3 * p2 + p3) * t3);
    }
}
