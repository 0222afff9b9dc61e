/*
 * Animates a cheer in two phases: phase 0 grows a fading pink-and-white radial burst over each
 * caster, and phase 1 shrinks a brightening burst onto each target. The constructor plays the
 * cheer sound at once. update advances frame, moves to phase 1 once frame reaches 60, adds status
 * popups for the targets when frame is 50 in phase 1, and finishes at 120. draw picks the renderer
 * for the current phase.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.RadialGradient;
import app.engine.core.ServiceLocator;

public class CheerEffect extends BattleEffect {
  private int[] popups;

  public CheerEffect(String label, Actor[] offensives, Actor[] defensives, int[] popups) {
    super(label, offensives, defensives);

    this.popups = popups;
    ServiceLocator.getApplet().playSound("vol_cheer");
  }

  private final void drawBurstIn(Graphics graphics) {
    // When the first target is the first caster, the targets are skipped so that actor is not
    // drawn twice.
    if (targets[0] != casters[0]) {
      for (int i = 0; i < targets.length; i++) {
        drawUnit(graphics, targets[i], battle, 0);
      }
    }

    for (int i = 0; i < casters.length; i++) {
      drawUnit(graphics, casters[i], battle, 3);

      // Alpha falls linearly from 255 at frame 0 to 0 at frame 60, about 128 at frame 30; past 60
      // it goes negative and the burst is skipped.
      int a = MathUtil.round(255 * (1.0f - frame / 60.0f));
      if (0 <= a) {
        // Diameter grows 8 px per frame from 16, so it is 256 at frame 30.
        int d = 16 + frame * 8;
        int x = casters[i].getX();
        int y = casters[i].getY();
        graphics.setPaint(new RadialGradient(
            x, y, d / 2, new float[] { 0.0f, 1.0f },
            new Color[] { new Color(255, 255, 255, a), new Color(255, 80, 255, a) }));
        graphics.fillOval(x - d / 2, y - d / 2, d, d);
        graphics.setPaint(null);
      }
    }
  }

  private final void drawBurstOut(Graphics graphics) {
    if (targets[0] != casters[0]) {
      for (int i = 0; i < casters.length; i++) {
        drawUnit(graphics, casters[i], battle, 4);
      }
    }

    for (int i = 0; i < targets.length; i++) {
      drawUnit(graphics, targets[i], battle, 2);

      if (frame < 60) {
        int a = MathUtil.round(frame / 60.0f * 255.0f);
        if (255 < a) {
          a = 255;
        }

        // Diameter shrinks as frame rises, from 504 at frame 0 to 32 at frame 59, so the burst
        // closes in on the target.
        int d = 16 + (60 - frame + 1) * 8;
        int x = targets[i].getX();
        int y = targets[i].getY();
        RadialGradient gradient = new RadialGradient(
            x, y, d / 2, new float[] { 0.0f, 1.0f },
            new Color[] { new Color(255, 255, 255, a), new Color(255, 80, 255, a) });
        graphics.setPaint(gradient);
        graphics.fillOval(x - d / 2, y - d / 2, d, d);
        graphics.setPaint(null);
      }
    }
  }

  @Override
  void draw(Graphics graphics) {
    switch (phase) {
    case 0 :
      drawBurstIn(graphics);
      break;

    case 1 :
      drawBurstOut(graphics);
      break;
    }
  }

  @Override
  void update() {
    frame++;
    switch (phase) {
    case 0 :
      if (frame == 60) {
        setPhase(1);
      }
      break;

    case 1 :
      if (frame == 50) {
        addStatusPopups(targets, popups);
      }

      if (120 == frame) {
        finish();
      }
      break;
    }
  }
}
