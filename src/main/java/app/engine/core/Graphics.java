/*
 * Draws shapes, images and text on one Canvas through a single shared Paint. The fill and stroke
 * helpers reset the shader, colour and style before each shape, so only the font, the line width
 * and the transform persist between calls. The save, clipRect and restore calls keep a stack of
 * line widths in step with the canvas saves. Outline shapes are shifted half a pixel so that
 * one-pixel strokes land on pixel centres.
 */
package app.engine.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import java.util.ArrayDeque;

/**
 * The drawing surface over an android.graphics.Canvas (the screen or an off-screen image).
 * Coordinates and angles follow AWT: outlines cover the pixels from x to x + w, arcs turn
 * counter-clockwise from 3 o'clock, text is placed by its baseline.
 */
public class Graphics {
    private static final int DEFAULT_BORDER = 2;

    private final Canvas canvas;
    /**
     * Shared by shapes and text; the typeface and text size set by setFont stay on it across
     * calls.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept apart from paint, so an image's opacity never changes the colour of shapes drawn later;
     * bitmap filtering smooths scaled images.
     */
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * A single rectangle reused by the oval, round-rect and arc calls.
     */
    private final RectF rect = new RectF();
    // Line widths saved by save()/clipRect(), one per canvas save.
    private final ArrayDeque<Float> widths = new ArrayDeque<>();
    private Color color = Color.BLACK;
    private Shader shader;
    private float lineWidth = 1;

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
        // The text size is 12 px until setFont is called.
        paint.setTextSize(12);
    }

    public void setColor(Color c) {
        color = c;
    }

    public void setFont(Font f) {
        paint.setTypeface(f.getTypeface());
        paint.setTextSize(f.getSize());
    }

    /** A gradient used by the following drawing instead of the colour; null goes back to it. */
    public void setPaint(Shader p) {
        shader = p;
    }

    public void setLineWidth(float w) {
        lineWidth = w;
    }

    public void save() {
        canvas.save();
        // Pushed after the canvas save, so each restore pops the width that belongs to its canvas
        // save.
        widths.push(lineWidth);
    }

    public void restore() {
        // A restore with no matching save or clipRect is ignored, so it never pops a canvas save
        // this object did not push.
        if (widths.isEmpty()) {
            return;
        }
        canvas.restore();
        lineWidth = widths.pop();
    }

    public void clipRect(int x, int y, int w, int h) {
        save();
        // Narrows the current clip, and it stays in force until the matching restore.
        canvas.clipRect(x, y, x + w, y + h);
    }

    public void translate(double dx, double dy) {
        canvas.translate((float) dx, (float) dy);
    }

    public void rotate(double radians, int cx, int cy) {
        canvas.rotate((float) Math.toDegrees(radians), cx, cy);
    }

    public void scale(double s) {
        scale(s, s);
    }

    public void scale(double sx, double sy) {
        canvas.scale((float) sx, (float) sy);
    }

    public void fillRect(int x, int y, int w, int h) {
        // A fill covers x to x + w with the right edge excluded; compare drawRect.
        canvas.drawRect(x, y, x + w, y + h, fill());
    }

    public void drawRect(int x, int y, int w, int h) {
        // The half-pixel shift centres a 1 px stroke on pixel centres, so drawRect(0, 0, 10, 10)
        // outlines columns 0 and 10, eleven pixels wide as in AWT.
        canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, stroke());
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, stroke());
    }

    public void fillOval(int x, int y, int w, int h) {
        rect.set(x, y, x + w, y + h);
        canvas.drawOval(rect, fill());
    }

    /** pts[0] holds the x values, pts[1] the y values. */
    public void fillPolygon(int[][] pts) {
        canvas.drawPath(polygon(pts, 0), fill());
    }

    public void drawPolygon(int[][] pts) {
        canvas.drawPath(polygon(pts, 0.5f), stroke());
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        rect.set(x, y, x + w, y + h);
        // AWT takes corner diameters and Android takes radii, so an arcW of 20 gives a 10 px
        // corner radius.
        canvas.drawRoundRect(rect, arcW / 2f, arcH / 2f, fill());
    }

    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        rect.set(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
        canvas.drawRoundRect(rect, arcW / 2f, arcH / 2f, stroke());
    }

    /** Pie slice; AWT degrees (counter-clockwise), Android turns clockwise, hence the signs. */
    public void fillArc(int x, int y, int w, int h, int startDeg, int sweepDeg) {
        rect.set(x, y, x + w, y + h);
        // AWT start 90 and sweep 180, from the top round the left to the bottom, become Android
        // -90 and -180; true draws the slice to the centre.
        canvas.drawArc(rect, -startDeg, -sweepDeg, true, fill());
    }

    public void drawArc(int x, int y, int w, int h, int startDeg, int sweepDeg) {
        rect.set(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
        // false leaves the arc open, with no lines to the centre.
        canvas.drawArc(rect, -startDeg, -sweepDeg, false, stroke());
    }

    /**
     * A frame of the given thickness inside the box: style 1 a plain grey frame, style 2 (the
     * selected unit) a highlight frame. The current colour is left as it was.
     */
    public void drawFrame(int x, int y, int w, int h, int thickness, int style) {
        // The shader and line width are ignored here; the next fill or stroke resets the colour
        // from the color field, which stays untouched.
        paint.setShader(null);
        paint.setColor((style == 2 ? Color.HIGHLIGHT : Color.INACTIVE).toRgb());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        // A stroke is centred on its path, so it is inset by half: thickness 4 in a box from 0 to
        // 100 strokes the path from 2 to 98 and covers 0 to 100.
        float half = thickness / 2f;
        canvas.drawRect(x + half, y + half, x + w - half, y + h - half, paint);
    }

    public void drawImage(Image img, int x, int y) {
        // The image's opacity is read on every draw, so a setAlpha made later applies at once.
        imagePaint.setAlpha(img.getOpacity());
        canvas.drawBitmap(img.getBitmap(), x, y, imagePaint);
    }

    /** Drawn in the same box as drawImage(img, x, y), mirrored about its centre. */
    public void drawImage(Image img, int x, int y, boolean flipH, boolean flipV) {
        if (!flipH && !flipV) {
            drawImage(img, x, y);
            return;
        }
        canvas.save();
        // Scaling by -1 about the image centre mirrors the image in place. The canvas is saved
        // directly, outside the widths stack.
        canvas.scale(flipH ? -1 : 1, flipV ? -1 : 1, x + img.getWidth() / 2f, y + img.getHeight() / 2f);
        drawImage(img, x, y);
        canvas.restore();
    }

    public void drawImageCentered(Image img, int cx, int cy) {
        // Integer halves: a width of 5 centred on 10 starts at 8.
        drawImage(img, cx - img.getWidth() / 2, cy - img.getHeight() / 2);
    }

    public void drawImageCentered(Image img, int cx, int cy, boolean flipH, boolean flipV) {
        drawImage(img, cx - img.getWidth() / 2, cy - img.getHeight() / 2, flipH, flipV);
    }

    /** Left-aligned text; y is the baseline. Null draws nothing (a save row whose summary failed). */
    public void drawString(String s, int x, int y) {
        if (s == null) {
            return;
        }
        canvas.drawText(s, x, y, fill());
    }

    /** Text centred on x; y is the baseline. */
    public void drawTextCenter(String s, int x, int y) {
        drawString(s, x - stringWidth(s) / 2, y);
    }

    /** Left-aligned text in fill, outlined in border. */
    public void drawBorderedString(String s, int x, int y, Color fill, Color border) {
        outlined(s, x, y, fill, border, DEFAULT_BORDER);
    }

    /** Text centred on x, filled and outlined borderWidth px wide. */
    public void drawTextStyled(String s, int x, int y, Color fill, Color border, int borderWidth) {
        outlined(s, x - stringWidth(s) / 2, y, fill, border, borderWidth);
    }

    public void drawTextStyled(String s, int x, int y, Color fill, Color border) {
        drawTextStyled(s, x, y, fill, border, DEFAULT_BORDER);
    }

    /** Centred text in the current colour with a black outline. */
    public void drawTextStyled(String s, int x, int y) {
        // The current colour becomes the fill, with a black outline.
        drawTextStyled(s, x, y, color, Color.BLACK, DEFAULT_BORDER);
    }

    public int stringWidth(String s) {
        // measureText gives a fractional width, rounded here to the nearest pixel for the int
        // layout.
        return Math.round(paint.measureText(s));
    }

    public int getFontHeight() {
        Paint.FontMetrics m = paint.getFontMetrics();
        // The ascent is negative, so descent minus ascent is the full line height: an ascent of
        // -11.1 and a descent of 2.9 give 14.
        return (int) Math.ceil(m.descent - m.ascent);
    }

    // The outline is a stroke twice the border width, centred on the glyph edges, under the fill.
    private void outlined(String s, int x, int y, Color fill, Color border, int borderWidth) {
        // Text outlines ignore the shader and the color field, and leave both unchanged.
        paint.setShader(null);
        paint.setColor(border.toRgb());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Half of the stroke lies under the fill drawn next, so a border of 2 becomes a 4 px
        // stroke with 2 px showing around the glyphs.
        paint.setStrokeWidth(borderWidth * 2);
        canvas.drawText(s, x, y, paint);
        // Setting MITER back gives later rectangles and lines sharp corners again.
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setColor(fill.toRgb());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(s, x, y, paint);
    }

    private Paint fill() {
        applyColor();
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private Paint stroke() {
        applyColor();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        return paint;
    }

    // With a shader the paint must be opaque, because Android multiplies the shader by its alpha.
    private void applyColor() {
        paint.setShader(shader);
        // Opaque black lets the shader show at full strength.
        paint.setColor(shader != null ? 0xff000000 : color.toRgb());
    }

    private static Path polygon(int[][] pts, float offset) {
        Path path = new Path();
        // pts[0] sets the point count and pts[1] must be at least as long; an empty array makes an
        // empty path that draws nothing.
        for (int i = 0; i < pts[0].length; i++) {
            if (i == 0) {
                path.moveTo(pts[0][i] + offset, pts[1][i] + offset);
            } else {
                path.lineTo(pts[0][i] + offset, pts[1][i] + offset);
            }
        }
        // Closing the path joins the last point to the first, so drawPolygon outlines a closed
        // shape.
        path.close();
        return path;
    }
}
