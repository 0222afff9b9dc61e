/*
 * Lays out one icon slot per character class in a two-column grid, enabling only the classes in
 * the given list, or all of them when the list is null or empty. It draws a framed box with a
 * frame around each slot, highlights the slot whose class matches the selected actor while that
 * actor is off the grid, and maps taps back to enabled slots.
 */
package app.volunteer.view;

import app.character.editor.Actor;
import app.character.editor.CharacterClass;
import app.character.editor.CharacterImages;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.MathUtil;
import app.engine.core.SelectableList;

class SlotGrid {
    /** 子 */
    private CharacterSlot[] slots;

    private int height;
    private int width;

    private Actor selected;

    public SlotGrid(int height, SelectableList<CharacterClass> kindToUse) {
        this.height = height;
        this.width = 120;
        initSlots(kindToUse);
    }

    private final void initSlots(SelectableList<CharacterClass> kinds) {
        boolean isTutorial = ((kinds == null) || (kinds.size() == 0));
        slots = new CharacterSlot[CharacterClass.COUNT];
        CharacterClass[] csl = CharacterClass.values();
        Image image;
        CharacterClass kind;
        int x, y;
        boolean isEnable;
        for (int i = 0; i < slots.length; i++) {
            kind = csl[i];
            image = CharacterImages.getTypeIcon(kind);
            // Column comes from i % 2 and row from i / 2, with a 52-pixel pitch (48 icon plus 4
            // gap) and a 10-pixel margin added below; e.g. i = 3 sits at x = 52 + 10 = 62.
            x = (4 + 48) * (i % 2);
            y = ((4 + 48) * MathUtil.round(i / 2));
            isEnable = isTutorial || kinds.contains(kind);
            x += 10;
            y += 10;
            slots[i] = new CharacterSlot(kind, isEnable, image, x, y);
        }
    }

    CharacterSlot findSlot(CharacterClass kind) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].getKind() == kind) {
                return slots[i];
            }
        }
        return null;
    }

    /** 味方種類を選ぶ領域全体の高さを返す */
    int computeHeight() {
        return (MathUtil.round(CharacterClass.COUNT / 2) + 1) * 48 + (MathUtil.round(CharacterClass.COUNT / 2) + 2) * 4 + 12;
    }

    int getWidth() { return width; }

    /** 指定の座標にあるスロットを返す */
    CharacterSlot slotAt(double x1, double y1) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].contains(x1, y1)) {
                // The first slot under the point decides: a disabled one yields null instead of
                // letting a later slot answer.
                return slots[i].isEnabled() ? slots[i] : null;
            }
        }
        return null;
    }

    void draw(Graphics g) {
        PartyMenu.drawBox(g, 0, 0, width, height, 6, false, PartyMenu.darkColor, PartyMenu.lightColor);

        int buttonType;
        for (int i = 0; i < slots.length; i++) {
            // Frame style 2 marks the selected off-grid actor's class and style 1 every other
            // slot; frames sit 2 pixels outside the icon and are 52 wide.
            buttonType = ((selected != null) && (!selected.isOnGrid()) && (selected.getCharacterClass() == slots[i].getKind())) ? 2 : 1;
            g.drawFrame(slots[i].getX() - 2, slots[i].getY() - 2, 48 + 4, 48 + 4, 4, buttonType);
            slots[i].draw(g);
        }
    }

    void setSelected(Actor unit) {
        selected = unit;
    }
}
