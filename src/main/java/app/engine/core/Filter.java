/*
 * Holds a colour key with the alpha byte masked off, so only RGB is compared.
 */
package app.engine.core;

/**
 * A colour-key filter for ImageFilters.apply: pixels of the key colour become transparent.
 */
public class Filter {
    final int rgbKey;

    public Filter(int rgbKey) {
        this.rgbKey = rgbKey & 0xffffff;
    }
}
