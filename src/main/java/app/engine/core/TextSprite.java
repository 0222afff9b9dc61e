package app.engine.core;


public class TextSprite {
    public TextSprite(Font font, String text, boolean centered, int x, int y) {
    }
    public TextSprite(Font font, String text, int x, int y, int w, int h) {
    }
    public void setStyle(int r0, int g0, int b0, int r1, int g1, int b1, int dr, int dg, int db) {
    }
    public void setStyle(int r0, int g0, int b0, int a0, int r1, int g1, int b1, int a1, int dr, int dg, int db, int da) {
    }
    public void setColors(int r0, int g0, int b0, int a0, int r1, int g1, int b1, int a1) {
    }
    public void setFadeColor(int r, int g, int b) {
    }
    public void setFadeColor(int r, int g, int b, int a) {
    }
    public void setBrightColor(int dr, int dg, int db) {
    }
    public void setOutline(boolean on) {
    }
    public void setOutlineColor(Color c) {
    }
    public void setCentered(boolean c) {
    }
    public void setPadding(int top, int right, int bottom, int left) {
    }
    public void setOpacity(int a) {
    }
    public void setLineHeight(int h) {
    }
    public void setSpeed(double pxPerFrame) {
    }
    public void setDuration(int frames) {
    }
    public int getElapsed() {
        return 0;
    }
    public void setPosition(int x, int y) {
    }
    public void update() {
    }
    public void draw(Graphics g) {
    }
}
