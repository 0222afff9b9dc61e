/*
 * Turns one asset sheet into a grid of separate tile Images through the shared cut helper.
 * loadTiles works out the grid size from the sheet, while loadImageGrid takes it from the caller
 * and can run every row through a ColorFilter. One shared instance serves all callers.
 */
package app.engine.core;

import android.graphics.Bitmap;
import app.engine.ColorFilter;
import app.engine.ImageUtil;

/**
 * Loads sprite sheets and cuts them into tiles, result[row][column].
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Cuts the whole sheet, from (x0, y0), into as many tileW x tileH cells as fit. */
    public Image[][] loadTiles(String file, int x0, int y0, int tileW, int tileH) {
        Bitmap sheet = new Image(file).getBitmap();
        // A sheet 100 px wide with x0 4 and tileW 32 gives 3 columns, and the 0 px left over is
        // dropped.
        int cols = (sheet.getWidth() - x0) / tileW;
        int rows = (sheet.getHeight() - y0) / tileH;
        // The max guards against an origin past the sheet's edge, which would make the counts
        // negative; a zero count gives an empty grid.
        return cut(sheet, x0, y0, tileW, tileH, Math.max(cols, 0), Math.max(rows, 0));
    }

    /** Cuts cols x rows cells of w x h from (x0, y0); a non-null filter recolours every tile. */
    public Image[][] loadImageGrid(String file, int x0, int y0, int w, int h, int cols, int rows, ColorFilter filter) {
        // The counts come from the caller, so cells past the sheet come out blank from cut instead
        // of being left out.
        Image[][] tiles = cut(new Image(file).getBitmap(), x0, y0, w, h, cols, rows);
        if (filter != null) {
            for (int r = 0; r < rows; r++) {
                // Each row is swapped for the array that ImageUtil.filterImages returns.
                tiles[r] = ImageUtil.filterImages(tiles[r], filter, null);
            }
        }
        return tiles;
    }

    private static Image[][] cut(Bitmap sheet, int x0, int y0, int w, int h, int cols, int rows) {
        Image[][] tiles = new Image[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int x = x0 + c * w;
                int y = y0 + r * h;
                Bitmap tile;
                // A cell that lies even partly outside the sheet is not cut from it.
                if (x + w <= sheet.getWidth() && y + h <= sheet.getHeight()) {
                    tile = Bitmap.createBitmap(sheet, x, y, w, h);
                } else {
                    // A cell outside a too small (or missing) sheet stays blank.
                    tile = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }
                tiles[r][c] = new Image(tile);
            }
        }
        return tiles;
    }
}
