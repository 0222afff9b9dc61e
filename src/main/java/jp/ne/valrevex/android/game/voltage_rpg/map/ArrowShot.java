/*
 * Draws an arrow-shaped polygon that moves in a straight line from a start point to an end point,
 * playing a bow sound when it is created and a second sound when it arrives. paint places the
 * arrow from the inherited count, and update uses the same counter to time the impact sound and to
 * dispose of the event.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.ServiceLocator;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

/**
 * 矢を撃つ
 *
 */
public class ArrowShot
  extends GameEvent
{
  private int startX;
  private int startY;
  private int endX;
  private int endY;

  /**
   * Coordinates are rounded to whole pixels once, so paint only does integer offsets.
   */
  public ArrowShot(double pStartX,double pStartY,double pEndX,double pEndY)
  {
    startX = MathUtil.round(pStartX);
    startY = MathUtil.round(pStartY);
    endX = MathUtil.round(pEndX);
    endY = MathUtil.round(pEndY);
    ServiceLocator.getApplet().playSound("vol_bow");
    initialize();
  }

  @Override
  protected void paint(Graphics g) {
    // Polygon points relative to the arrow's position: x values in the first row, y values in the
    // second. The array is rebuilt on each call because the loop below shifts it in place.
    int[][] shape = {
                        {-32, -48, -16, 0, 30, 25, 40, 25,  30, 0,-16,-48},
                        {10, 2, 2, 8, 8, 5, 10, 15, 12, 12, 18, 18}
                    };
    int sx = startX;
    int sy = startY;
    int f = count;
    // Clamping at 16 makes the arrow travel for 16 ticks and then stay at the end point until
    // disposal.
    if(16<f) f = 16;
    // Linear interpolation, for example start 0, end 160, f 8 gives 0 + 8*160/16 = 80, which is
    // halfway.
    int x = (int)(sx + (double)(f*(endX-sx)) / 16);
    int y = (int)(sy + (double)(f*(endY-sy)) / 16);
    for( int i=0;i<shape[0].length;i++ ) {
      shape[0][i] += x;
      shape[1][i] += y;
    }
    g.setColor(Color.PRIMARY);
    g.fillPolygon(shape);
    g.setColor(Color.PRIMARY.darker());
    g.drawPolygon(shape);
  }

  @Override
  protected void update()
  {
    // Tick 16 is the tick where the arrow first reaches its end point.
    if(16 == count) {
      ServiceLocator.getApplet().playSound("vol_dead");
    }

    if(50<=count) {
      dispose();
    }
  }
}
