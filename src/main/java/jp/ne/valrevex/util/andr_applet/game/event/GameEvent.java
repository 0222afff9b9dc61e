/*
 * Base lifecycle shared by every on-screen event: the owner calls step() once per frame, draw() to
 * paint, and the touch and size entries on input. Each public entry calls a protected hook and
 * then passes on to the owned components. step() first applies any phase or sub-phase change asked
 * for with requestPhase/requestSubPhase, then counts the frame, runs update() and updates every
 * component. draw() paints the event before its visible components, so components appear on top.
 * Components are attached by addComponent and detached by removeChild or dispose, and the active
 * flag set by the owner is passed down to each of them.
 */
package jp.ne.valrevex.util.andr_applet.game.event;

import java.util.ArrayList;

import app.engine.core.Component;
import app.engine.core.Graphics;
import app.engine.core.ServiceLocator;
import jp.ne.valrevex.util.andr_applet.game.GameApplet;

// The base of every scene, window, screen and sprite. The public entries are called by the engine
// (or by an owning event) and call the protected hooks that subclasses override.
public abstract class GameEvent {
    /**
     * Kept in order of adding: later components are drawn over earlier ones and are offered a
     * press first.
     */
    private final ArrayList<Component> components = new ArrayList<>();
    /**
     * Starts true; setActive(false) from the owning stack clears it, and isReady() reads it.
     */
    private boolean active = true;
    private String id;
    // Deferred phase changes, applied at the start of the next step().
    private boolean phaseRequested;
    /**
     * A second request before the next step() overwrites the first, so only the last phase asked
     * for is applied.
     */
    private int requestedPhase;
    private boolean subPhaseRequested;
    private int requestedSubPhase;

    /**
     * When ServiceLocator has no applet, game stays null and width and height stay 0 until
     * onSizeChanged sets them.
     */
    public GameEvent() {
        game = ServiceLocator.getApplet();
        if (game != null) {
            width = game.getDrawWidth();
            height = game.getDrawHeight();
        }
    }
    protected GameApplet game;
    protected int width;
    protected int height;
    protected int phase;
    protected int subPhase;
    /**
     * Frames since the last phase or sub-phase change: setPhase zeroes it and step() adds one
     * before update(), so the first update() after requestPhase(2) sees phase 2 with count 1.
     */
    protected int count;
    /**
     * Set by dispose(); the owning stack drops an event beneath the top once this is true.
     */
    protected boolean finished;
    protected void initialize() {
        init();
    }
    protected void init() {
    }
    public void step() {
        // The phase goes first because setPhase() zeroes subPhase; a sub-phase requested in the
        // same frame is then applied over that zero instead of being lost.
        if (phaseRequested) {
            phaseRequested = false;
            setPhase(requestedPhase);
        }
        if (subPhaseRequested) {
            subPhaseRequested = false;
            setSubPhase(requestedSubPhase);
        }
        count++;
        update();
        // A copy: update() of a component may add or remove components.
        Component[] list = components.toArray(new Component[0]);
        for (int i = 0; i < list.length; i++) {
            list[i].update();
        }
    }
    protected void update() {
    }
    public void draw(Graphics g) {
        paint(g);
        Component[] list = components.toArray(new Component[0]);
        for (int i = 0; i < list.length; i++) {
            // Hidden components are skipped here but were still updated in step().
            if (list[i].isVisible()) {
                list[i].draw(g);
            }
        }
    }
    protected void paint(Graphics g) {
    }
    public void relayout() {
        layout();
    }
    protected void layout() {
    }
    /**
     * Applies at once, even in the middle of update(); the hook runs after phase, subPhase and
     * count are reset, so it sees the new state.
     */
    public void setPhase(int phase) {
        this.phase = phase;
        subPhase = 0;
        count = 0;
        onPhaseChanged(phase);
    }
    protected void onPhaseChanged(int phase) {
    }
    public void setSubPhase(int sub) {
        subPhase = sub;
        count = 0;
        onSubPhaseChanged(sub);
    }
    protected void onSubPhaseChanged(int sub) {
    }
    protected void requestPhase(int phase) {
        phaseRequested = true;
        requestedPhase = phase;
    }
    protected void requestSubPhase(int sub) {
        subPhaseRequested = true;
        requestedSubPhase = sub;
    }
    // Base: gives the press to the topmost component that takes it (pressed look); not consumed.
    public boolean onTouch(double x, double y, int id) {
        Component[] list = components.toArray(new Component[0]);
        // From the last added down, that is the one drawn on top first; the first component that
        // takes the press ends the search.
        for (int i = list.length - 1; i >= 0; i--) {
            if (list[i].pointerDown(x, y)) {
                break;
            }
        }
        return false;
    }
    /**
     * The base ignores moves; subclasses that track drags override it.
     */
    public boolean onTouchMove(double x, double y) {
        return false;
    }
    // Base: every component sees the release (so all drop their pressed look); true if one took it.
    public boolean onTouchUp(double x, double y, int id) {
        boolean taken = false;
        Component[] list = components.toArray(new Component[0]);
        for (int i = 0; i < list.length; i++) {
            if (list[i].pointerUp(x, y)) {
                taken = true;
            }
        }
        return taken;
    }
    // w and h are the applet's new logical drawing size.
    public void onSizeChanged(int w, int h) {
        width = w;
        height = h;
        relayout();
    }
    public void dispose() {
        finished = true;
        // The list is emptied before detaching, so a component whose detach calls removeChild
        // finds nothing left and is not detached twice.
        Component[] list = components.toArray(new Component[0]);
        components.clear();
        for (int i = 0; i < list.length; i++) {
            list[i].detach();
        }
    }
    public boolean isFinished() {
        return finished;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void addComponent(Component c) {
        components.add(c);
        c.attach(this);
    }
    public void removeChild(Component c) {
        // Only a component actually held is detached, so removing one twice, or one never added,
        // does nothing.
        if (components.remove(c)) {
            c.detach();
        }
    }
    public void setActive(boolean active) {
        this.active = active;
        for (int i = 0; i < components.size(); i++) {
            components.get(i).setOwnerActive(active);
        }
    }
    public boolean isReady() {
        // False once disposed, even if the owner still marks the event active.
        return active && !finished;
    }
    protected void cancelAll() {
        // Requests not yet applied are dropped, so the next step() keeps the current phase.
        phaseRequested = false;
        subPhaseRequested = false;
        // A release outside every component (NaN is inside nothing) clears each pressed look.
        for (int i = 0; i < components.size(); i++) {
            components.get(i).pointerUp(Double.NaN, Double.NaN);
        }
    }
}
