/*
 * Places components in one horizontal row by setting their positions, using each component's
 * current width and height.
 */
package app.engine;

import app.engine.core.Component;
import app.engine.core.SelectableList;

/** Static row layout. */
public final class ButtonLayout {
    // Left to right with gap between, the row centred on centerX, each item centred on centerY.
    public static void layoutRow(int centerX, int centerY, int gap, Component... items) {
        // Example: widths 40 and 60 with a gap of 10 give a total of 110, so centerX 200 starts
        // the row at 145 and puts the second item at 195. An empty row changes nothing.
        int total = gap * (items.length - 1);
        for (Component c : items) {
            total += c.getWidth();
        }
        int x = centerX - total / 2;
        for (Component c : items) {
            c.setPosition(x, centerY - c.getHeight() / 2);
            x += c.getWidth() + gap;
        }
    }
    public static void layoutRow(int centerX, int centerY, int gap, SelectableList<? extends Component> items) {
        // Copies the list into an array so that the varargs version does the layout.
        Component[] array = new Component[items.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = items.get(i);
        }
        layoutRow(centerX, centerY, gap, array);
    }
}
