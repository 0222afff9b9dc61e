package jp.ne.valrevex.util.andr_applet.game.event;

import app.engine.core.Component;
import app.engine.core.Graphics;
import jp.ne.valrevex.util.andr_applet.game.GameApplet;

public abstract class GameEvent {
    public GameEvent() {
    }
    protected GameApplet game;
    protected int width;
    protected int height;
    protected int phase;
    protected int subPhase;
    protected int count;
    protected boolean finished;
    protected void initialize() {
    }
    protected void init() {
    }
    public void step() {
    }
    protected void update() {
    }
    public void draw(Graphics g) {
    }
    protected void paint(Graphics g) {
    }
    public void relayout() {
    }
    protected void layout() {
    }
    public void setPhase(int phase) {
    }
    protected void onPhaseChanged(int phase) {
    }
    public void setSubPhase(int sub) {
    }
    protected void onSubPhaseChanged(int sub) {
    }
    protected void requestPhase(int phase) {
    }
    protected void requestSubPhase(int sub) {
    }
    public boolean onTouch(double x, double y, int id) {
        return false;
    }
    public boolean onTouchMove(double x, double y) {
        return false;
    }
    public boolean onTouchUp(double x, double y, int id) {
        return false;
    }
    public void onSizeChanged(int w, int h) {
    }
    public void dispose() {
    }
    public boolean isFinished() {
        return false;
    }
    public String getId() {
        return null;
    }
    public void setId(String id) {
    }
    public void addComponent(Component c) {
    }
    public void removeChild(Component c) {
    }
    public void setActive(boolean active) {
    }
    public boolean isReady() {
        return false;
    }
    protected void cancelAll() {
    }
}
