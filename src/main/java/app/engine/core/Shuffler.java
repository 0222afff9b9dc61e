/*
 * Shuffles int arrays with a static RandomSource of its own, which stays separate from
 * ServiceLocator.random() unless setRandom replaces it.
 */
package app.engine.core;

/**
 * Fisher-Yates shuffle with a settable RandomSource.
 */
public final class Shuffler {
    private static RandomSource random = new RandomSource();

    public static void setRandom(RandomSource r) {
        random = r;
    }

    /** Shuffles values in place and returns the same array. */
    public static int[] shuffle(int[] values) {
        // Walks from the last index down to 1 and swaps each slot with a random slot at or before
        // it. Arrays of length 0 or 1 draw no numbers and come back unchanged.
        for (int i = values.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = values[i];
            values[i] = values[j];
            values[j] = t;
        }
        return values;
    }
}
