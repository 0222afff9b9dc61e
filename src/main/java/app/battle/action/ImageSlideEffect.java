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
    for (int i = 0; i < leftUnits.length; i++) {
      drawUnit(graphics, leftUnits[i], battle, 2);
    }

    for (int i = 0; i < rightUnits.length; i++) {
      drawUnit(graphics, rightUnits[i], battle, 2);
    }

    // setAlpha changes the image itself, so it is set back to 255 after the ghosts are drawn.
    icon.setAlpha(0x66);

    for (int i = 0; i < rightUnits.length; i++) {
      // Each ghost glides from target i to caster i over 60 frames; offensives needs at least as
      // many entries as defensives.
      int x = rightUnits[i].getX()
          + frame * (leftUnits[i].getX() - rightUnits[i].getX()) / 60;
      int y = rightUnits[i].getY()
          + frame * (leftUnits[i].getY() - rightUnits[i].getY()) / 60;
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
