/*
 * Returns the current wall-clock time in milliseconds.
 */
package app.engine;

/**
 * Wall clock.
 */
public final class Clock {
    public static long now() {
        return System.currentTimeMillis();
    }
}
