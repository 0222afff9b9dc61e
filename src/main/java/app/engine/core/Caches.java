/*
 * Cache trimming entry point; trim accepts a Pool and does nothing.
 */
package app.engine.core;


public final class Caches {
    // Pools hold no entries (see Pool), so there is nothing to drop.
    public static void trim(Pool p) {
    }
}
