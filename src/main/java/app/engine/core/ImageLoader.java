package app.engine.core;

import app.engine.ColorFilter;

public class ImageLoader {
    public static ImageLoader getInstance() {
        return null;
    }
    public Image[][] loadTiles(String file, int x0, int y0, int tileW, int tileH) {
        return null;
    }
    public Image[][] loadImageGrid(String file, int x0, int y0, int w, int h, int cols, int rows, ColorFilter filter) {
        return null;
    }
}
