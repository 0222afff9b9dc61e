package app.engine.core;


public class Image {
    public Image(String fileName) {
    }
    public int getWidth() {
        return 0;
    }
    public int getHeight() {
        return 0;
    }
    public void setAlpha(int a) {
    }
    public int getOpacity() {
        return 0;
    }
    public void dispose() {
    }
}
