/*
 * Animates either the opening or the closing step of an action, chosen by start. At the opening,
 * update moves each caster up to 32 px toward the other side over 16 frames and holds it there
 * until frame 30. draw shows the looked-up command text above the first caster. At the closing,
 * update records each caster's position on its first call and walks it back to its layout cell
 * over 10 frames. includes is the shared identity check that the other effects use to avoid
 * drawing a unit twice.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.Layout;
import app.character.editor.SkillType;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Point;
import app.engine.core.ServiceLocator;

/**
 * Start of an action: the acting units step 32 px toward the opponents and the command name shows
 * for 30 frames. End of an action: the survivors walk back to their cells in 10 frames.
 */
public class TurnEffect extends BattleEffect {
    /**
     * True for the opening step; text and font are set only then and stay null otherwise.
     */
    private boolean start;
    private String text;
    private Font font;
    // Where the end walk starts, taken on the first update (earlier effects move the units).
    private int[] fromX;
    private int[] fromY;

    public TurnEffect(String label, Actor[] casters, Actor[] targets, boolean start) {
        super(label, casters, targets);
        this.start = start;
        if (start) {
            // Plain commands have "vol_command_" texts, skills their SkillType key.
            String key = label.equals(label.toLowerCase()) ? "vol_command_" + label
                    : SkillType.valueOf(label).getKey();
            text = ServiceLocator.getStrings().get(key);
            font = new Font(20);
        }
    }

    /** True if unit is one of units (a caster may be its own target). */
    static boolean includes(Actor[] units, Actor unit) {
        for (int i = 0; i < units.length; i++) {
            // Identity comparison, so a clone of a unit is not counted as that unit.
            if (units[i] == unit) {
                return true;
            }
        }
        return false;
    }

    @Override
    void update() {
        if (start) {
            frame++;
            // Frame 8 gives a 16 px step; from frame 16 the step stays at 32 until the effect ends
            // at frame 30.
            int step = 2 * Math.min(frame, 16);
            for (int i = 0; i < casters.length; i++) {
                Point home = Layout.getPositionFor(casters[i]);
                // Only x moves in the opening step; y keeps whatever earlier code set.
                casters[i].setX(home.getX() + (casters[i].isRightSide() ? -step : step));
            }
            if (30 <= frame) {
                finish();
            }
            return;
        }
        // Captured once, on the first closing update, so the walk starts wherever the previous
        // effect left each caster.
        if (fromX == null) {
            fromX = new int[casters.length];
            fromY = new int[casters.length];
            for (int i = 0; i < casters.length; i++) {
                fromX[i] = casters[i].getX();
                fromY[i] = casters[i].getY();
            }
        }
        frame++;
        int t = Math.min(frame, 10);
        for (int i = 0; i < casters.length; i++) {
            Point home = Layout.getPositionFor(casters[i]);
            // Example: starting at x 400 with a cell at 432, frame 5 gives 400 + 32 * 5 / 10 =
            // 416.
            casters[i].setX(fromX[i] + (home.getX() - fromX[i]) * t / 10);
            casters[i].setY(fromY[i] + (home.getY() - fromY[i]) * t / 10);
        }
        if (10 <= frame) {
            finish();
        }
    }

    @Override
    void draw(Graphics g) {
        for (int i = 0; i < targets.length; i++) {
            if (!includes(casters, targets[i])) {
                drawUnit(g, targets[i], battle, 0);
            }
        }
        for (int i = 0; i < casters.length; i++) {
            drawUnit(g, casters[i], battle, start ? 1 : 0);
        }
        // start is tested first, so the null text of a closing step is never read.
        if (start && text.length() > 0 && casters.length > 0) {
            g.setFont(font);
            g.drawTextStyled(text, casters[0].getX(), casters[0].getY() - 40,
                    new Color(255, 255, 255), new Color(0, 0, 0));
        }
    }
}
