/*
 * Animates SKIP and REMOVE_SKILL, where only the casters pay HP. update plays the charge sound
 * and, at frame 20, adds the casters' popups and hit sound. From frame 60 it finishes once
 * hasNoLethalHit clears the casters. draw switches poses at frame 20 and closes a darkening ring
 * on every target.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.ServiceLocator;

/**
 * SKIP and REMOVE_SKILL: the caster charges until frame 20 and pays its HP there, then a dark ring
 * closes on each target for 30 frames. Ends from frame 60 once the caster is not falling.
 */
public class TempoEffect extends BattleEffect {
    private int[] casterDmg;

    public TempoEffect(String label, Actor[] casters, Actor[] targets, int[] casterDmg) {
        super(label, casters, targets);
        this.casterDmg = casterDmg;
    }

    @Override
    void draw(Graphics g) {
        boolean paid = 20 <= frame;
        for (int i = 0; i < targets.length; i++) {
            // Targets take pose 5 from frame 20 although no damage is applied to them here.
            drawUnit(g, targets[i], battle, paid ? 5 : 0);
        }
        for (int i = 0; i < casters.length; i++) {
            drawUnitShifted(g, casters[i], battle, paid ? 4 : 3, paid ? casterDmg[i] : 0);
        }
        // The ring shrinks from radius 80 to 8 while it darkens.
        if (paid && frame < 50) {
            int t = frame - 20;
            // At frame 35, t is 15, giving radius 80 - 36 = 44 and alpha 175; at frame 49 the
            // radius is 11 and the alpha 245.
            int r = 80 - t * 72 / 30;
            g.save();
            g.setLineWidth(6);
            g.setColor(new Color(40, 0, 60, 100 + t * 5));
            for (int i = 0; i < targets.length; i++) {
                g.drawArc(targets[i].getX() - r, targets[i].getY() - r, 2 * r, 2 * r, 0, 360);
            }
            g.restore();
        }
    }

    @Override
    void update() {
        if (frame == 0) {
            ServiceLocator.getApplet().playSound("vol_charge");
        }
        if (frame == 20) {
            addDamagePopups(casters, casterDmg);
            playHitSound(casters, null, casterDmg, null);
        }
        if (60 <= frame++) {
            // Only the casters are checked, since the targets receive no amounts here.
            if (hasNoLethalHit(casters, null, casterDmg, null)) {
                finish();
            }
        }
    }
}
