/*
 * Counts digits by the length of Integer.toString; a minus sign also counts.
 */
package app.engine.core;

/**
 * Digit helper for the damage numbers.
 */
public final class Digits {
    /** Number of decimal digits of n >= 0; count(0) is 1. */
    public static int count(int n) {
        return Integer.toString(n).length();
    }
}
