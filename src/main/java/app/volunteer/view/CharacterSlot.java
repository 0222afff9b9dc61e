/*
 * One 48-pixel square selector for a character class: it keeps its top-left position, answers hit
 * tests and draws its icon only while enabled, so a disabled slot shows just the frame its grid
 * draws around it.
 */
package app.volunteer.view;

import app.character.editor.CharacterClass;
import app.engine.core.Graphics;
import app.engine.core.Image;

class CharacterSlot {
    private int x;
    private int y;

    private CharacterClass kind;
    private boolean enabled;
    private Image image;

    public CharacterSlot(CharacterClass kind, boolean enabled, Image image, int x, int y) {
        this.kind = kind;
        this.enabled = enabled;
        this.image = image;
        this.x = x;
        this.y = y;
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    CharacterClass getKind() {
        return kind;
    }

    boolean isEnabled() {
        return enabled;
    }

    /**
     * Half-open 48 by 48 test: x itself counts as inside, x + 48 does not.
     */
    boolean contains(double x1, double y1) {
        return ((x <= x1) && (x1 < (x + 48))) && ((y <= y1) && (y1 < (y + 48)));
    }

    /** 味方のアイコンを描く */
    void draw(Graphics g) {
        if (enabled) {
            g.drawImage(image, x, y);
        }
    }
}
