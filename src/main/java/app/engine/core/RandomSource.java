package app.engine.core;


public class RandomSource extends java.util.Random {
    public RandomSource() {
    }
    public int nextInt(int bound) {
        return 0;
    }
    public int nextIntInRange(int min, int max) {
        return 0;
    }
}
