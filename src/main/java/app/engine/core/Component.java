package app.engine.core;


public class Component {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean visible;
    protected boolean enabled;
    public void draw(Graphics g) {
    }
    public void update() {
    }
    public boolean contains(double x, double y) {
        return false;
    }
    public int getX() {
        return 0;
    }
    public int getY() {
        return 0;
    }
    public int getWidth() {
        return 0;
    }
    public int getHeight() {
        return 0;
    }
    public int getCenterX() {
        return 0;
    }
    public int getCenterY() {
        return 0;
    }
    public void setPosition(int x, int y) {
    }
    public void setCenter(int cx, int cy) {
    }
    public void setX(int x) {
    }
    public void setY(int y) {
    }
    public void setSize(int w, int h) {
    }
    public void setWidth(int w) {
    }
    public void setHeight(int h) {
    }
    public void setVisible(boolean v) {
    }
    public boolean isVisible() {
        return false;
    }
    public void setEnabled(boolean e) {
    }
    public void setBackground(Color c) {
    }
    public void setTag(String tag) {
    }
    public String getTag() {
        return null;
    }
}
