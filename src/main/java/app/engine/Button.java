package app.engine;

import app.engine.core.Color;
import app.engine.core.Component;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;

public class Button extends Component {
    public Button(String text) {
    }
    public Button(String text, Font font) {
    }
    public Button(Image image) {
    }
    public Button(String text, int x, int y) {
    }
    public Button(String text, int x, int y, Font font) {
    }
    public Button(String text, int x, int y, boolean framed, Font font) {
    }
    protected boolean pressed;
    protected boolean active;
    protected Color activeColor;
    protected String text;
    protected Font font;
    protected int textWidth;
    protected Image image;
    protected int scrollX;
    protected int scrollY;
    protected boolean blink;
    protected void paint(Graphics g) {
    }
    protected void drawContent(Graphics g) {
    }
    protected void drawHighlight(Graphics g) {
    }
    public boolean handleTouch(double x, double y) {
        return false;
    }
    public void setText(String text) {
    }
    public Font getFont() {
        return null;
    }
    public void setFont(Font f) {
    }
    public void setFontSize(int size) {
    }
    public void setBold(boolean b) {
    }
    public void setFramed(boolean f) {
    }
    public void setFrameColor(Color c) {
    }
    public void setTextColor(Color c) {
    }
    public Color getTextColor() {
        return null;
    }
    public void setPadding(int p) {
    }
    public void setPadding(int h, int v) {
    }
    public void setMinWidth(int w) {
    }
    public void setMinHeight(int h) {
    }
    public int getPreferredWidth() {
        return 0;
    }
    public void setActive(boolean a) {
    }
    public void setClickable(boolean c) {
    }
    public void setStyle(int style) {
    }
    public void setShortcutShown(boolean s) {
    }
    public void setHighlighted(boolean h) {
    }
    public void setHighlightColor(Color c) {
    }
    public boolean isSelected() {
        return false;
    }
}
