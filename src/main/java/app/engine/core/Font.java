/*
 * Describes a font as a family name, style bits and size, and builds the Android Typeface only
 * when first asked. Graphics.setFont reads the Typeface and size from it. release drops the cached
 * Typeface, and the next getTypeface makes a new one.
 */
package app.engine.core;

import android.graphics.Typeface;

/**
 * A text font: a system font family, style bits (PLAIN, BOLD, ITALIC) and a size in px.
 */
public class Font {
    private final String face;
    private final int style;
    private final int size;
    /**
     * Null until the first getTypeface and again after release.
     */
    private Typeface typeface;

    public Font(int size) {
        this(DEFAULT_FACE, PLAIN, size);
    }

    public Font(int style, int size) {
        this(DEFAULT_FACE, style, size);
    }

    public Font(String face, int size) {
        this(face, PLAIN, size);
    }

    public Font(String face, int style, int size) {
        this.face = face;
        this.style = style;
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /** The style bits; they equal Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC. */
    public int getStyle() {
        return style;
    }

    /** The Typeface, created on first use (release() drops it; it is made again when needed). */
    public Typeface getTypeface() {
        if (typeface == null) {
            // The mask drops any bits other than BOLD and ITALIC, so a style of 5 is created as
            // BOLD.
            typeface = Typeface.create(face, style & (BOLD | ITALIC));
        }
        return typeface;
    }

    public void release() {
        typeface = null;
    }

    public static final int PLAIN = 0;
    public static final int BOLD = 1;
    public static final int ITALIC = 2;
    public static final String DEFAULT_FACE = "sans-serif";
    public static final String MONOSPACE = "monospace";
    /**
     * Titles and subtitles both use the serif family.
     */
    public static final String FACE_TITLE = "serif";
    public static final String FACE_SUBTITLE = "serif";
}
