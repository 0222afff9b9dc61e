package app.engine;


public class TextBuilder {
    public TextBuilder() {
    }
    public TextBuilder append(String s) {
        return null;
    }
    public TextBuilder appendChar(char c) {
        return null;
    }
    public TextBuilder appendInt(int n) {
        return null;
    }
    public TextBuilder appendBoolean(boolean b) {
        return null;
    }
    public int length() {
        return 0;
    }
    public String toString() {
        return null;
    }
}
