/*
 * Plays a double strike in which both sides can take damage. Casters wind up in pose 3 until frame
 * 8 and pose 4 after that. An orange-red full-screen flash fades from frame 10 to 69, and a sound
 * plays at frame 70. After frame 70, units are drawn shifted by their damage, and targets with
 * negative damage get a white slash. Popups and hit sounds come at frame 72, and from frame 100
 * the effect finishes on the first update where hasNoLethalHit is true.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.SkillType;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.ServiceLocator;

public class DoubleKillEffect extends BattleEffect {
  private int[] casterDmg;
  private int[] targetDmg;

  public DoubleKillEffect(String label, Actor[] offensives, Actor[] defensives, int[] casterDmg, int[] targetDmg) {
    super(label, offensives, defensives);

    this.casterDmg = casterDmg;
    this.targetDmg = targetDmg;
  }

  private void drawSlash(Graphics graphics, Actor unit, int glide) {
    // The shape depends on glide: a triangle for 0-1, a quad for 2-3, another triangle for 4-5 and
    // nothing after that. Row 0 holds x offsets and row 1 holds y offsets. New arrays are built on
    // each call, so the in-place flipping and offsetting never build up.
    int[][] slash = null;

    if (glide < 2) {
      slash = new int[][] { { 60, -5, 5 }, { -60, -5, 5 } };
    } else if (glide < 4) {
      slash = new int[][] { { 60, -5, -60, 5 }, { -60, -5, 60, 5 } };
    } else if (glide < 6) {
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
      int pose = frame <= 8 ? 3 : 4;
      if (70 < frame && casterDmg[i] < 0) {
        pose++;
      }

      drawUnitShifted(graphics, casters[i], battle, pose,
          70 < frame ? casterDmg[i] : 0);
    }

    for (int i = 0; i < targets.length; i++) {
      int pose = 70 < frame && targetDmg[i] < 0 ? 5 : 0;

      drawUnitShifted(graphics, targets[i], battle, pose,
          70 < frame ? targetDmg[i] : 0);

      if (70 < frame && targetDmg[i] < 0) {
        drawSlash(graphics, targets[i], frame - 71);
      }
    }

    if (9 < frame && frame < 70) {
      // Integer division runs before rounding, so frame 40 gives 255*30/60 = 127.
      int a = MathUtil.round(255 * (70 - frame) / 60);
      graphics.setColor(new Color(255, 60, 0, a));
      graphics.fillRect(0, 0,
          ServiceLocator.getApplet().getDrawWidth(),
          ServiceLocator.getApplet().getDrawHeight());
    }
  }

  @Override
  void update() {
    if (frame == 70) {
      // The reflect sound plays only for the DOUBLE_KILL label when the first attacker's damage
      // value is nonzero and the first target's is zero.
      if (label.equals(SkillType.DOUBLE_KILL.toString())
          && casterDmg[0] != 0 && targetDmg[0] == 0) {
        ServiceLocator.getApplet().playSound("vol_reflect");
      } else {
        ServiceLocator.getApplet().playSound("vol_sword");
      }
    }

    if (frame == 72) {
      addDamagePopups(casters, casterDmg);
      addDamagePopups(targets, targetDmg);

      playHitSound(casters, targets, casterDmg, targetDmg);
    }

    // frame advances on every call because the post-increment is always evaluated; the finish
    // check starts only once frame was 100.
    if (100 <= frame++) {
      if (hasNoLethalHit(casters, targets, casterDmg, targetDmg)) {
        finish();
      }
    }
  }
}
