package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.MirrorIcon;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.ServiceLocator;

/**
 * Ranged attack effect: an arrow flies from each caster towards the first target.
 */
public class ArrowEffect extends BattleEffect
{
   private int[]     casterDmg;
   private int[]     targetDmg;
   private boolean[] reflected;
   private boolean[] countered;

   public ArrowEffect( String label, Actor[] casters, Actor[] targets, int[] casterDmg, int[] targetDmg, boolean[] reflected,
                       boolean[] countered )
   {
      super( label, casters, targets );
      this.casterDmg = casterDmg;
      this.targetDmg = targetDmg;
      this.reflected = reflected;
      this.countered = countered;
   }
   
   /**
    * The arrow rests at the shooter until frame 16, then closes on targets[0] by 1/16 of the
    * gap per frame, capped at frame 30. If reflected[0] is set, it heads back after frame 24. For
    * example, frame 28 gives 24 - 16 = 8, which is halfway, and frame 38 gives 0, which is back
    * home. It is gone after frame 44.
    */
   private final void drawArrow( Graphics g, Actor unit, int frame )
   {
      if ( frame > 44 )
         return;

      // Arrow outline: x coordinates, then y coordinates
      int[][] p = new int[][] {
         { -32, -48, -16, 0, 30, 25, 40, 25, 30, 0, -16, -48 },
         { 10, 2, 2, 8, 8, 5, 10, 15, 12, 12, 18, 18 } };

      // flip
      if ( unit.isRightSide() )
      {
         for ( int i = 0; i < p[0].length; ++i )
         {
            p[0][i] *= -1;
         }
      }
      // turn around once the first target reflects it
      if ( reflected[0] && frame > 24 )
      {
         for ( int i = 0; i < p[0].length; ++i )
         {
            // Undoes the facing flip so the arrow points back toward the shooter.
            p[0][i] *= -1;
         }
      }
      // position
      int posX = unit.getX();
      int posY = unit.getY();
      if ( frame > 16 )
      {
         // just move it between them
         int target = 30;
         int actualTarget;
         int offsetX = targets[0].getX();
         int offsetY = targets[0].getY();
         if ( target >= frame )
            target = frame;
         // flying home
         if ( reflected[0] && frame > 24 )
         {
            target += 24 - frame;
            if ( target < 16 )
               target = 16;
         }
         actualTarget = target - 16;
         posX += actualTarget * ( offsetX - posX ) / 16;
         posY += actualTarget * ( offsetY - posY ) / 16;
      }
      for ( int i = 0; i < p[0].length; ++i )
      {
         p[0][i] += posX;
         p[1][i] += posY;
      }
      // draw it
      g.setColor( Color.DEFAULT );
      g.fillPolygon( p );
      g.setColor( Color.DEFAULT.darker() );
      g.drawPolygon( p );
   }
   
   @Override
   void draw( Graphics g )
   {
      for ( int i = 0; i < casters.length; ++i )
      {
         int pose = 3;
         if ( frame > 16 )
         {
            // After release, shooters that take damage use pose 5. casterDmg runs parallel to
            // casters.
            pose = casterDmg[i] < 0 ? 5 : 4;
         }
         drawUnitShifted( g, casters[i], battle, pose, frame > 16 ? casterDmg[i] : 0 );
         if ( frame < 44 )
            drawArrow( g, casters[i], frame );
      }
      for ( int i = 0; i < targets.length; ++i )
      {
         int pose = 0;
         // Targets that did not reflect switch to pose 5 once damage lands at frame 32.
         if ( frame > 32 && !reflected[i] )
         {
            pose = 5;
         }
         drawUnitShifted( g, targets[i], battle, pose, frame > 32 ? targetDmg[i] : 0 );
         // mark targets that reflected or countered
         if ( countered[i] || reflected[i] )
         {
            MirrorIcon.drawMirror( g, targets[i], reflected[i] );
         }
      }
   }

   @Override
   void update()
   {
      if ( frame == 16 )
      {
         ServiceLocator.getApplet().playSound( "vol_bow" );
      }
      if ( frame == 31 )
      {
         // The reflect sound plays when the shooter is damaged but the first target is not.
         if ( casterDmg[0] != 0 && targetDmg[0] == 0 )
            ServiceLocator.getApplet().playSound( "vol_reflect" );
      }
      // inject damage
      if ( frame == 32 )
      {
         addDamagePopups( casters, casterDmg );
         addDamagePopups( targets, targetDmg );
         playHitSound( casters, targets, casterDmg, targetDmg );
      }
      // finish animation or loop
      frame++;
      // After frame 80 the effect only ends once no on-screen unit would die. Otherwise frame
      // keeps climbing.
      if ( frame > 80 )
      {
         if ( hasNoLethalHit( casters, targets, casterDmg, targetDmg ) )
            finish();
      }
   }
}
