/*
 * Callback for a user pick in Choice, run on the UI thread.
 */
package app.engine.core;


public interface ChoiceListener {
    void onSelect(String value, int index);
}
