/*
 * Plays a two-swing sword exchange with counter and reflect flags for each index. A sword or
 * reflect sound plays at frames 10 and 22. Each swing then shows a slash on targets that were not
 * reflected and on casters that were countered or reflected. Damage shifts apply after frame 22,
 * and popups and hit sounds come at frame 24. From frame 72 the effect finishes once
 * hasNoLethalHit holds. Damage and flag arrays are read with both caster and target indices, so
 * they must cover both.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.MirrorIcon;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.ServiceLocator;

public class SwordSlashEffect extends BattleEffect {
  private int[] targetDmg, casterDmg;

  private boolean[] countered, reflected;

  public SwordSlashEffect(String label,
      Actor[] offensives, Actor[] defensives, int[] casterDmg, int[] targetDmg, boolean[] reflected, boolean[] countered) {

    super(label, offensives, defensives);

    this.casterDmg = casterDmg;
    this.targetDmg = targetDmg;
    this.reflected = reflected;
    this.countered = countered;
  }

  private final void drawSlash(Graphics graphics, Actor unit, int glide) {
    int[][] slash = null;

    // Each shape is held for 4 glide steps, twice as long as in the double-kill slash, and a
    // negative glide also falls into the first branch.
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
    for (int i = 0; i < casters.length; i++) {

      // Pose is 3 to frame 10, 4 for 11 to 15, 3 for 16 to 20 and 4 after, giving two swings;
      // after 20 negative damage adds one.
      int pose = frame <= 10 ? 3 : (20 < frame ? 4 : (frame < 16 ? 4 : 3));
      if (20 < frame && casterDmg[i] < 0) {
        pose++;
      }

      drawUnitShifted(graphics, casters[i], battle, pose,
          22 < frame ? casterDmg[i] : 0);

      if (10 < frame && (countered[i] || reflected[i])) {
        if (22 < frame) {
          // The first slash uses glide frame-12 while frame is 11 to 22, so it starts at glide -1;
          // the second restarts at glide frame-24 from frame 23.
          drawSlash(graphics, casters[i], frame - 24);
        } else {
          drawSlash(graphics, casters[i], frame - 12);
        }
      }
    }

    for (int i = 0; i < targets.length; i++) {
      // Reflected targets stay in pose 0 and get no slash, while their caster at the same index
      // does get one.
      int pose = 10 < frame && !reflected[i] ? 5 : 0;

      drawUnitShifted(graphics, targets[i], battle, pose,
          22 < frame ? targetDmg[i] : 0);

      if (countered[i] || reflected[i]) {
        MirrorIcon.drawMirror(graphics, targets[i], reflected[i]);
      }

      if (10 < frame && !reflected[i]) {
        if (22 < frame) {
          drawSlash(graphics, targets[i], frame - 24);
        } else {
          drawSlash(graphics, targets[i], frame - 12);
        }
      }
    }
  }

  @Override
  void update() {
    // Both swings play the reflect sound only when the first attacker's damage is nonzero
    // and the first target's is zero.
    if (frame == 10 || frame == 22) {
      if (casterDmg[0] != 0 && targetDmg[0] == 0) {
        ServiceLocator.getApplet().playSound("vol_reflect");
      } else {
        ServiceLocator.getApplet().playSound("vol_sword");
      }
    }

    if (frame == 24) {
      addDamagePopups(casters, casterDmg);
      addDamagePopups(targets, targetDmg);

      playHitSound(casters, targets, casterDmg, targetDmg);
    }

    // frame increments on every call; once frame was 72, the effect waits for hasNoLethalHit
    // before it finishes.
    if (72 <= frame++) {
      if (hasNoLethalHit(casters, targets, casterDmg, targetDmg)) {
        finish();
      }
    }
  }
}
