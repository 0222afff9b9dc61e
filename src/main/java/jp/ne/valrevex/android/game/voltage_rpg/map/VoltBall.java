/*
 * Animates a charged energy ball: it grows in brightness while charging, flies to a point above
 * its start at the screen's horizontal centre, then flies on to the destination and removes
 * itself. update moves the ball and switches phases by frame count, and paint draws it from the
 * same phase, count and position fields. Sounds mark the firing and the end.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.RadialGradient;
import app.engine.core.ServiceLocator;

public class VoltBall extends GameEvent {
  private int startX;
  private int startY;
  private int targetX;
  private int targetY;
  private int curX;
  private int curY;
  private int endX, endY;

  public VoltBall(double pX, double pY, double pDestX, double pDestY) {
    startX = MathUtil.round(pX);
    startY = MathUtil.round(pY);
    curX = startX;
    curY = startY;
    targetX = ServiceLocator.getApplet().getDrawWidth() / 2;
    // The first leg aims 50 pixels above the start at the screen's horizontal centre; endX and
    // endY wait for the second leg.
    targetY = startY - 50;
    endX = MathUtil.round(pDestX);
    endY = MathUtil.round(pDestY);
   initialize();
  }

  @Override
  protected void update() {
    if (phase == 0) { // charge
      if (count != 60) { return; }
      setPhase(1);
      ServiceLocator.getEffectPlayer().stopSound("vol_charge");
      ServiceLocator.getApplet().playSound("vol_fire");
    } else if (phase == 1) { // attack
      // Linear move over 24 frames; count 24 gives rate 1, so the ball sits exactly on the first
      // target when the second leg starts.
      double rate = ((double) count) / 24;
      curX = MathUtil.round(startX + (targetX - startX) * rate);
      curY = MathUtil.round(startY + (targetY - startY) * rate);
      if (count == 24) {
        // The second leg rebases the start on the current point and reuses targetX/targetY as the
        // destination.
        startX = curX;
        startY = curY;
        targetX = endX;
        targetY = endY;
        setPhase(2);
      }
    } else if (phase == 2) {
      if (count < 20) {
        // Dividing by 19 lets count 19 reach the destination exactly, one frame before count 20
        // ends the effect.
        double rate = ((double) count) / 19;
        curX = MathUtil.round(startX + (targetX - startX) * rate);
        curY = MathUtil.round(startY + (targetY - startY) * rate);
      }
      if (count != 20) { return; }
      // die
      dispose();
      ServiceLocator.getApplet().playSound("vol_dead");
    }
  }

  @Override
  protected void paint(Graphics pG) {
    if (phase == 0) { // charge
      int alpha = (int)(255f * ((float)count / 60f));
      if (alpha > 255) {
        alpha = 255;
      }
      // The charge circle shrinks from 504 pixels at count 0 to 24 at count 60 while alpha rises
      // from 0 to 255; e.g. count 30 gives size 264 and alpha 127.
      int size = 16 + (60 - count + 1) * 8;
      pG.setPaint(new RadialGradient(startX, startY, size / 2, fractions, new Color[]{
          new Color(255, 220, 0, alpha),
          new Color(255, 80, 0, alpha)
      }));
      pG.fillOval(startX - size / 2, startY - size / 2, size, size);
      pG.setPaint(null);
    } else if (phase == 1) { // attack
      int size;
      // Size alternates between 44 and 48 on odd and even frames, so the ball flickers in flight.
      if ((count & 1) == 1) {
        size = 44;
      } else {
        size = 48;
      }
      pG.setPaint(new RadialGradient(curX, curY, size / 2, fractions, colors));
      pG.fillOval(curX - size / 2, curY - size / 2, size, size);
      pG.setPaint(null);
    } else if (phase == 2) { // explode
      int size;
      if ((count & 1) == 1) {
        size = 44;
      } else {
        size = 48;
      }
      if (count <= 20) {
        pG.setPaint(new RadialGradient(curX, curY, size / 2, fractions, colors));
        pG.fillOval(curX - size / 2, curY - size / 2, size, size);
        pG.setPaint(null);
      }
    }
  }

  private static final float[] fractions = new float[]{0.0F, 1.0F};
  private static final Color[] colors = new Color[]{
      new Color(255, 220, 0),
      new Color(255, 80, 0)
  };
}
