/*
 * The base button, which the check, tab and next buttons build on. A press is two calls:
 * pointerDown sets pressed on a hit, and pointerUp clears it and reports a click only when the
 * release lands inside. handleTouch is a one-shot hit test that subclasses override to change
 * state. The size is kept through resize, which measures text with the shared graphics from
 * ServiceLocator and calls the overridable getPreferredWidth, so any content setter keeps width
 * and height in step.
 */
package app.engine;

import app.engine.core.Color;
import app.engine.core.Component;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.ServiceLocator;

/**
 * A text or image button. paint() fills the body (darker while pressed), draws the frame when
 * framed, then drawContent() and, while highlighted, drawHighlight(). The size follows the content
 * plus padding, at least the minimum size; setText, setFont and the padding setters recompute it.
 */
public class Button extends Component {
    // Default look of a text button: light body, black text, no frame.
    private static final Color BODY = new Color(230, 230, 230);

    public Button(String text) {
        // A text button at the origin with no frame and the default 14-size font.
        this(text, 0, 0, false, null);
    }
    public Button(String text, Font font) {
        this(text, 0, 0, false, font);
    }
    public Button(Image image) {
        this.image = image;
        this.text = "";
        // The font is set only so that getFont and the size setters have a font to start from.
        font = new Font(14);
        // An image button has no body and no padding: only the image is drawn.
        padH = 0;
        padV = 0;
        resize();
    }
    public Button(String text, int x, int y) {
        this(text, x, y, false, null);
    }
    public Button(String text, int x, int y, Font font) {
        this(text, x, y, false, font);
    }
    public Button(String text, int x, int y, boolean framed, Font font) {
        this.text = text;
        // A null font falls back to size 14.
        this.font = font != null ? font : new Font(14);
        this.framed = framed;
        this.x = x;
        this.y = y;
        background = BODY;
        resize();
    }
    /**
     * Set by pointerDown and cleared by pointerUp. While set, the body is drawn darker and an
     * image is drawn faded.
     */
    protected boolean pressed;
    protected boolean active = true;
    protected Color activeColor = Color.BLACK;
    protected String text;
    protected Font font;
    /**
     * Updated only by resize, and only for text buttons.
     */
    protected int textWidth;
    protected Image image;
    /**
     * These offsets are subtracted from the position when drawing.
     */
    protected int scrollX;
    protected int scrollY;
    /**
     * Just a flag for the highlight outline. setHighlighted writes it and isSelected reads it.
     */
    protected boolean blink;

    private boolean framed;
    private Color frameColor = Color.GRAY;
    private Color highlightColor = Color.HIGHLIGHT;
    private int padH = 16;
    private int padV = 8;
    private int minWidth;
    private int minHeight;
    private int contentHeight;
    private boolean clickable = true;
    private int style;
    private boolean shortcutShown;

    // Recomputes textWidth and the size from the content, the padding and the minimum size.
    private void resize() {
        if (image != null) {
            contentHeight = image.getHeight();
        } else {
            Graphics g = ServiceLocator.getGraphics();
            g.setFont(font);
            textWidth = g.stringWidth(text);
            contentHeight = g.getFontHeight();
        }
        // getPreferredWidth is overridable, so subclass content such as the check box counts here,
        // even when this runs from the superclass constructor.
        width = Math.max(getPreferredWidth(), minWidth);
        height = Math.max(contentHeight + padV * 2, minHeight);
    }

    @Override
    public void draw(Graphics g) {
        if (visible) {
            paint(g);
        }
    }
    protected void paint(Graphics g) {
        int bx = x - scrollX;
        int by = y - scrollY;
        if (background != null) {
            g.setColor(pressed ? background.darker() : background);
            // A positive style is the corner arc of the rounded body.
            if (style > 0) {
                g.fillRoundRect(bx, by, width, height, style, style);
            } else {
                g.fillRect(bx, by, width, height);
            }
        }
        // A button hidden by a transparent text colour (EndingScreen's skip) hides its frame too.
        if (framed && activeColor.getAlpha() > 0) {
            g.setColor(frameColor);
            if (style > 0) {
                g.drawRoundRect(bx, by, width, height, style, style);
            } else {
                g.drawRect(bx, by, width, height);
            }
        }
        g.setFont(font);
        // For check and tab buttons active is their state, so unchecked or unselected ones are
        // drawn in the inactive colour.
        g.setColor(active ? activeColor : Color.INACTIVE);
        drawContent(g);
        if (blink) {
            drawHighlight(g);
        }
    }
    // Draws the text centred in the current font and colour (paint sets them), or the image.
    protected void drawContent(Graphics g) {
        int bx = x - scrollX;
        int by = y - scrollY;
        if (image != null) {
            // Pressed or inactive image buttons are drawn faded.
            boolean faded = pressed || !active;
            if (faded) {
                // The alpha is set on the image object itself, so it is put back to 255
                // afterwards; otherwise the image would stay faded in every later draw.
                image.setAlpha(140);
            }
            // Example: a 32-wide image in an 80-wide button is drawn 24 pixels in from the left
            // edge.
            g.drawImage(image, bx + (width - image.getWidth()) / 2, by + (height - image.getHeight()) / 2);
            if (faded) {
                image.setAlpha(255);
            }
            return;
        }
        // The baseline sits about a third of the font size below the middle (cap height ~0.7).
        g.drawTextCenter(text, bx + width / 2, by + height / 2 + font.getSize() * 7 / 20);
    }
    protected void drawHighlight(Graphics g) {
        g.setColor(highlightColor);
        g.save();
        g.setLineWidth(3);
        // The outline lies 2 pixels outside the body on every side.
        g.drawRoundRect(x - scrollX - 2, y - scrollY - 2, width + 4, height + 4, 6, 6);
        g.restore();
    }
    public boolean handleTouch(double x, double y) {
        // Only tests for a hit and changes nothing; CheckButton and TabButton override this to
        // change their state.
        return touchable(x, y);
    }
    @Override
    public boolean pointerDown(double x, double y) {
        if (touchable(x, y)) {
            pressed = true;
            return true;
        }
        return false;
    }
    // For CheckButton and TabButton active is the checked or selected state, not whether they can
    // be touched.
    boolean activeIsState;

    // The hit test of handleTouch.
    boolean touchable(double x, double y) {
        // Example: an unselected tab has active false but activeIsState true, so it can still be
        // touched.
        return visible && enabled && (active || activeIsState) && clickable && contains(x, y);
    }
    @Override
    public boolean pointerUp(double x, double y) {
        if (pressed) {
            pressed = false;
            // A release outside the button cancels the click, but pressed is still cleared.
            return contains(x, y);
        }
        return false;
    }
    public void setText(String text) {
        this.text = text;
        resize();
    }
    public Font getFont() {
        return font;
    }
    public void setFont(Font f) {
        font = f;
        resize();
    }
    // In points of two logical pixels: the callers ask 6 and 8 for their small buttons.
    public void setFontSize(int size) {
        // Example: size 6 makes a font of size 12.
        setFont(new Font(font.getStyle(), size * 2));
    }
    public void setBold(boolean b) {
        // Sets or clears only the bold bit and keeps the other style bits.
        int s = b ? font.getStyle() | Font.BOLD : font.getStyle() & ~Font.BOLD;
        setFont(new Font(s, font.getSize()));
    }
    public void setFramed(boolean f) {
        // A frame is drawn over the body's edge and does not change the size, so there is no
        // resize here.
        framed = f;
    }
    // A frame colour is only given to show a frame (TextWindow), so this also turns the frame on.
    public void setFrameColor(Color c) {
        frameColor = c;
        framed = true;
    }
    public void setTextColor(Color c) {
        activeColor = c;
    }
    public Color getTextColor() {
        return activeColor;
    }
    public void setPadding(int p) {
        setPadding(p, p);
    }
    public void setPadding(int h, int v) {
        padH = h;
        padV = v;
        resize();
    }
    public void setMinWidth(int w) {
        minWidth = w;
        resize();
    }
    public void setMinHeight(int h) {
        minHeight = h;
        resize();
    }
    public int getPreferredWidth() {
        // Example: a 40-wide image with padH 0 gives 40, and the same image with padH 16 gives 72.
        return (image != null ? image.getWidth() : textWidth) + padH * 2;
    }
    public void setActive(boolean a) {
        // The size does not change, and for check and tab buttons this changes their state.
        active = a;
    }
    public void setClickable(boolean c) {
        clickable = c;
    }
    // Corner arc of the body and frame; 0 draws square corners.
    public void setStyle(int style) {
        this.style = style;
    }
    // Stored only: the hint is for devices without touch input.
    public void setShortcutShown(boolean s) {
        shortcutShown = s;
    }
    public void setHighlighted(boolean h) {
        blink = h;
    }
    public void setHighlightColor(Color c) {
        highlightColor = c;
    }
    public boolean isSelected() {
        return blink;
    }
}
