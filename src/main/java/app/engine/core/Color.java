/*
 * Packs four 8-bit components into one int at construction, and each getter shifts and masks one
 * of them back out. The shared constants are ready-made colours for the UI.
 */
package app.engine.core;

/**
 * An immutable ARGB colour, components 0-255.
 */
public class Color {
    private final int argb;

    public Color(int r, int g, int b) {
        this(r, g, b, 255);
    }

    public Color(int r, int g, int b, int a) {
        // Each component is masked to 8 bits, so an out-of-range value wraps: 256 becomes 0 and
        // 300 becomes 44.
        argb = ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
    }

    /**
     * The int is taken as is, alpha included, so 0xff0000 without alpha bits gives alpha 0, fully
     * transparent.
     */
    public Color(int argb) {
        this.argb = argb;
    }

    /** The packed 0xAARRGGBB value (also what Android calls a colour int). */
    public int toRgb() {
        return argb;
    }

    /** A darker copy: each component times 0.7, alpha kept. */
    public Color darker() {
        // The int cast truncates: DEFAULT (200, 220, 255) becomes (140, 154, 178). Repeated calls
        // keep falling towards black.
        return new Color((int) (getRed() * 0.7), (int) (getGreen() * 0.7), (int) (getBlue() * 0.7), getAlpha());
    }

    public int getRed() {
        return (argb >> 16) & 0xff;
    }

    public int getGreen() {
        return (argb >> 8) & 0xff;
    }

    public int getBlue() {
        return argb & 0xff;
    }

    public int getAlpha() {
        // The unsigned shift keeps alphas of 128 to 255 right even though they make the packed int
        // negative.
        return (argb >>> 24) & 0xff;
    }

    public static final Color BLACK = new Color(0, 0, 0);
    public static final Color WHITE = new Color(255, 255, 255);
    public static final Color GRAY = new Color(128, 128, 128);
    public static final Color RED = new Color(255, 0, 0);
    public static final Color GREEN = new Color(0, 255, 0);
    public static final Color BLUE = new Color(0, 0, 255);
    public static final Color YELLOW = new Color(255, 255, 0);
    // Script text, slot borders and the default body tint: a light blue that reads on dark
    // windows and keeps the body bluish like the key colour of the sprite sheets.
    public static final Color DEFAULT = new Color(200, 220, 255);
    // Main UI text and arrows over translucent black.
    public static final Color PRIMARY = new Color(255, 250, 220);
    // Text over dark translucent fills.
    public static final Color TEXT = new Color(240, 240, 240);
    /**
     * Same value as GRAY; Graphics.drawFrame uses it for style 1 frames.
     */
    public static final Color INACTIVE = new Color(128, 128, 128);
    public static final Color OUTLINE = new Color(30, 30, 30);
    public static final Color ERROR = new Color(255, 80, 80);
    public static final Color HIGHLIGHT = new Color(255, 200, 0);
    public static final Color ARROW = new Color(255, 90, 40);
    /**
     * An alpha of 180 of 255 makes this black about 70 percent opaque.
     */
    public static final Color BACKDROP = new Color(0, 0, 0, 180);
    public static final Color FRAME = new Color(120, 120, 120);
}
