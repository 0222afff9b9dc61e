package app.engine.core;


public class Graphics {
    public void setColor(Color c) {
    }
    public void setFont(Font f) {
    }
    public void setPaint(android.graphics.Shader p) {
    }
    public void setLineWidth(float w) {
    }
    public void save() {
    }
    public void restore() {
    }
    public void clipRect(int x, int y, int w, int h) {
    }
    public void translate(double dx, double dy) {
    }
    public void rotate(double radians, int cx, int cy) {
    }
    public void scale(double s) {
    }
    public void scale(double sx, double sy) {
    }
    public void fillRect(int x, int y, int w, int h) {
    }
    public void drawRect(int x, int y, int w, int h) {
    }
    public void drawLine(int x1, int y1, int x2, int y2) {
    }
    public void fillOval(int x, int y, int w, int h) {
    }
    public void fillPolygon(int[][] pts) {
    }
    public void drawPolygon(int[][] pts) {
    }
    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
    }
    public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
    }
    public void fillArc(int x, int y, int w, int h, int startDeg, int sweepDeg) {
    }
    public void drawArc(int x, int y, int w, int h, int startDeg, int sweepDeg) {
    }
    public void drawFrame(int x, int y, int w, int h, int thickness, int style) {
    }
    public void drawImage(Image img, int x, int y) {
    }
    public void drawImage(Image img, int x, int y, boolean flipH, boolean flipV) {
    }
    public void drawImageCentered(Image img, int cx, int cy) {
    }
    public void drawImageCentered(Image img, int cx, int cy, boolean flipH, boolean flipV) {
    }
    public void drawString(String s, int x, int y) {
    }
    public void drawTextCenter(String s, int x, int y) {
    }
    public void drawBorderedString(String s, int x, int y, Color fill, Color border) {
    }
    public void drawTextStyled(String s, int x, int y, Color fill, Color border, int borderWidth) {
    }
    public void drawTextStyled(String s, int x, int y, Color fill, Color border) {
    }
    public void drawTextStyled(String s, int x, int y) {
    }
    public int stringWidth(String s) {
        return 0;
    }
    public int getFontHeight() {
        return 0;
    }
}
