/*
 * The colour animation uses three RGBA arrays. update moves each channel of current towards target
 * by the size of its step and stops there. setStyle also keeps copies of its start and target so
 * that visibility can scale the outline alpha. Vertical drift adds speed to y for duration frames,
 * counted from the last setSpeed. draw splits the text on newlines and measures the widest line,
 * then paints the optional box and then each line in the current colour, with the outline if one
 * is set.
 */
package app.engine.core;

/**
 * A self-animating drawn text: its owner calls update() each frame and draw(g).
 * The RGBA colour moves each frame by a step towards a target colour; the text may drift
 * vertically, sit in a padded translucent box and have an outline.
 */
public class TextSprite {
    private final Font font;
    private final String text;
    /**
     * Fixed by the constructor: only the six-argument form draws a box, and boxW and boxH are the
     * box's minimum size.
     */
    private final boolean boxed;
    private boolean centered;
    private int x;
    private double y;
    private final int boxW;
    private final int boxH;

    // current, target and per-frame step, RGBA
    private final int[] current = { 255, 255, 255, 255 };
    private final int[] target = { 255, 255, 255, 255 };
    private final int[] step = { 0, 0, 0, 0 };
    // the colours of setStyle, so that the outline fades with the text
    private int[] styleStart;
    private int[] styleEnd;

    private Color boxColor = Color.WHITE;
    private int opacity = 255;
    private int padTop, padRight, padBottom, padLeft;
    private int lineHeight;
    private boolean outline;
    private Color outlineColor = Color.BLACK;

    private double speed;
    // the drift lasts duration frames from the last setSpeed
    private int duration = Integer.MAX_VALUE;
    /**
     * Frames drifted since the last setSpeed; setSpeed resets it and update compares it with
     * duration.
     */
    private int driftFrames;
    /**
     * Counts every update call since construction and is never reset.
     */
    private int elapsed;

    public TextSprite(Font font, String text, boolean centered, int x, int y) {
        this.font = font;
        this.text = text;
        this.centered = centered;
        this.x = x;
        this.y = y;
        boxed = false;
        boxW = 0;
        boxH = 0;
    }

    /** Boxed form; w and h are the least box size (0 fits the text). */
    public TextSprite(Font font, String text, int x, int y, int w, int h) {
        this.font = font;
        this.text = text;
        this.x = x;
        this.y = y;
        boxed = true;
        boxW = w;
        boxH = h;
    }

    /** Opaque start colour, target colour and per-frame step. */
    public void setStyle(int r0, int g0, int b0, int r1, int g1, int b1, int dr, int dg, int db) {
        // Alpha runs from 255 to 255 with step 0, so only the RGB channels fade.
        setStyle(r0, g0, b0, 255, r1, g1, b1, 255, dr, dg, db, 0);
    }

    public void setStyle(int r0, int g0, int b0, int a0, int r1, int g1, int b1, int a1, int dr, int dg, int db, int da) {
        set(current, r0, g0, b0, a0);
        set(target, r1, g1, b1, a1);
        set(step, dr, dg, db, da);
        // Copies are kept because current and target change every frame and on later fades, while
        // visibility needs the values setStyle was given.
        styleStart = current.clone();
        styleEnd = target.clone();
    }

    /** Text colour and box colour of the boxed form (no fade). */
    public void setColors(int r0, int g0, int b0, int a0, int r1, int g1, int b1, int a1) {
        set(current, r0, g0, b0, a0);
        set(target, r0, g0, b0, a0);
        // With current and target equal, update leaves this text colour fixed; draw later scales
        // the box alpha by setOpacity.
        boxColor = new Color(r1, g1, b1, a1);
    }

    /** Starts a fade towards (r, g, b), alpha kept, with the current step. */
    public void setFadeColor(int r, int g, int b) {
        setFadeColor(r, g, b, target[3]);
    }

    public void setFadeColor(int r, int g, int b, int a) {
        set(target, r, g, b, a);
    }

    /** Step per frame of the next fade (alpha step kept). */
    public void setBrightColor(int dr, int dg, int db) {
        set(step, dr, dg, db, step[3]);
    }

    public void setOutline(boolean on) {
        outline = on;
    }

    public void setOutlineColor(Color c) {
        outlineColor = c;
    }

    public void setCentered(boolean c) {
        centered = c;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padTop = top;
        padRight = right;
        padBottom = bottom;
        padLeft = left;
    }

    /** Box opacity 0-255, applied over the box colour's own alpha. */
    public void setOpacity(int a) {
        opacity = a;
    }

    /** Extra space between lines of a multi-line text in the box. */
    public void setLineHeight(int h) {
        lineHeight = h;
    }

    /** Vertical drift in px per frame, for the next duration frames. */
    public void setSpeed(double pxPerFrame) {
        speed = pxPerFrame;
        // Restarting the count gives a new speed a full duration of drift, even after an earlier
        // drift has ended.
        driftFrames = 0;
    }

    /** How many frames a drift started by setSpeed lasts. */
    public void setDuration(int frames) {
        duration = frames;
    }

    public int getElapsed() {
        return elapsed;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void update() {
        elapsed++;
        for (int i = 0; i < 4; i++) {
            // Only the size of a step is used: the direction comes from comparing current with
            // target, and min/max keep a channel from passing its target. Example: current 250,
            // target 0 and step 40 give 210, 170, and so on down to 10, and reach 0 on the seventh
            // frame.
            int d = Math.abs(step[i]);
            if (current[i] < target[i]) {
                current[i] = Math.min(current[i] + d, target[i]);
            } else if (current[i] > target[i]) {
                current[i] = Math.max(current[i] - d, target[i]);
            }
        }
        // Example: setSpeed(-1.5) with setDuration(20) lifts the text 30 px over 20 frames and
        // then holds it there; with the default duration the drift never ends.
        if (driftFrames < duration) {
            y += speed;
            driftFrames++;
        }
    }

    public void draw(Graphics g) {
        g.setFont(font);
        String[] lines = text.split("\n");
        // Line spacing is the font height plus the extra lineHeight. The widest line sets the
        // width used for the box and for the centred left edge.
        int lineStep = g.getFontHeight() + lineHeight;
        int textW = 0;
        for (String line : lines) {
            textW = Math.max(textW, g.stringWidth(line));
        }
        int baseY = (int) Math.round(y);
        // The box's left edge is centred on the widest line, while lines drawn without an outline
        // are each centred by their own width.
        int left = centered ? x - textW / 2 : x;
        if (boxed) {
            // y is the first baseline, so the box top sits one font size plus the top padding
            // above it.
            int top = baseY - font.getSize() - padTop;
            int w = Math.max(boxW, textW + padLeft + padRight);
            // Example: font size 20, font height 24, lineHeight 4, two lines and padding 5 top and
            // bottom give a height of 20 + 28 + 10 = 58, unless boxH is larger.
            int h = Math.max(boxH, font.getSize() + lineStep * (lines.length - 1) + padTop + padBottom);
            // Example: box alpha 200 with opacity 128 gives 200 * 128 / 255 = 100.
            int a = boxColor.getAlpha() * opacity / 255;
            g.setColor(new Color(boxColor.getRed(), boxColor.getGreen(), boxColor.getBlue(), a));
            g.fillRect(left - padLeft, top, w, h);
        }
        Color fill = new Color(current[0], current[1], current[2], current[3]);
        Color border = null;
        if (outline) {
            // Integer steps from left to right: outline alpha 255, text alpha 128 and visibility
            // 128 give 128 first and then 64.
            int a = outlineColor.getAlpha() * current[3] / 255 * visibility() / 255;
            border = new Color(outlineColor.getRed(), outlineColor.getGreen(), outlineColor.getBlue(), a);
        }
        g.setColor(fill);
        for (int i = 0; i < lines.length; i++) {
            int ly = baseY + i * lineStep;
            // Without an outline each line is centred by its own width; with one, x is passed as
            // it is, and the centred and left-aligned cases go to different Graphics calls.
            if (border == null) {
                g.drawString(lines[i], centered ? x - g.stringWidth(lines[i]) / 2 : x, ly);
            } else if (centered) {
                g.drawTextStyled(lines[i], x, ly, fill, border);
            } else {
                g.drawBorderedString(lines[i], x, ly, fill, border);
            }
        }
    }

    /**
     * 0-255: how far the colour has come from the start of setStyle towards its target, so an
     * outline fades in and out with the text; 255 when no setStyle fade was given.
     */
    private int visibility() {
        if (styleStart == null) {
            return 255;
        }
        // Picks the channel with the largest setStyle span and measures progress along that
        // channel alone. If every span is zero, k stays -1 and the result is full visibility.
        int best = 0;
        int k = -1;
        for (int i = 0; i < 4; i++) {
            int span = Math.abs(styleEnd[i] - styleStart[i]);
            if (span > best) {
                best = span;
                k = i;
            }
        }
        if (k < 0) {
            return 255;
        }
        // Example: alpha fading from 0 to 255 with RGB fixed picks alpha, and a current alpha of
        // 128 gives 128 * 255 / 255 = 128. The abs and the cap keep the result within 0 to 255
        // when a later fade moves the colour somewhere else.
        int v = Math.abs(current[k] - styleStart[k]) * 255 / best;
        return Math.min(255, v);
    }

    private static void set(int[] c, int r, int g, int b, int a) {
        c[0] = r;
        c[1] = g;
        c[2] = b;
        c[3] = a;
    }
}
