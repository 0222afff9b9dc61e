/*
 * A static list of registered pools, kept for the life of the process; registering a pool twice
 * stores it twice.
 */
package app.engine.core;

import java.util.ArrayList;

public final class Pools {
    private static final ArrayList<Pool> pools = new ArrayList<>();

    public static void register(Pool p) {
        pools.add(p);
    }
}
