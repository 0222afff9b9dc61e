/*
 * Animates a healing or ANTI_HEALING action and applies its visible results at a fixed frame. The
 * parallel arrays handed in drive everything: draw picks poses, shifts, mirror icons and glows
 * from them each frame. update plays the sound at frame 0 and fires the popups and hit sound at
 * frame 30. From frame 60 it calls finish only when hasNoLethalHit allows it. The inherited frame
 * counter is the only state the two methods share.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.MirrorIcon;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.RadialGradient;
import app.engine.core.ServiceLocator;

/**
 * Healing and ANTI_HEALING: after a 10-frame wind-up a white-green glow grows on each target (on
 * the caster when reflected) for 40 frames; the amounts land at frame 30. Ends from frame 60 once
 * no visible unit is still falling.
 */
public class HealEffect extends BattleEffect {
    /**
     * Indexed like casters; a negative amount is HP lost and a positive one HP gained, as poseFor
     * reads it.
     */
    private int[] casterDmg;
    /**
     * targetDmg, reflected and countered are indexed like targets, so they must be at least as
     * long as targets.
     */
    private int[] targetDmg;
    private boolean[] reflected;
    private boolean[] countered;

    public HealEffect(String label, Actor[] casters, Actor[] targets, int[] casterDmg, int[] targetDmg,
            boolean[] reflected, boolean[] countered) {
        super(label, casters, targets);
        this.casterDmg = casterDmg;
        this.targetDmg = targetDmg;
        this.reflected = reflected;
        this.countered = countered;
    }

    /** Grows 4 px a frame from 16 and fades out between frames 10 and 50, like PowerUpEffect. */
    private void drawGlow(Graphics g, Actor unit) {
        // Alpha falls linearly from 255 at frame 10 to 0 at frame 50; frame 30 gives 255 * 0.5,
        // about 128, with a diameter of 16 + 20 * 4 = 96.
        int a = MathUtil.round(255 * (1.0f - (frame - 10) / 40.0f));
        // Alpha is computed before the wind-up check, but nothing is drawn before frame 10, and
        // from frame 50 the alpha is 0 or less.
        if (frame < 10 || a <= 0) {
            return;
        }
        int d = 16 + (frame - 10) * 4;
        int x = unit.getX();
        int y = unit.getY();
        g.setPaint(new RadialGradient(x, y, d / 2, new float[] { 0.0f, 1.0f },
                new Color[] { new Color(255, 255, 255, a), new Color(80, 255, 120, a) }));
        g.fillOval(x - d / 2, y - d / 2, d, d);
        g.setPaint(null);
    }

    /** Pose after the landing: hurt if it lost HP, victory if it gained some. */
    private int poseFor(int amount, int pose) {
        // Before the landing, or when the amount is zero, the caller's pose stands.
        if (frame < 30 || amount == 0) {
            return pose;
        }
        // Pose 5 for a loss, pose 2 for a gain.
        return amount < 0 ? 5 : 2;
    }

    @Override
    void draw(Graphics g) {
        // From frame 30 the shift passed to drawUnitShifted is the unit's amount; before that it
        // is 0.
        boolean hit = 30 <= frame;
        for (int i = 0; i < casters.length; i++) {
            // A caster that heals itself is drawn once, as a target.
            if (!TurnEffect.includes(targets, casters[i])) {
                // Casters show pose 3 during the wind-up and pose 4 afterwards, unless poseFor
                // replaces it after the landing.
                drawUnitShifted(g, casters[i], battle, poseFor(casterDmg[i], frame < 10 ? 3 : 4),
                        hit ? casterDmg[i] : 0);
            }
        }
        for (int i = 0; i < targets.length; i++) {
            drawUnitShifted(g, targets[i], battle, poseFor(targetDmg[i], 0), hit ? targetDmg[i] : 0);
            if (reflected[i] || countered[i]) {
                MirrorIcon.drawMirror(g, targets[i], reflected[i]);
            }
            // A reflected target gets no glow; the glow appears instead on each caster whose own
            // amount is non-zero.
            if (!reflected[i]) {
                drawGlow(g, targets[i]);
            }
        }
        for (int i = 0; i < casters.length; i++) {
            if (casterDmg[i] != 0) {
                drawGlow(g, casters[i]);
            }
        }
    }

    @Override
    void update() {
        if (frame == 0) {
            ServiceLocator.getApplet().playSound("vol_heal");
        }
        if (frame == 30) {
            addDamagePopups(casters, casterDmg);
            addDamagePopups(targets, targetDmg);
            playHitSound(casters, targets, casterDmg, targetDmg);
        }
        // The post-increment compares the old frame, so frame keeps growing while finish waits on
        // hasNoLethalHit.
        if (60 <= frame++) {
            if (hasNoLethalHit(casters, targets, casterDmg, targetDmg)) {
                finish();
            }
        }
    }
}
