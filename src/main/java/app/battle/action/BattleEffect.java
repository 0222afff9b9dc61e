/*
 * Base for timed battle animations: a subclass advances frame in update(), draws in draw() and
 * calls finish(), after which isFinished() returns true. The helpers take amount arrays that run
 * parallel to the unit arrays, a negative amount being damage, and turn them into number popups, a
 * hit or death sound and a check for lethal hits in view. The draw helpers tilt and lift any unit
 * whose health plus its pending amount is zero or less.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.BattleField;
import app.character.editor.BattleScene;
import app.character.editor.CharacterIcons;
import app.character.editor.Layout;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.Point;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;

public abstract class BattleEffect
{
   protected String  label;
   protected Actor[] casters;
   protected Actor[] targets;

   static BattleField                battle;
   private boolean                   finished;
   /**
    * Animation clock counted in update() calls; subclasses time their steps by fixed frame
    * numbers, and it also sets the tilt of dying units.
    */
   protected int                     frame;
   protected int                     phase;
   /**
    * Static and shared by every effect, so it must be assigned before any effect adds a popup, or
    * add fails on a null reference.
    */
   static SelectableList<DamageNumbers> damageNumbers;

   public BattleEffect( String label, Actor[] casters, Actor[] targets )
   {
      this.label = label;
      this.casters = casters;
      this.targets = targets;
   }

   /**
    * Moves to the given phase and restarts the animation clock.
    */
   void setPhase( int phase )
   {
      this.phase = phase;
      frame = 0;
   }
   
   void addDamagePopups( Actor[] units, int[] amount )
   {
      for ( int i = 0; i < units.length; ++i )
      {
         // Zero amounts add no popup.
         if ( amount[i] != 0 )
         {
            Point p = Layout.getPositionFor( units[i] );
            damageNumbers.add( new DamageNumbers( MathUtil.round( p.getX() ), MathUtil.round( p.getY() ),
                                                  amount[i] ) );
         }
      }
   }
   
   void addStatusPopups( Actor[] units, int[] amount )
   {
      for ( int i = 0; i < units.length; ++i )
      {
         // Unlike addDamagePopups, every unit gets a popup, zero amounts included, and
         // DamageNumbers gets the extra argument 2.
         Point p = Layout.getPositionFor( units[i] );
         damageNumbers.add( new DamageNumbers( MathUtil.round( p.getX() ), MathUtil.round( p.getY() ),
                                               amount[i], 2 ) );
      }
   }
   
   /**
    * False if a unit inside the visible area would have its health drop to
    * zero or below.
    */
   boolean hasNoLethalHit( Actor[] casters, Actor[] targets, int[] casterDmg, int[] targetDmg )
   {
      // Either side is skipped by passing a null array; a unit counts as killed when its health
      // plus its amount is zero or less, e.g. 12 health and -12.
      if ( casters != null && casterDmg != null )
      {
         for ( int i = 0; i < casters.length; ++i )
         {
            if ( casters[i].getHp() + casterDmg[i] <= 0 )
            {
               // Units outside the visible area are ignored
               if ( -64 >= casters[i].getX() )
                  continue;
               if ( casters[i].getX() >= BattleScene.getAreaRight() + 64 )
                  continue;
               // No lower y bound is tested: only y of -64 or less is skipped, e.g. y -70 gives -6
               // and is ignored.
               if ( 0 >= casters[i].getY() + 64 )
                  continue;
               return false;
            }
         }
      }
      if ( targets != null && targetDmg != null )
      {
         for ( int i = 0; i < targets.length; ++i )
         {
            if ( targets[i].getHp() + targetDmg[i] <= 0 )
            {
               // Units outside the visible area are ignored
               if ( -64 >= targets[i].getX() )
                  continue;
               if ( targets[i].getX() >= BattleScene.getAreaRight() + 64 )
                  continue;
               if ( 0 >= targets[i].getY() + 64 )
                  continue;
               return false;
            }
         }
      }
      return true;
   }
   
   /**
    * Death outranks hurt. The first caster that is dying or hurt decides the sound, and the
    * targets are checked only if the casters gave neither. Positive amounts play nothing.
    */
   void playHitSound( Actor[] casters, Actor[] targets, int[] casterDmg, int[] targetDmg )
   {
      boolean dead = false;
      boolean hurt = false;
      if ( casters != null && casterDmg != null )
      {
         // Example: casters at 40 health with amounts -3 then -50 give vol_damage, because the
         // first caster, left with 37, already ends the loop and the second is never checked.
         loop: for ( int i = 0; i < casters.length; ++i )
         {
            if ( casters[i].getHp() + casterDmg[i] <= 0 )
            {
               dead = true;
               break loop;
            }
            else if ( casterDmg[i] < 0 )
            {
               hurt = true;
               break loop;
            }
         }
      }
      if ( targets != null && targetDmg != null && !hurt && !dead )
      {
         loop: for ( int i = 0; i < targets.length; ++i )
         {
            if ( targets[i].getHp() + targetDmg[i] <= 0 )
            {
               dead = true;
               break loop;
            }
            else if ( targetDmg[i] < 0 )
            {
               hurt = true;
               break loop;
            }
         }
      }
      if ( dead )
      {
         ServiceLocator.getApplet().playSound( "vol_dead" );
      }
      else if ( hurt )
      {
         ServiceLocator.getApplet().playSound( "vol_damage" );
      }
      else
      {
         return;
      }
   }

   /** Hook for subclasses; does nothing by default. */
   void onStart()
   {
   }
   
   abstract void update();

   abstract void draw( Graphics g );

   void finish()
   {
      this.finished = true;
   }

   boolean isFinished()
   {
      return finished;
   }

   void drawUnit( Graphics g, Actor unit, BattleField battle, int pose )
   {
      drawUnitShifted( g, unit, battle, pose, 0 );
   }

   void drawUnitShifted( Graphics g, Actor unit, BattleField battle, int pose, int dmg )
   {
      drawUnitFaded( g, unit, battle, pose, dmg, 255 );
   }
   
   void drawUnitFaded( Graphics g, Actor unit, BattleField battle, int pose, int dmg, int alpha )
   {
      boolean isDying = false;
      // With dmg 0, as drawUnit passes, a unit already at zero health or less is drawn dying too.
      if ( unit.getHp() + dmg <= 0 )
      {
         // mini jump
         isDying = true;
      }
      if ( isDying )
      {
         // The shift is written back to the unit, so every draw call moves a dying unit another 5
         // outward and 5 up for as long as the effect keeps drawing it.
         unit.setX( unit.getX() + ( unit.isRightSide() ? 1 : -1 ) * 5 );
         unit.setY( unit.getY() - 5 );
         g.save();
         // Integer division makes the angle grow by one every 8 frames, e.g. frame 20 gives 2,
         // with right-side units turned the opposite way.
         g.rotate( +frame * ( unit.isRightSide() ? -1 : +1 ) / 8, unit.getX(), unit.getY() );
      }
      // draw unit
      CharacterIcons.drawCharacter( g, unit, battle, pose, alpha, unit.getX(), unit.getY() );
      if ( isDying )
         g.restore();
   }
   
   void drawUnits( Graphics g, Actor[] units, BattleField battle, int pose )
   {
      for ( int i = 0; i < units.length; ++i )
      {
         drawUnit( g, units[i], battle, pose );
      }
   }
}
