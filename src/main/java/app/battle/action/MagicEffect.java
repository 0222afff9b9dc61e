/*
 * Animates a fire spell from casters[0] to every target and applies the damage at fixed frames.
 * The constructor fixes casterHit: 50 normally, 70 if any target reflects. draw uses the frame
 * counter for poses, the charge glow, each ball's flight, the optional return flight and the
 * bursts. update plays the charge and fire sounds and adds the target popups at frame 50. The
 * caster popups come at casterHit, and from frame 90 finish is called only when hasNoLethalHit
 * allows it.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.MirrorIcon;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.RadialGradient;
import app.engine.core.ServiceLocator;

/**
 * A fire spell: the caster charges for 30 frames, then a fire ball flies to each target in 20
 * frames and bursts at frame 50. A reflected ball flies back and bursts on the caster at 70. Ends
 * from frame 90 once no visible unit is still falling.
 */
public class MagicEffect extends BattleEffect {
    /**
     * casterDmg is indexed like casters; targetDmg, reflected and countered are indexed like
     * targets.
     */
    private int[] casterDmg;
    private int[] targetDmg;
    private boolean[] reflected;
    private boolean[] countered;
    // Frame at which the caster's own damage lands.
    private int casterHit = 50;

    public MagicEffect(String label, Actor[] casters, Actor[] targets, int[] casterDmg, int[] targetDmg,
            boolean[] reflected, boolean[] countered) {
        super(label, casters, targets);
        this.casterDmg = casterDmg;
        this.targetDmg = targetDmg;
        this.reflected = reflected;
        this.countered = countered;
        // One reflecting target is enough to delay the damage of every caster to frame 70.
        for (int i = 0; i < reflected.length; i++) {
            if (reflected[i]) {
                casterHit = 70;
            }
        }
    }

    /** A yellow-orange glow of diameter d, fading out towards its edge. */
    private void drawFire(Graphics g, int x, int y, int d, int alpha) {
        if (d <= 0 || alpha <= 0) {
            return;
        }
        g.setPaint(new RadialGradient(x, y, d / 2, new float[] { 0.0f, 1.0f },
                new Color[] { new Color(255, 255, 160, alpha), new Color(255, 100, 0, 0) }));
        g.fillOval(x - d / 2, y - d / 2, d, d);
        g.setPaint(null);
    }

    @Override
    void draw(Graphics g) {
        // Every ball starts from and returns to the first caster, so casters must not be empty.
        Actor caster = casters[0];
        for (int i = 0; i < targets.length; i++) {
            boolean hit = 50 <= frame;
            // Targets show pose 5 only from frame 50 and only when they lose HP.
            drawUnitShifted(g, targets[i], battle, hit && targetDmg[i] < 0 ? 5 : 0,
                    hit ? targetDmg[i] : 0);
            if (reflected[i] || countered[i]) {
                MirrorIcon.drawMirror(g, targets[i], reflected[i]);
            }
        }
        for (int i = 0; i < casters.length; i++) {
            boolean hit = casterHit <= frame;
            // Pose 3 while charging, 4 afterwards, 5 once the caster's own loss has landed.
            int pose = frame < 30 ? 3 : (hit && casterDmg[i] < 0 ? 5 : 4);
            drawUnitShifted(g, casters[i], battle, pose, hit ? casterDmg[i] : 0);
        }
        // Charge: a glow gathers on the caster.
        if (frame < 30) {
            // The charge glow shrinks and brightens: frame 0 has alpha 0, so drawFire returns;
            // frame 29 gives diameter 42 and alpha 246.
            drawFire(g, caster.getX(), caster.getY(), 100 - frame * 2, 255 * frame / 30);
        }
        for (int i = 0; i < targets.length; i++) {
            Actor target = targets[i];
            // Outbound flight: at frame 40, t is 10, so the ball sits halfway between caster and
            // target.
            if (30 <= frame && frame < 50) {
                int t = frame - 30;
                drawFire(g, caster.getX() + (target.getX() - caster.getX()) * t / 20,
                        caster.getY() + (target.getY() - caster.getY()) * t / 20, 40, 255);
            } else if (reflected[i] && 50 <= frame && frame < 70) {
                int t = frame - 50;
                drawFire(g, target.getX() + (caster.getX() - target.getX()) * t / 20,
                        target.getY() + (caster.getY() - target.getY()) * t / 20, 40, 255);
            }
            // Burst: 16 frames growing and fading, on the target or, if reflected, the caster.
            int burst = frame - (reflected[i] ? 70 : 50);
            Actor on = reflected[i] ? caster : target;
            if (0 <= burst && burst < 16) {
                // At burst 8 the glow is 104 px wide with alpha 127; it is gone from burst 16.
                drawFire(g, on.getX(), on.getY(), 40 + burst * 8, 255 * (16 - burst) / 16);
            }
        }
    }

    @Override
    void update() {
        if (frame == 0) {
            ServiceLocator.getApplet().playSound("vol_charge");
        }
        if (frame == 30) {
            ServiceLocator.getApplet().playSound("vol_fire");
        }
        if (frame == 50) {
            addDamagePopups(targets, targetDmg);
            // Without a reflection the casters' amounts land together with the targets'; otherwise
            // only the targets' hit sound plays now.
            if (casterHit == 50) {
                addDamagePopups(casters, casterDmg);
                playHitSound(casters, targets, casterDmg, targetDmg);
            } else {
                playHitSound(null, targets, null, targetDmg);
            }
        }
        // The delayed caster popup and sound, used only when a reflection set casterHit to 70.
        if (frame == 70 && casterHit == 70) {
            addDamagePopups(casters, casterDmg);
            playHitSound(casters, null, casterDmg, null);
        }
        // The post-increment tests the old frame; frame keeps counting while hasNoLethalHit holds
        // finish back.
        if (90 <= frame++) {
            if (hasNoLethalHit(casters, targets, casterDmg, targetDmg)) {
                finish();
            }
        }
    }
}
