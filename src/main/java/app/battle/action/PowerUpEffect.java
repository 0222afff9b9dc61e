/*
 * Shows a 40-frame power-up. The power-up sound plays on construction, and each caster, drawn in
 * pose 2, is covered by a white-to-yellow radial glow that widens and fades until the effect
 * finishes.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.RadialGradient;
import app.engine.core.ServiceLocator;

public class PowerUpEffect extends BattleEffect {
  public PowerUpEffect(String label, Actor[] offensives, Actor[] defensives) {
    super(label, offensives, defensives);
    ServiceLocator.getApplet().playSound("vol_power_up");
  }

  @Override
  void draw(Graphics graphics) {
    for (int i = 0; i < casters.length; i++) {
      drawUnit(graphics, casters[i], battle, 2);

      // Alpha goes from 255 to 0 over 40 frames while the diameter grows from 64 by 8 per frame,
      // so at frame 20 the glow is 224 px at about half alpha.
      int a = MathUtil.round(255 * (1.0f - frame / 40.0f));
      if (0 <= a) {
        int d = 64 + frame * 8;
        int x = casters[i].getX();
        int y = casters[i].getY();
        graphics.setPaint(new RadialGradient(
            x, y, d / 2, new float[] { 0.0f, 1.0f },
            new Color[] { new Color(255, 255, 255, a), new Color(255, 255, 80, a) }));
        graphics.fillOval(x - d / 2, y - d / 2, d, d);
        graphics.setPaint(null);
      }
    }
  }

  @Override
  void update() {
    frame++;
    if (40 <= frame) {
      finish();
    }
  }
}
