/*
 * Thin wrappers over java.lang.Math for integer points; distance from (0,0) to (3,4) is 5.
 */
package app.engine.core;

/**
 * Static trigonometry.
 */
public final class Geometry {
    public static double distance(int x0, int y0, int x1, int y1) {
        return Math.hypot(x1 - x0, y1 - y0);
    }

    /** atan2(dy, dx) in radians. */
    public static double angle(int dy, int dx) {
        return Math.atan2(dy, dx);
    }

    public static double cos(double a) {
        return Math.cos(a);
    }

    public static double sin(double a) {
        return Math.sin(a);
    }
}
