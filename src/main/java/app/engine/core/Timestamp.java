/*
 * Captures the creation time once. Every format call renders that same moment in the device's
 * default time zone, with US locale digits.
 */
package app.engine.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A moment as display text.
 */
public class Timestamp {
    private final Date date = new Date();

    public Timestamp() {
    }

    /** "yyyy/MM/dd HH:mm" (no '+' or ';', which the party save format splits on). */
    public String format() {
        // A new formatter is made on each call, so no formatter instance is shared between
        // callers.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(date);
    }
}
