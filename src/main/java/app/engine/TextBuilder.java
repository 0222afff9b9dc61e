/*
 * Wraps a StringBuilder; every method except length and toString returns this so that calls can be
 * chained.
 */
package app.engine;

/**
 * A string builder; each overload has its own name so that no call is ambiguous.
 */
public class TextBuilder {
    private final StringBuilder sb = new StringBuilder();

    public TextBuilder() {
    }

    public TextBuilder append(String s) {
        sb.append(s);
        return this;
    }

    public TextBuilder appendChar(char c) {
        sb.append(c);
        return this;
    }

    public TextBuilder appendInt(int n) {
        sb.append(n);
        return this;
    }

    public TextBuilder appendBoolean(boolean b) {
        sb.append(b);
        return this;
    }

    public int length() {
        return sb.length();
    }

    public String toString() {
        return sb.toString();
    }
}
