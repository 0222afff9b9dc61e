/*
 * Slides each target between its current rank and the mirrored rank while the casters hold pose 3.
 * update recomputes both end points from the grid every frame and writes the interpolated position
 * into the unit. It finishes at frame 50.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.Layout;
import app.engine.core.Graphics;
import app.engine.core.Point;
import app.engine.core.ServiceLocator;

/**
 * SWITCH: each target glides from its rank to the mirrored rank (0 and 2 swap) between frames 5
 * and 45; its cell changes only in SkillAction.dispose. Ends at frame 50.
 */
public class SwitchEffect extends BattleEffect {

    public SwitchEffect(String label, Actor[] casters, Actor[] targets) {
        super(label, casters, targets);
    }

    @Override
    void draw(Graphics g) {
        for (int i = 0; i < targets.length; i++) {
            drawUnit(g, targets[i], battle, 0);
        }
        for (int i = 0; i < casters.length; i++) {
            drawUnit(g, casters[i], battle, 3);
        }
    }

    @Override
    void update() {
        if (frame == 0) {
            ServiceLocator.getApplet().playSound("vol_change");
        }
        frame++;
        // t stays 0 up to frame 5 and 40 from frame 45; at frame 25 it is 20, halfway.
        int t = Math.max(0, Math.min(frame - 5, 40));
        for (int i = 0; i < targets.length; i++) {
            Actor unit = targets[i];
            Point from = Layout.computePosition(unit.getGridX(), unit.getGridY(), unit.isRightSide());
            // 2 - rank swaps ranks 0 and 2, so a unit in rank 1 gets the same point and does not
            // move.
            Point to = Layout.computePosition(unit.getGridX(), 2 - unit.getGridY(), unit.isRightSide());
            unit.setX(from.getX() + (to.getX() - from.getX()) * t / 40);
            unit.setY(from.getY() + (to.getY() - from.getY()) * t / 40);
        }
        if (50 <= frame) {
            finish();
        }
    }
}
