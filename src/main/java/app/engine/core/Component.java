/*
 * Base for screen elements: an int rectangle with visibility and an optional background fill. The
 * hooks for drawing, updating, pointer input and attachment do nothing by default, so a plain
 * Component only paints its background. setCenter, setX and setY all go through setPosition, so a
 * subclass that overrides setPosition sees every move.
 */
package app.engine.core;

import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

public class Component {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean visible = true;
    protected boolean enabled = true;
    // Fill behind the content; null draws no fill.
    protected Color background;
    /**
     * Free-form label; this class only stores it.
     */
    private String tag;

    public void draw(Graphics g) {
        // Hiding also hides the fill, and subclasses call super.draw first so that their content
        // lands on top of it.
        if (!visible || background == null) {
            return;
        }
        g.setColor(background);
        g.fillRect(x, y, width, height);
    }
    public void update() {
    }
    public boolean contains(double x, double y) {
        // The rectangle is half-open: with x 10 and width 20 it holds 10 up to but not including
        // 30, and a zero size holds nothing.
        return this.x <= x && x < this.x + width && this.y <= y && y < this.y + height;
    }

    // Pointer down passed by the owning event; true if this component took it (Button presses).
    public boolean pointerDown(double x, double y) {
        return false;
    }
    // Pointer up passed by the owning event; true if it ends a press on this component.
    public boolean pointerUp(double x, double y) {
        return false;
    }
    // Called when the component is added to an event (native components show their view).
    public void attach(GameEvent owner) {
    }
    // Called when the component is removed from its event or the event is disposed.
    public void detach() {
    }
    // The owning event became active or inactive (native components show or hide their view).
    public void setOwnerActive(boolean active) {
    }

    public int getX() {
        return x;
    }
    public int getY() {
        return y;
    }
    public int getWidth() {
        return width;
    }
    public int getHeight() {
        return height;
    }
    public int getCenterX() {
        // Integer halves: x 10 with width 5 gives 12.
        return x + width / 2;
    }
    public int getCenterY() {
        return y + height / 2;
    }
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
    public void setCenter(int cx, int cy) {
        // Uses the current size, so set the size before centring; a later resize keeps the
        // top-left corner, not the centre.
        setPosition(cx - width / 2, cy - height / 2);
    }
    public void setX(int x) {
        // Routed through setPosition, not assigned directly, so overrides such as Choice's also
        // move their native view.
        setPosition(x, y);
    }
    public void setY(int y) {
        setPosition(x, y);
    }
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }
    // setWidth/setHeight assign directly: SliderBar.setSize calls them.
    public void setWidth(int w) {
        width = w;
    }
    public void setHeight(int h) {
        height = h;
    }
    public void setVisible(boolean v) {
        visible = v;
    }
    public boolean isVisible() {
        return visible;
    }
    public void setEnabled(boolean e) {
        enabled = e;
    }
    public void setBackground(Color c) {
        background = c;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }
    public String getTag() {
        return tag;
    }
}
