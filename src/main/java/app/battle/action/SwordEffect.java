/*
 * Animates one sword stroke and applies its damage at frame 12. draw derives poses and shifts from
 * the frame. It draws the three-step slash on each non-reflecting target and, when any target
 * reflected or countered, on every caster. For a doubled blow it also flashes the whole screen.
 * update plays the strike or reflect sound at frame 10 and adds all popups and the hit sound at
 * frame 12. From frame 60 it calls finish only when hasNoLethalHit allows it.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.MirrorIcon;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.ServiceLocator;

/**
 * One sword stroke: wind-up until frame 10, the strike and its sound at 10, the slash from 12 and
 * the damage at 12. Ends from frame 60 once no visible unit is still falling.
 */
public class SwordEffect extends BattleEffect {
    /**
     * casterDmg is indexed like casters; targetDmg, reflected and countered are indexed like
     * targets.
     */
    private int[] casterDmg;
    private int[] targetDmg;
    private boolean[] reflected;
    private boolean[] countered;
    /**
     * When set, draw adds the white full-screen flash after the hit.
     */
    private boolean doubled;

    public SwordEffect(String label, Actor[] casters, Actor[] targets, int[] casterDmg, int[] targetDmg,
            boolean[] reflected, boolean[] countered, boolean doubled) {
        super(label, casters, targets);
        this.casterDmg = casterDmg;
        this.targetDmg = targetDmg;
        this.reflected = reflected;
        this.countered = countered;
        this.doubled = doubled;
    }

    /** The white slash of SwordSlashEffect: horizontal, diagonal, then vertical, 4 frames each. */
    private void drawSlash(Graphics g, Actor unit, int glide) {
        // Row 0 holds x offsets and row 1 y offsets from the unit; the first and third shapes are
        // thin triangles, the middle one a four-point band.
        int[][] slash = null;
        if (glide < 0) {
            return;
        } else if (glide < 4) {
            slash = new int[][] { { 60, -5, 5 }, { -60, -5, 5 } };
        } else if (glide < 8) {
            slash = new int[][] { { 60, -5, -60, 5 }, { -60, -5, 60, 5 } };
        } else if (glide < 12) {
            slash = new int[][] { { -5, -60, 5 }, { -5, 60, 5 } };
        } else {
            return;
        }
        for (int i = 0; i < slash[0].length; i++) {
            // x offsets are negated for right-side units so the slash faces the other way, then
            // both rows are moved to the unit's position.
            slash[0][i] = (unit.isRightSide() ? -slash[0][i] : slash[0][i]) + unit.getX();
            slash[1][i] += unit.getY();
        }
        g.setColor(new Color(255, 255, 255));
        g.fillPolygon(slash);
    }

    /** True if any target sent the blow back at the caster (reflectOnly: reflections only). */
    private boolean hitsBack(boolean reflectOnly) {
        for (int i = 0; i < targets.length; i++) {
            // With reflectOnly, counters are ignored; this picks the reflect sound only for
            // reflections.
            if (reflected[i] || (!reflectOnly && countered[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    void draw(Graphics g) {
        boolean hit = 12 <= frame;
        for (int i = 0; i < targets.length; i++) {
            int pose = hit && targetDmg[i] < 0 ? 5 : 0;
            drawUnitShifted(g, targets[i], battle, pose, hit ? targetDmg[i] : 0);
            if (reflected[i] || countered[i]) {
                MirrorIcon.drawMirror(g, targets[i], reflected[i]);
            }
            if (!reflected[i]) {
                // glide is frame - 12, so the slash shows on frames 12 to 23 and never on a target
                // that reflected.
                drawSlash(g, targets[i], frame - 12);
            }
        }
        for (int i = 0; i < casters.length; i++) {
            // Casters hold pose 3 through frame 10, then pose 4, or pose 5 once their own loss has
            // landed.
            int pose = frame <= 10 ? 3 : (hit && casterDmg[i] < 0 ? 5 : 4);
            drawUnitShifted(g, casters[i], battle, pose, hit ? casterDmg[i] : 0);
            // Any reflection or counter slashes every caster, not just the one whose target hit
            // back.
            if (hitsBack(false)) {
                drawSlash(g, casters[i], frame - 12);
            }
        }
        // A doubled blow flashes the screen white for 16 frames.
        if (doubled && hit && frame < 28) {
            // Flash alpha falls from 200 at frame 12 to 100 at frame 20 and 12 at frame 27.
            g.setColor(new Color(255, 255, 255, 200 * (28 - frame) / 16));
            g.fillRect(0, 0, ServiceLocator.getApplet().getDrawWidth(),
                    ServiceLocator.getApplet().getDrawHeight());
        }
    }

    @Override
    void update() {
        if (frame == 10) {
            ServiceLocator.getApplet().playSound(hitsBack(true) ? "vol_reflect" : "vol_sword");
        }
        if (frame == 12) {
            addDamagePopups(casters, casterDmg);
            addDamagePopups(targets, targetDmg);
            playHitSound(casters, targets, casterDmg, targetDmg);
        }
        // The post-increment tests the old frame; frame keeps counting while hasNoLethalHit holds
        // finish back.
        if (60 <= frame++) {
            if (hasNoLethalHit(casters, targets, casterDmg, targetDmg)) {
                finish();
            }
        }
    }
}
