package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.MirrorIcon;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.ServiceLocator;

public class SwordSlashEffect extends BattleEffect {
  private int[] rightDmg, leftDmg;

  private boolean[] countered, reflected;

  public SwordSlashEffect(String label,
      Actor[] offensives, Actor[] defensives, int[] leftDmg, int[] rightDmg, boolean[] reflected, boolean[] countered) {

    super(label, offensives, defensives);

    this.leftDmg = leftDmg;
    this.rightDmg = rightDmg;
    this.reflected = reflected;
    this.countered = countered;
  }

  private final void drawSlash(Graphics graphics, Actor unit, int glide) {
    // The arrays are built fresh on each call because they are mirrored and translated in place.
    int[][] slash = null;

    // Glide under 4, negative included, draws a horizontal sliver, 4 to 7 a diagonal quad, 8 to 11
    // a vertical sliver, 12 or more nothing.
    if (glide < 4) {
      slash = new int[][] { { 60, -5, 5 }, { -60, -5, 5 } };
    } else if (glide < 8) {
      slash = new int[][] { { 60, -5, -60, 5 }, { -60, -5, 60, 5 } };
    } else if (glide < 12) {
      slash = new int[][] { { -5, -60, 5 }, { -5, 60, 5 } };
    }

    if (slash != null) {
      if (unit.isRightSide()) {
        for (int i = 0; i < slash[0].length; i++) {
          slash[0][i] *= -1;
        }
      }

      int trueX = unit.getX();
      int trueY = unit.getY();
      for (int i = 0; i < slash[0].length; i++) {
        slash[0][i] += trueX;
        slash[1][i] += trueY;
      }

      graphics.setColor(Color.WHITE);
      graphics.fillPolygon(slash);
    }
  }

  @Override
  void draw(Graphics graphics) {
    for (int i = 0; i < leftUnits.length; i++) {

      // Pose is 3 to frame 10, 4 for 11 to 15, 3 for 16 to 20 and 4 after, giving two swings;
      // after 20 negative damage adds one.
      int pose = frame <= 10 ? 3 : (20 < frame ? 4 : (frame < 16 ? 4 : 3));
      if (20 < frame && leftDmg[i] < 0) {
        pose++;
      }

      drawUnitShifted(graphics, leftUnits[i], battle, pose,
          22 < frame ? leftDmg[i] : 0);

      if (10 < frame && (countered[i] || reflected[i])) {
        if (22 < frame) {
          drawSlash(graphics, leftUnits[i], frame - 24);
        } else {
          drawSlash(graphics, leftUnits[i], frame - 12);
        }
      }
    }

    for (int i = 0; i < rightUnits.length; i++) {
      int pose = 10 < frame && !reflected[i] ? 5 : 0;

      drawUnitShifted(graphics, rightUnits[i], battle, pose,
          22 < frame ? rightDmg[i] : 0);

      if (countered[i] || reflected[i]) {
        MirrorIcon.drawMirror(graphics, rightUnits[i], reflected[i]);
      }

      if (10 < frame && !reflected[i]) {
        if (22 < frame) {
          drawSlash(graphics, rightUnits[i], frame - 24);
        } else {
          drawSlash(graphics, rightUnits[i], frame - 12);
        }
      }
    }
  }

  @Override
  void update() {
    // Both swings play the reflect sound only when the first attacker's damage is nonzero
    // and the first target's is zero.
    if (frame == 10 || frame == 22) {
      if (leftDmg[0] != 0 && rightDmg[0] == 0) {
        ServiceLocator.getApplet().playSound("vol_reflect");
      } else {
        ServiceLocator.getApplet().playSound("vol_sword");
      }
    }

    if (frame == 24) {
      addDamagePopups(leftUnits, leftDmg);
      addDamagePopups(rightUnits, rightDmg);

      playHitSound(leftUnits, rightUnits, leftDmg, rightDmg);
    }

    // frame is compared before incrementing; from 72 the effect ends only once hasNoLethalHit
    // holds.
    if (72 <= frame++) {
      if (hasNoLethalHit(leftUnits, rightUnits, leftDmg, rightDmg)) {
        finish();
      }
    }
  }
}
