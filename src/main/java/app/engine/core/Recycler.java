/*
 * A static registry of pools, held for the life of the process.
 */
package app.engine.core;

import java.util.HashSet;

public final class Recycler {
    // A set, so a second registration of the same pool changes nothing.
    private static final HashSet<Pool> pools = new HashSet<>();

    public static void register(Pool p) {
        pools.add(p);
    }
}
