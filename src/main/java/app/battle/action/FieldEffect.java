/*
 * Scene base that holds a battle scene and a level value, and draws the living units of both sides
 * except those found in either of two exception lists.
 */
package app.battle.action;

import app.chat.screen.CachedScene;
import app.character.editor.Actor;
import app.character.editor.BattleField;
import app.character.editor.BattleScene;
import app.character.editor.CharacterIcons;
import app.engine.core.Graphics;
import app.engine.core.SelectableList;

/**
 * Base class for scene effects that keep a reference to the battle scene.
 */
abstract class FieldEffect extends CachedScene
{
   protected int      level;

   private BattleScene battle;

   public FieldEffect( BattleScene battle )
   {
      super();
      this.battle = battle;
   }

   BattleScene getBattle()
   {
      return battle;
   }
   
   public int getLevel()
   {
      return level;
   }

   void drawUnitIfVisible( Graphics g, Actor unit, BattleField battle )
   {
      // Only death is checked, not position; living units are drawn in pose 0 at full alpha.
      if ( unit.isDead() )
         return;
      // draw unit
      CharacterIcons.drawCharacter( g, unit, battle, 0, 255, unit.getX(), unit.getY() );
   }

   void drawUnitsExcept( Graphics g, BattleField battle, SelectableList<Actor> exceptCasters, SelectableList<Actor> exceptTargets )
   {
      Actor[] leftUnits = battle.getSideB().getMembers();
      for ( int i = 0; i < leftUnits.length; ++i )
      {
         if ( exceptCasters.contains( leftUnits[i] ) || exceptTargets.contains( leftUnits[i] ) )
            continue;
         drawUnitIfVisible( g, leftUnits[i], battle );
      }
      // Side B is read from the field passed in, but side A from the stored scene's field, so the
      // two lists come from different fields if another field is passed.
      Actor[] rightUnits = getBattle().getBattleField().getSideA().getMembers();
      for ( int i = 0; i < rightUnits.length; ++i )
      {
         if ( exceptCasters.contains( rightUnits[i] ) || exceptTargets.contains( rightUnits[i] ) )
            continue;
         drawUnitIfVisible( g, rightUnits[i], battle );
      }
   }
   
   public void setLevel( int level )
   {
      this.level = level;
   }
   
}
