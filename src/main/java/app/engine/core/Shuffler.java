package app.engine.core;


public final class Shuffler {
    public static void setRandom(RandomSource r) {
    }
    public static int[] shuffle(int[] values) {
        return null;
    }
}
