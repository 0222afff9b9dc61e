package app.engine;

/**
 * A tab of a TabGroup. Its active flag is the selected state: a touched tab becomes active and the
 * other tabs of its group inactive (drawn grey), and it is touchable either way.
 */
public class TabButton extends Button {
    TabGroup group;

    public TabButton(String text) {
        super(text);
    }

    @Override
    public boolean handleTouch(double x, double y) {
        if (!touchable(x, y, false)) {
            return false;
        }
        if (group != null) {
            group.select(this);
        } else {
            active = true;
        }
        return true;
    }
    @Override
    public boolean pointerDown(double x, double y) {
        if (touchable(x, y, false)) {
            pressed = true;
            return true;
        }
        return false;
    }
}
