/*
 * A Button subclass that draws only a downward triangle, counting frames in update to make it
 * blink. Its width is the triangle width, and its height is the font height.
 */
package app.engine;

import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;

/**
 * The blinking "next" mark at the bottom right of a text panel: a small downward triangle centred
 * in the button, shown 20 frames out of 30. No body; no padding unless the caller sets one.
 */
public class NextButton extends Button {
    private static final int MARK_W = 18;
    private static final int MARK_H = 12;
    private int frame;

    public NextButton() {
        // The font size is used only to set the content height.
        super("", 0, 0, false, new Font(MARK_H));
        background = null;
        // Zero padding makes the size exactly MARK_W by the font height.
        setPadding(0, 0);
    }

    @Override
    public int getPreferredWidth() {
        return super.getPreferredWidth() + MARK_W;
    }
    @Override
    public void update() {
        frame++;
    }
    @Override
    protected void paint(Graphics g) {
        // Example: frames 20 to 29 of every 30 are hidden.
        if (frame % 30 >= 20) {
            return;
        }
        int cx = x - scrollX + width / 2;
        int cy = y - scrollY + height / 2;
        // The first row holds the x values and the second the y values, with the tip at the bottom
        // centre.
        int[][] pts = {
                { cx - MARK_W / 2, cx + MARK_W / 2, cx },
                { cy - MARK_H / 2, cy - MARK_H / 2, cy + MARK_H / 2 } };
        g.setColor(Color.PRIMARY);
        g.fillPolygon(pts);
        g.setColor(Color.OUTLINE);
        g.drawPolygon(pts);
    }
}
