/*
 * Slides a translucent copy of the first defender's third sprite from each target to the caster at
 * the same index over 60 frames. Every unit is held in pose 2, and the effect finishes at frame
 * 60.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.ServiceLocator;

public class ImageSlideEffect extends BattleEffect {
  private Image icon;

  public ImageSlideEffect(String label, Actor[] offensives, Actor[] defensives) {
    super(label, offensives, defensives);

    Image[] poses = battle.getSprites(defensives[0]);
    icon = poses[2];
    ServiceLocator.getApplet().playSound("vol_change1");
  }

  @Override
  void draw(Graphics graphics) {
    for (int i = 0; i < casters.length; i++) {
      drawUnit(graphics, casters[i], battle, 2);
    }

    for (int i = 0; i < targets.length; i++) {
      drawUnit(graphics, targets[i], battle, 2);
    }

    icon.setAlpha(0x66);

    for (int i = 0; i < targets.length; i++) {
      // Linear interpolation puts the icon halfway between target and caster at frame 30; casters
      // must be at least as long as targets.
      int x = targets[i].getX()
          + frame * (casters[i].getX() - targets[i].getX()) / 60;
      int y = targets[i].getY()
          + frame * (casters[i].getY() - targets[i].getY()) / 60;
      graphics.drawImage(icon, x - 32, y - 32);
    }

    icon.setAlpha(255);
  }

  @Override
  void update() {
    frame++;
    if (60 <= frame) {
      finish();
    }
  }
}
