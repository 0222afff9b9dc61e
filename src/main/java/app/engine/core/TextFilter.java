/*
 * Both public methods scan the string one character at a time with the same allowed test. One
 * reports whether anything would be dropped; the other returns the string with those characters
 * removed.
 */
package app.engine.core;

/**
 * Name filter for the unit names a player types: control characters and the separators of the
 * party save format (',' ':' ';' '+') are not allowed.
 */
public final class TextFilter {
    public static boolean needsFilter(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!allowed(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** s without the characters that are not allowed. */
    public static String filter(String s) {
        // Example: "a,b" followed by a newline becomes "ab". An empty string stays empty, and
        // needsFilter returns false for it.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (allowed(s.charAt(i))) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    private static boolean allowed(char c) {
        // isISOControl covers U+0000 to U+001F and U+007F to U+009F, which takes in tabs and line
        // breaks.
        return !Character.isISOControl(c) && ",:;+".indexOf(c) < 0;
    }
}
