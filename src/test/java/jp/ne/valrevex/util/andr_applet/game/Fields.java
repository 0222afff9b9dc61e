/*
 * Reads a field by name through reflection, trying the object's own class first and then each
 * superclass, so a private field declared in a parent class is found and the nearest declaration
 * wins. An unknown name throws IllegalArgumentException carrying that name.
 */
package jp.ne.valrevex.util.andr_applet.game;

import java.lang.reflect.Field;

// Reads a field of a scene for the tests: the scenes keep their widgets and state private.
public final class Fields {
    public static Object get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
