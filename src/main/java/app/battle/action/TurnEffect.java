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
    private boolean start;
    private String text;
    private Font font;
    // Where the end walk starts, taken on the first update (earlier effects move the units).
    private int[] fromX;
    private int[] fromY;

    public TurnEffect(String label, Actor[] left, Actor[] right, boolean start) {
        super(label, left, right);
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
            int step = 2 * Math.min(frame, 16);
            for (int i = 0; i < leftUnits.length; i++) {
                Point home = Layout.getPositionFor(leftUnits[i]);
                leftUnits[i].setX(home.getX() + (leftUnits[i].isRightSide() ? -step : step));
            }
            if (30 <= frame) {
                finish();
            }
            return;
        }
        if (fromX == null) {
            fromX = new int[leftUnits.length];
            fromY = new int[leftUnits.length];
            for (int i = 0; i < leftUnits.length; i++) {
                fromX[i] = leftUnits[i].getX();
                fromY[i] = leftUnits[i].getY();
            }
        }
        frame++;
        int t = Math.min(frame, 10);
        for (int i = 0; i < leftUnits.length; i++) {
            Point home = Layout.getPositionFor(leftUnits[i]);
            leftUnits[i].setX(fromX[i] + (home.getX() - fromX[i]) * t / 10);
            leftUnits[i].setY(fromY[i] + (home.getY() - fromY[i]) * t / 10);
        }
        if (10 <= frame) {
            finish();
        }
    }

    @Override
    void draw(Graphics g) {
        for (int i = 0; i < rightUnits.length; i++) {
            if (!includes(leftUnits, rightUnits[i])) {
                drawUnit(g, rightUnits[i], battle, 0);
            }
        }
        for (int i = 0; i < leftUnits.length; i++) {
            drawUnit(g, leftUnits[i], battle, start ? 1 : 0);
        }
        if (start && text.length() > 0 && leftUnits.length > 0) {
            g.setFont(font);
            g.drawTextStyled(text, leftUnits[0].getX(), leftUnits[0].getY() - 40,
                    new Color(255, 255, 255), new Color(0, 0, 0));
        }
    }
}
