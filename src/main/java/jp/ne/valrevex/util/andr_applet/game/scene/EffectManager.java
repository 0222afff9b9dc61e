/*
 * Keeps a stack of events: add() deactivates the old top and activates the new one.
 * updateCurrent() steps the top with the stepping flag raised, so events added during that step
 * are buffered in pending and placed afterwards. If the top has finished, they are inserted
 * beneath it, inactive, so that removing it makes the last one current. Otherwise they are pushed
 * in order through add(). removeCurrent() and removeEvent() then call surface() to skip finished
 * events and activate whatever ends up on top.
 */
package jp.ne.valrevex.util.andr_applet.game.scene;

import java.util.ArrayList;

import app.engine.core.Graphics;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

// A stack of events: only the top (the last element) is stepped, drawn and touched.
public class EffectManager {
    private final ArrayList<GameEvent> events = new ArrayList<>();
    // Events added while the top is being stepped; placed after the step (see updateCurrent).
    private final ArrayList<GameEvent> pending = new ArrayList<>();
    /**
     * Cleared in a finally block, so an exception thrown by step() does not leave add() buffering
     * forever.
     */
    private boolean stepping;

    public EffectManager() {
    }
    public void add(GameEvent e) {
        if (stepping) {
            pending.add(e);
            return;
        }
        GameEvent top = getCurrent();
        if (top != null) {
            top.setActive(false);
        }
        events.add(e);
        e.setActive(true);
    }
    public boolean hasEvents() {
        return !events.isEmpty();
    }
    public GameEvent getCurrent() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }
    public void updateCurrent() {
        GameEvent top = getCurrent();
        if (top == null) {
            return;
        }
        stepping = true;
        try {
            top.step();
        } finally {
            stepping = false;
        }
        if (pending.isEmpty()) {
            return;
        }
        int index = events.indexOf(top);
        // The top may have removed itself during its own step, giving index -1; its additions are
        // then pushed normally.
        if (index >= 0 && top.isFinished()) {
            // Queue behind the finished top, so that removeCurrent() makes the last one current.
            for (int i = 0; i < pending.size(); i++) {
                GameEvent e = pending.get(i);
                e.setActive(false);
                // Example: events [A, T] with T finished and pending [P1, P2] gives index 1, then
                // [A, P1, T], then [A, P1, P2, T]; removeCurrent() drops T and P2 becomes current
                // and active.
                events.add(index + i, e);
            }
            pending.clear();
        } else {
            // Each pending event is pushed in order, so the last ends on top and active while each
            // earlier one is deactivated by the next add().
            ArrayList<GameEvent> added = new ArrayList<>(pending);
            pending.clear();
            for (int i = 0; i < added.size(); i++) {
                add(added.get(i));
            }
        }
    }
    public boolean isCurrentFinished() {
        GameEvent top = getCurrent();
        return top != null && top.isFinished();
    }
    public void removeCurrent() {
        if (!events.isEmpty()) {
            events.remove(events.size() - 1);
            surface();
        }
    }
    public void removeEvent(GameEvent e) {
        // Only removing the top surfaces a new one; removing an event beneath leaves the top's
        // active state untouched.
        boolean wasTop = e == getCurrent();
        events.remove(e);
        if (wasTop) {
            surface();
        }
    }
    public void draw(Graphics g) {
        GameEvent top = getCurrent();
        if (top != null) {
            top.draw(g);
        }
    }
    public void clear() {
        // Drops events without deactivating or disposing them, and leaves pending as it is.
        events.clear();
    }

    // After the top is removed: drop finished events beneath (a disposed event never comes back)
    // and make the new top active.
    private void surface() {
        while (isCurrentFinished()) {
            events.remove(events.size() - 1);
        }
        GameEvent top = getCurrent();
        if (top != null) {
            top.setActive(true);
        }
    }
}
