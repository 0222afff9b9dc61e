/*
 * Plays the opening walk-in of a battle, then places every unit and hands the first turn to the
 * battle scene. The frame counter advances in update, and paint reads it to slide each living unit
 * from just outside its side's screen edge to its layout cell. Side B is drawn before side A. At
 * frame 60, update writes the layout cell into every unit's x and y and calls dispose. dispose
 * passes the active unit's side to BattleScene.setThinking and sets finished.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.BattleField;
import app.character.editor.BattleScene;
import app.character.editor.CharacterIcons;
import app.character.editor.Layout;
import app.engine.core.Graphics;
import app.engine.core.Point;
import app.engine.core.ServiceLocator;

/**
 * The opening of a battle: every unit walks in from its side's screen edge to its cell in 40
 * frames, stands for 20 more, and then the first turn is handed over.
 */
public class BattleStartEffect extends FieldEffect {
    /**
     * Counts updates since the effect began; paint reads it but never changes it, so a paint
     * before the first update draws every unit at its off-screen start.
     */
    private int frame;

    public BattleStartEffect(BattleScene battle) {
        super(battle);
        initialize();
    }

    @Override
    protected void init() {
        // BattleScene calls startRound only after this, so nothing here may read the placement.
        ServiceLocator.getApplet().playSound("walk_in");
    }

    /** Draws the units of one side at their slide-in position. */
    private void drawSide(Graphics g, BattleField field, Actor[] units) {
        // The clamp keeps units at their cells during frames 40 to 59, the standing part of the
        // opening.
        int t = Math.min(frame, 40);
        for (int i = 0; i < units.length; i++) {
            // Dead units are not drawn at all during the walk-in, though placeAll still gives them
            // their cell coordinates.
            if (units[i].isDead()) {
                continue;
            }
            Point p = Layout.getPositionFor(units[i]);
            // Start just outside the screen edge: centre 32 px beyond it (sprites are 64 px wide).
            int startX = units[i].isRightSide() ? ServiceLocator.getApplet().getDrawWidth() + 32 : -32;
            // Integer interpolation from startX to the cell; with a draw width of 640, a
            // right-side unit starts at 672, so a cell at x 500 gives 672 + (500 - 672) * 20 / 40
            // = 586 at frame 20.
            int x = startX + (p.getX() - startX) * t / 40;
            CharacterIcons.drawCharacter(g, units[i], field, 0, 255, x, p.getY());
        }
    }

    @Override
    protected void paint(Graphics g) {
        BattleField field = getBattle().getBattleField();
        // Side B is drawn first, so side A's sprites cover B's wherever they overlap.
        drawSide(g, field, field.getSideB().getMembers());
        drawSide(g, field, field.getSideA().getMembers());
    }

    @Override
    protected void update() {
        frame++;
        // Only from frame 60 are the stored coordinates written; before that the units' own x and
        // y are not touched by this effect.
        if (60 <= frame) {
            // Later effects draw the units at their stored positions.
            placeAll(getBattle().getBattleField().getSideA().getMembers());
            placeAll(getBattle().getBattleField().getSideB().getMembers());
            dispose();
        }
    }

    private void placeAll(Actor[] units) {
        for (int i = 0; i < units.length; i++) {
            Point p = Layout.getPositionFor(units[i]);
            units[i].setX(p.getX());
            units[i].setY(p.getY());
        }
    }

    @Override
    public void dispose() {
        // Passes true when the unit whose turn comes first stands on the right (the player's
        // side), then marks the effect finished.
        getBattle().setThinking(getBattle().getBattleField().getActiveUnit().isRightSide());
        finished = true;
    }
}
