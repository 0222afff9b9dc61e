/*
 * Plays a change sound as soon as it is built, then for 120 frames draws every caster and target
 * in pose 2 under a gradient circle centred on each unit that first pulses out and back, then
 * grows while fading out.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.RadialGradient;
import app.engine.core.ServiceLocator;

public class FadeEffect extends BattleEffect
{

   public FadeEffect( String label, Actor[] casters, Actor[] targets )
   {
      super( label, casters, targets );
      ServiceLocator.getApplet().playSound( "vol_change" );
   }
   
   @Override
   void draw( Graphics g )
   {
      for ( int i = 0; i < casters.length; ++i )
      {
         drawUnit( g, casters[i], battle, 2 );
      }
      for ( int i = 0; i < targets.length; ++i )
      {
         drawUnit( g, targets[i], battle, 2 );
      }
      float fade;
      int timeMax;
      // Two fade rates: up to frame 60 the fraction is frame/240, so alpha only falls to about
      // 191; from frame 61 it restarts near 255 and reaches 0 at frame 120, with frame 90 giving
      // about 128.
      if ( 60 < frame )
      {
         fade = frame - 60;
         timeMax = 60;
      }
      else
      {
         fade = frame / 120.0f;
         timeMax = 2;
      }
      
      float fadeFrac = fade / (float) timeMax;
      int alpha = MathUtil.round( 255 * ( 1.0f - ( fadeFrac ) ) );
      if ( alpha < 0 )
         return;
      if ( alpha > 255 )
         alpha = 255;
      // Initiation wave radius.
      int radius;
      // The radius rises by 7 per frame to 219 at frame 29, steps to 226 at 30 and shrinks back to
      // 23 by frame 59, then grows from 16 at frame 60 by 10 per frame.
      if ( frame < 30 )
         radius = 16 + 7 * ( frame );
      else if ( frame < 60 )
         radius = 16 - 7 * ( frame - 60 );
      else
         radius = 16 + 10 * ( frame - 60 );
      for ( int i = 0; i < casters.length; ++i )
      {
         int x = casters[i].getX();
         int y = casters[i].getY();
         g.setPaint( new RadialGradient( x, y, radius / 2,
                           new float[] { 0, 1 }, 
                           new Color[] { new Color( 255, 255, 255, alpha ), new Color( 80, 80, 80, alpha ) } ) );
         g.fillOval( x - radius / 2, y - radius / 2, radius, radius );
         g.setPaint( null );
      }
      for ( int i = 0; i < targets.length; ++i )
      {
         int x = targets[i].getX();
         int y = targets[i].getY();
         g.setPaint( new RadialGradient( x, y, radius / 2,
                           new float[] { 0, 1 }, 
                           new Color[] { new Color( 255, 255, 255, alpha ), new Color( 80, 80, 80, alpha ) } ) );
         g.fillOval( x - radius / 2, y - radius / 2, radius, radius );
         g.setPaint( null );
      }
   }

   @Override
   void update()
   {
      frame++;
      if ( frame >= 60 * 2 )
         finish();
   }
}
