package jp.ne.valrevex.util.andr_applet.game.scene;

import app.engine.core.Graphics;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

public class EffectManager {
    public EffectManager() {
    }
    public void add(GameEvent e) {
    }
    public boolean hasEvents() {
        return false;
    }
    public GameEvent getCurrent() {
        return null;
    }
    public void updateCurrent() {
    }
    public boolean isCurrentFinished() {
        return false;
    }
    public void removeCurrent() {
    }
    public void removeEvent(GameEvent e) {
    }
    public void draw(Graphics g) {
    }
    public void clear() {
    }
}
