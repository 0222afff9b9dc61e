/*
 * Brings fallen units back into their cells with a fade-in and a fading glow. On its first update
 * it plays the sound and moves every unit in reborn to its layout cell, then counts frames up to
 * 60 and calls finish. draw paints the other casters and targets normally, and paints each reborn
 * unit faded in pose 2 under a radial glow sized from the frame.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.Layout;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.Point;
import app.engine.core.RadialGradient;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;

/**
 * Fallen REBIRTH holders stand again in their cells: each fades in over 40 frames under a
 * white-yellow glow that fades out. Ends at frame 60; the HP comes back in Actor.rebirth.
 */
public class RebirthEffect extends BattleEffect {
    /**
     * Units that rise in this effect; draw paints them faded instead of normally.
     */
    private SelectableList<Actor> reborn;

    public RebirthEffect(String label, Actor[] casters, Actor[] targets, SelectableList<Actor> reborn) {
        super(label, casters, targets);
        this.reborn = reborn;
    }

    @Override
    void draw(Graphics g) {
        for (int i = 0; i < targets.length; i++) {
            // Targets that are also casters are skipped here because the caster loop draws them.
            if (!reborn.contains(targets[i]) && !TurnEffect.includes(casters, targets[i])) {
                drawUnit(g, targets[i], battle, 0);
            }
        }
        for (int i = 0; i < casters.length; i++) {
            if (!reborn.contains(casters[i])) {
                drawUnit(g, casters[i], battle, 0);
            }
        }
        // Before the first update the reborn units are still where they fell: draw nothing yet.
        if (frame == 0) {
            return;
        }
        // Frame 20 gives alpha 127, reaching 255 from frame 40; frame 30 gives a glow alpha of 127
        // and a diameter of 32 + 120 = 152.
        int alpha = Math.min(255, 255 * frame / 40);
        int glow = 255 * (60 - frame) / 60;
        int d = 32 + frame * 4;
        for (int i = 0; i < reborn.size(); i++) {
            Actor unit = reborn.get(i);
            drawUnitFaded(g, unit, battle, 2, 0, alpha);
            int x = unit.getX();
            int y = unit.getY();
            g.setPaint(new RadialGradient(x, y, d / 2, new float[] { 0.0f, 1.0f },
                    new Color[] { new Color(255, 255, 255, glow), new Color(255, 255, 80, 0) }));
            g.fillOval(x - d / 2, y - d / 2, d, d);
            g.setPaint(null);
        }
    }

    @Override
    void update() {
        if (frame == 0) {
            ServiceLocator.getApplet().playSound("vol_heal");
            // Snapping to the layout cell happens before frame is incremented, so the first
            // visible frame already shows each unit in its cell.
            for (int i = 0; i < reborn.size(); i++) {
                Point p = Layout.getPositionFor(reborn.get(i));
                reborn.get(i).setX(p.getX());
                reborn.get(i).setY(p.getY());
            }
        }
        frame++;
        // Unlike the damage effects, this one ends at frame 60 without waiting on any unit.
        if (60 <= frame) {
            finish();
        }
    }
}
