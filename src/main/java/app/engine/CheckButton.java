/*
 * A toggle button whose checked state is the inherited active flag. activeIsState keeps it
 * touchable while it is unchecked. handleTouch flips the state on a hit, and setChecked also swaps
 * the image when an image pair is set. Without images it draws a check box followed by the label;
 * with images it draws only the current image, centred. The preferred width adds the box and
 * spacing, so the shared resize sizes it correctly.
 */
package app.engine;

import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.Image;

/**
 * A checkable button. The check state is the inherited active flag, so subclasses that draw
 * themselves (CursorPanel) show it through active; handleTouch flips it on a hit, and callers read
 * isChecked() afterwards. Drawn as a check box before the label, or as the setImages pair.
 */
public class CheckButton extends Button {
    private static final int BOX = 14;
    private Image onImage;
    private Image offImage;
    private int spacing = 6;

    public CheckButton(String label) {
        super("");
        // Without this an unchecked button, whose active flag is false, could not be touched.
        activeIsState = true;
        active = false;
        // The superclass constructor sized the button while spacing was still 0, so setting the
        // text here sizes it again with the real spacing.
        setText(label);
    }
    public void setChecked(boolean c) {
        active = c;
        if (onImage != null) {
            // With images, the shown image follows the checked state.
            image = c ? onImage : offImage;
        }
    }
    public boolean isChecked() {
        return active;
    }
    public void setImages(Image on, Image off) {
        onImage = on;
        offImage = off;
        image = active ? on : off;
        // An image pair means no body is drawn. setText resizes because the box no longer counts
        // in the width.
        background = null;
        setText(text);
    }
    public void setSpacing(int px) {
        spacing = px;
        // setText with the current text only triggers resize, since spacing changes the width.
        setText(text);
    }

    @Override
    public boolean handleTouch(double x, double y) {
        if (touchable(x, y)) {
            // Each hit toggles the state, so two touches return it to where it started.
            setChecked(!active);
            return true;
        }
        return false;
    }
    @Override
    public int getPreferredWidth() {
        // Example: text 50 wide with padH 16 and spacing 6 gives 50 + 32 + 14 + 6 = 102.
        return super.getPreferredWidth() + (onImage == null ? BOX + spacing : 0);
    }

    @Override
    protected void paint(Graphics g) {
        int bx = x - scrollX;
        int by = y - scrollY;
        if (onImage != null) {
            // Image mode skips the body, the box and the highlight.
            g.drawImageCentered(image, bx + width / 2, by + height / 2);
            return;
        }
        if (background != null) {
            g.setColor(pressed ? background.darker() : background);
            g.fillRect(bx, by, width, height);
        }
        // Box and label are centred together in the button.
        int left = bx + (width - (BOX + spacing + textWidth)) / 2;
        int cy = by + height / 2;
        g.setColor(Color.WHITE);
        g.fillRect(left, cy - BOX / 2, BOX, BOX);
        g.setColor(enabled ? Color.BLACK : Color.INACTIVE);
        g.drawRect(left, cy - BOX / 2, BOX, BOX);
        if (active) {
            g.save();
            g.setLineWidth(2);
            // Two strokes inside the 14-pixel box form the check mark.
            g.drawLine(left + 3, cy, left + 6, cy + 4);
            g.drawLine(left + 6, cy + 4, left + 11, cy - 4);
            g.restore();
        }
        g.setFont(font);
        g.setColor(enabled ? activeColor : Color.INACTIVE);
        // The label uses the same baseline offset as Button.drawContent.
        g.drawString(text, left + BOX + spacing, cy + font.getSize() * 7 / 20);
        if (blink) {
            drawHighlight(g);
        }
    }
}
