package app.engine.core;


public class Color {
    public Color(int r, int g, int b) {
    }
    public Color(int r, int g, int b, int a) {
    }
    public Color(int argb) {
    }
    public int toRgb() {
        return 0;
    }
    public Color darker() {
        return null;
    }
    public int getRed() {
        return 0;
    }
    public int getGreen() {
        return 0;
    }
    public int getBlue() {
        return 0;
    }
    public int getAlpha() {
        return 0;
    }
    public static final Color BLACK = null;
    public static final Color WHITE = null;
    public static final Color GRAY = null;
    public static final Color RED = null;
    public static final Color GREEN = null;
    public static final Color BLUE = null;
    public static final Color YELLOW = null;
    public static final Color DEFAULT = null;
    public static final Color PRIMARY = null;
    public static final Color TEXT = null;
    public static final Color INACTIVE = null;
    public static final Color OUTLINE = null;
    public static final Color ERROR = null;
    public static final Color HIGHLIGHT = null;
    public static final Color ARROW = null;
    public static final Color BACKDROP = null;
    public static final Color FRAME = null;
}
