package app.engine.core;


public class Font {
    public Font(int size) {
    }
    public Font(int style, int size) {
    }
    public Font(String face, int size) {
    }
    public Font(String face, int style, int size) {
    }
    public int getSize() {
        return 0;
    }
    public void release() {
    }
    public static final int PLAIN = 0;
    public static final int BOLD = 0;
    public static final int ITALIC = 0;
    public static final String DEFAULT_FACE = "";
    public static final String MONOSPACE = "";
    public static final String FACE_TITLE = "";
    public static final String FACE_SUBTITLE = "";
}
