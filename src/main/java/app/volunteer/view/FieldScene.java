/*
 * Lets the user build a party by dragging units between a SlotGrid of character classes and a
 * PartyGrid of slots laid out to its right. onPress picks either a new Actor from a class slot or
 * the unit in an occupied party slot, and builds a filtered drag sprite. setPointer moves the
 * sprite, and onRelease places, swaps or removes the unit, then always clears the drag and
 * refreshes the PartyMenu. selectedUnit, dragSprite and the pointer and press coordinates are
 * shared across these calls, so onPress must come first; onRelease returns false when no drag is
 * active.
 */
package app.volunteer.view;

import app.character.editor.Actor;
import app.character.editor.CharacterClass;
import app.character.editor.CharacterData;
import app.character.editor.CharacterImages;
import app.character.editor.Party;
import app.chat.message.ui.Box;
import app.engine.ColorFilter;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Image;
import app.engine.ImageUtil;

public class FieldScene extends Box {
    private PartyGrid layout;
    private SlotGrid grid;
    private PartyMenu controller;
    /**
     * The unit being dragged; it is set by a successful onPress and cleared on every onRelease.
     */
    private Actor selectedUnit;
    private Image dragSprite;
    private double pointerX, pointerY;
    /**
     * The press point; the sprite is drawn offset by pointer minus press point, so it keeps the
     * spot where it was grabbed under the finger.
     */
    private double downX, downY;

    public FieldScene(PartyMenu controller, SelectableList<CharacterClass> typeList, int h) {
        this.controller = controller;
        this.height = h;
        grid = new SlotGrid(h, typeList);
        // The party grid starts at x = grid width, so the box is as wide as both grids together.
        layout = new PartyGrid(h, grid.getWidth());
        width = grid.getWidth() + layout.getWidth();
    }

    @Override
    protected void drawContent(Graphics g) {
        grid.draw(g);
        layout.draw(g, selectedUnit);

        if (selectedUnit == null) {
            return;
        }
        int dx;
        int dy;
        // The drag anchor is the unit's party slot content corner if the unit is already placed,
        // or its class slot corner otherwise.
        if (selectedUnit.isOnGrid()) {
            int col = selectedUnit.getGridX();
            int row = selectedUnit.getGridY();
            UnitCard slot = layout.slotAt(col, row);
            dx = slot.getContentX();
            dy = slot.getContentY();
        } else {
            CharacterClass type = selectedUnit.getCharacterClass();
            CharacterSlot slot = grid.findSlot(type);
            dx = slot.getX();
            dy = slot.getY();
        }
        Image sprite = dragSprite;
        if (sprite != null) {
            g.save();
            // The anchor plus the pointer's travel: with dx 100, a press at 120 and the pointer at
            // 150, px = 150 - (120 - 100) = 130.
            int px = MathUtil.round(pointerX - (downX - dx));
            int py = MathUtil.round(pointerY - (downY - dy));
            int cx = px + sprite.getWidth() / 2;
            int cy = py + sprite.getHeight() / 2;
            // Translating, scaling and translating back doubles the sprite about its own centre;
            // save and restore keep the transform from affecting later drawing.
            g.translate(cx, cy);
            g.scale(2, 2);
            g.translate(-cx, -cy);
            g.drawImage(sprite, px, py);
            g.restore();
        }
    }

    public int getGridHeight() {
        return grid.computeHeight();
    }

    public int getGridWidth() {
        return grid.getWidth();
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public int getSlotCenterX(int row, int col) {
        return layout.slotAt(row, col).getX() + 50;
    }

    public int getSlotCenterY(int row, int col) {
        return layout.slotAt(row, col).getY() + 40;
    }

    public Party getUnits() {
        return layout.buildParty();
    }

    public int getPartyGridWidth() {
        return layout.getWidth();
    }

    /**
     * Only stores the pointer and always returns false; the sprite moves on the next draw.
     */
    public boolean setPointer(double px, double py) {
        pointerX = px;
        pointerY = py;
        return false;
    }

    public boolean onPress(double px, double py, int id) {
        if (!contains(px, py)) {
            return false;
        }
        pointerX = px;
        downX = px;
        pointerY = py;
        downY = py;
        // Hit tests use coordinates local to this box.
        CharacterSlot slot = grid.slotAt(px - x, py - y);
        Image source;
        ColorFilter filter;
        if (slot != null) {
            TutorialScene tutorialScene = controller.getEvent();
            CharacterClass type = slot.getKind();
            // A tutorial can forbid a class; the press then fails, although the pointer and press
            // points were already updated.
            if (tutorialScene != null && !tutorialScene.isUnitAllowed(type)) {
                ServiceLocator.getApplet().playSound("beep");
                return false;
            }
            // A fresh Actor is created and handed to the controller at press time, before any
            // drop.
            selectedUnit = new Actor(true, new CharacterData(type));
            controller.assignUnit(selectedUnit);
            source = CharacterImages.getTypeIcon(selectedUnit.getCharacterClass());
            filter = new ColorFilter(-1, 136);
        } else {
            UnitCard entity = layout.slotAtPoint(px - x, py - y);
            if (entity == null) {
                return false;
            }
            if (entity.hasVolunteer()) {
                selectedUnit = entity.getVolunteer();
                // The unit is reassigned only when the controller's selection differs.
                if (controller.getSelectedUnit() != selectedUnit) {
                    controller.assignUnit(selectedUnit);
                }
                source = CharacterImages.getTypeIcon(selectedUnit.getCharacterClass());
                filter = new ColorFilter(-1, 136);
            } else {
                // An empty party slot cannot be dragged.
                return false;
            }
        }
        dragSprite = ImageUtil.filterImages(source, filter, ServiceLocator.getApplet());
        return true;
    }

    public boolean onRelease(final double px, final double py, int id) {
        pointerX = px;
        pointerY = py;
        if (selectedUnit == null) {
            return false;
        }
        // Every path through this try, including the early returns, reaches the finally block
        // below.
        try {
            UnitCard slot = layout.slotAtPoint(px - x, py - y);
            // On a drop outside the party grid, a unit that was placed is removed, and a unit
            // taken from the class list is simply dropped.
            if (slot == null) {
                if (selectedUnit.isOnGrid()) {
                    removeUnit(selectedUnit);
                    ServiceLocator.getApplet().playSound("cancel2");
                }
            } else if (!selectedUnit.isOnGrid()) {
                // With five slots filled, a new unit may only replace an occupant; it cannot take
                // an empty slot.
                if (layout.countOccupied() == 5 && !slot.hasVolunteer()) {
                    ServiceLocator.getApplet().playSound("beep");
                    return true;
                }
                TutorialScene tutorialScene = controller.getEvent();
                if (tutorialScene != null && !tutorialScene.isPointerAllowed(slot.getCol(), slot.getRow())) {
                    // A tutorial may forbid the target slot; the unit is then cancelled instead of
                    // placed.
                    removeUnit(selectedUnit);
                    ServiceLocator.getApplet().playSound("cancel2");
                    return true;
                }
                // Dropping onto an occupied slot evicts that slot's unit first, so a replacement
                // keeps the occupied count unchanged.
                if (slot.hasVolunteer()) {
                    Actor unit = slot.takeVolunteer();
                    controller.cancelUnit(unit, false);
                }
                slot.setVolunteer(selectedUnit, CharacterImages.getTypeIcon(selectedUnit.getCharacterClass()));
                selectedUnit.setGridPosition(slot.getCol(), slot.getRow());
                controller.assignUnit(selectedUnit);
                ServiceLocator.getApplet().playSound("set2");
            } else {
                // A drop on the unit's own slot changes nothing and plays no sound.
                if (selectedUnit.getGridX() != slot.getCol() || selectedUnit.getGridY() != slot.getRow()) {
                    //入れ替え
                    UnitCard src = layout.slotAt(selectedUnit.getGridX(), selectedUnit.getGridY());
                    if (src.hasVolunteer()) {
                        src.takeVolunteer();
                    }
                    if (slot.hasVolunteer()) {
                        Actor dst = slot.getVolunteer();
                        src.setVolunteer(dst, CharacterImages.getTypeIcon(dst.getCharacterClass()));
                        // This uses selectedUnit's old position, so it must run before
                        // selectedUnit gets its new one.
                        dst.setGridPosition(selectedUnit.getGridX(), selectedUnit.getGridY());
                    }
                    slot.setVolunteer(selectedUnit, CharacterImages.getTypeIcon(selectedUnit.getCharacterClass()));
                    selectedUnit.setGridPosition(slot.getCol(), slot.getRow());
                    ServiceLocator.getApplet().playSound("set2");
                }
            }
        } finally {
            // the drag ends in every case
            selectedUnit = null;
            dragSprite = null;
            controller.refreshPartyStats();
            TutorialScene tutorialScene = controller.getEvent();
            // In stage 10 the event closes once the controller has any selected unit; in other
            // stages it closes once isPlacedCountMet accepts the occupied count.
            if (tutorialScene != null
                    && (tutorialScene.isStage10()
                    ? controller.getSelectedUnit() != null
                    : tutorialScene.isPlacedCountMet(layout.countOccupied()))) {
                controller.closeEvent(false);
            }
        }
        return true;
    }

    public void removeAllUnits() {
        // Visits all 15 slots, 5 columns by 3 rows.
        for (int col = 0; col < 5; col++) {
            for (int row = 0; row < 3; row++) {
                Actor unit = layout.slotAt(col, row).getVolunteer();
                if (unit != null) {
                    removeUnit(unit);
                }
            }
        }
    }

    public void removeUnit(Actor unit) {
        controller.cancelUnit(unit, true);
        int col = unit.getGridX();
        int row = unit.getGridY();
        // Only a unit with both coordinates set is taken out of its slot; the controller's
        // selection is cleared either way.
        if (col != -1 && row != -1) {
            layout.slotAt(col, row).takeVolunteer();
        }
        controller.assignUnit(null);
    }

    public void setUnits(Party party) {
        layout.clear();
        Actor[] units = party.getMembers();
        for (int i = 0; i < units.length; i++) {
            // Each member's grid position must address a valid slot.
            layout.slotAt(units[i].getGridX(), units[i].getGridY()).setVolunteer(
                    units[i], CharacterImages.getTypeIcon(units[i].getCharacterClass()));
        }
    }

    public void markSelected(Actor unit) {
        grid.setSelected(unit);
        layout.setSelectedUnit(unit);
    }
}
