/*
 * Keeps one tab active by clearing the other tabs in the group whenever one is selected.
 */
package app.engine;

import java.util.ArrayList;

/** Holder of the tabs that exclude each other. */
public class TabGroup {
    private final ArrayList<TabButton> tabs = new ArrayList<>();

    public TabGroup() {
    }
    public void add(TabButton tab) {
        tabs.add(tab);
        tab.group = this;
        // A newly added tab starts out unselected.
        tab.setActive(false);
    }
    // Makes tab the active one and every other tab of the group inactive.
    void select(TabButton tab) {
        for (TabButton t : tabs) {
            t.setActive(t == tab);
        }
    }
}
