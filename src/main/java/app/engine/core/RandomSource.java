/*
 * A java.util.Random that adds a helper for an inclusive range.
 */
package app.engine.core;

/**
 * Random numbers (java.util.Random gives setSeed).
 */
public class RandomSource extends java.util.Random {
    public RandomSource() {
    }

    public int nextInt(int bound) {
        return super.nextInt(bound);
    }

    /** Uniform min..max, both included. */
    public int nextIntInRange(int min, int max) {
        // Example: min 3 and max 5 draw nextInt(3), which returns 3, 4 or 5. A max below min gives
        // a bound of zero or less, which Random rejects with IllegalArgumentException.
        return min + nextInt(max - min + 1);
    }
}
