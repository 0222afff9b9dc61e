package app.engine;

import app.engine.core.Component;
import app.engine.core.SelectableList;

public final class ButtonLayout {
    public static void layoutRow(int centerX, int centerY, int gap, Component... items) {
    }
    public static void layoutRow(int centerX, int centerY, int gap, SelectableList<? extends Component> items) {
    }
}
