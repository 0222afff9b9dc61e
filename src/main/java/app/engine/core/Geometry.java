package app.engine.core;


public final class Geometry {
    public static double distance(int x0, int y0, int x1, int y1) {
        return 0;
    }
    public static double angle(int dy, int dx) {
        return 0;
    }
    public static double cos(double a) {
        return 0;
    }
    public static double sin(double a) {
        return 0;
    }
}
