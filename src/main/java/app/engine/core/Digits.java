package app.engine.core;


public final class Digits {
    public static int count(int n) {
        return 0;
    }
}
