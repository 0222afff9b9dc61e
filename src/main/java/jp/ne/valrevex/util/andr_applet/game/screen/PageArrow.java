/*
 * A button with no background that draws a triangle, in the inactive colour while pressed, and
 * shifts it a few pixels towards its direction and back as update() counts frames.
 */
package jp.ne.valrevex.util.andr_applet.game.screen;

import app.engine.Button;
import app.engine.core.Color;
import app.engine.core.Graphics;

/**
 * Left or right page arrow of the settings and help pages. TitleScreen places the pair at x 30 and
 * width - 30, so the arrow is centred on its position (x, y): drawn and hit-tested around it. It
 * nudges towards the way it points; reset() restarts that motion and drops the pressed look.
 */
public class PageArrow extends Button {
    private static final int W = 40;
    private static final int H = 60;
    private final boolean pointsRight;
    private int frame;

    public PageArrow(boolean pointsRight) {
        super("");
        this.pointsRight = pointsRight;
        background = null;
        width = W;
        height = H;
    }
    public void reset() {
        frame = 0;
        pressed = false;
    }

    @Override
    public void update() {
        frame++;
    }
    @Override
    public boolean contains(double x, double y) {
        // Integer halves: with the 40 by 60 size, a hit lies within 20 px across and 30 px up or
        // down of the centre, edges included.
        return Math.abs(x - this.x) <= width / 2 && Math.abs(y - this.y) <= height / 2;
    }
    @Override
    protected void paint(Graphics g) {
        // 0..5 px back and forth over 40 frames.
        int t = frame % 40;
        // The shift rises, then falls: t 8 gives 2 px, t 20 gives 5 and t 39 gives 0.
        int shift = (t < 20 ? t : 40 - t) / 4;
        int dir = pointsRight ? 1 : -1;
        int cx = x + dir * shift;
        // The base edge sits 10 px behind the shifted centre and the tip 12 px ahead, 40 px tall;
        // dir mirrors the shape for the left arrow.
        int[][] pts = {
                { cx - dir * 10, cx + dir * 12, cx - dir * 10 },
                { y - 20, y, y + 20 } };
        g.setColor(pressed ? Color.INACTIVE : Color.PRIMARY);
        g.fillPolygon(pts);
        g.setColor(Color.OUTLINE);
        g.drawPolygon(pts);
    }
}
