/*
 * A tab that selects itself on touch. In a group it asks the group to select it; when alone it
 * only becomes active.
 */
package app.engine;

/**
 * A tab of a TabGroup. Its active flag is the selected state: a touched tab becomes active and the
 * other tabs of its group inactive (drawn grey), and it is touchable either way.
 */
public class TabButton extends Button {
    TabGroup group;

    public TabButton(String text) {
        super(text);
        activeIsState = true;
    }

    @Override
    public boolean handleTouch(double x, double y) {
        if (!touchable(x, y)) {
            return false;
        }
        if (group != null) {
            group.select(this);
        } else {
            // A tab without a group turns active and is never turned inactive by a touch.
            active = true;
        }
        return true;
    }
}
