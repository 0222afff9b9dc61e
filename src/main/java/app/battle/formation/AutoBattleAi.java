/*
 * Computer-controlled turns for one party: takeTurn picks an action for the active unit, narrows
 * the candidate targets the battle field returns, and issues the command through the scene. The
 * choice runs from stage-specific overrides, through clearing reflect states with REMOVE_SKILL and
 * an occasional guard, to a uniform pick among the caster's usable skills. Instance fields carry
 * across turns whether TRUE_CRITICAL and SWITCH were used, how many DEPUTY considerations to skip
 * and which target ordinary attacks stick to.
 */
package app.battle.formation;

import app.character.editor.Actor;
import app.character.editor.BattleField;
import app.character.editor.BattleScene;
import app.character.editor.Party;
import app.character.editor.SkillType;
import app.engine.core.RandomSource;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;

public class AutoBattleAi extends StageFormation
{
   /**
    * Set once TRUE_CRITICAL is chosen and never cleared, so the skill is offered only once per
    * instance; switchUsed does the same for SWITCH.
    */
   private boolean trueCriticalUsed;
   private boolean switchUsed;
   /**
    * Set to 2 when DEPUTY is chosen; the next two times DEPUTY reaches the skill filter it is
    * skipped and this counts down.
    */
   private int     deputyTurns;
   /**
    * Party index that ordinary attacks stick to; -1 means none, both at start and after SWITCH.
    */
   private int     lastTarget = -1;

   public AutoBattleAi( Party party, BattleScene context, RandomSource random )
   {
      super( party, context, random );
   }

   /** Pick a random target from the others, weighted by job (sorcerers most likely, healers and cheerers never). */
   private final int chooseWeightedTarget( int[] targets, Actor caster, Party builtParty )
   {
      // Needs at least one candidate. With two, the one that is not the caster's own index is
      // returned, e.g. targets {2, 4} with the caster at 2 give 4.
      if ( targets.length == 1 )
         return targets[0];

      if ( targets.length == 2 )
      {
         if ( targets[0] == builtParty.indexOfMember( caster ) )
            return targets[1];
         else
            return targets[0];
      }

      int[] weights = new int[targets.length];
      int total = 0;
      for ( int i = 0; i < targets.length; ++i )
      {
         Actor target = builtParty.getMember( targets[i] );
         // Missing members keep weight 0 like healers and cheerers, so in the weighted case such
         // entries come back only through the all-zero fallback to targets[0].
         if ( target == null )
            continue;

         switch ( target.getCharacterClass() )
         {
            case SORCERER_M:
            case SORCERER_F:
               weights[i] = 5;
               break;
            case ASSASSIN_M:
            case ASSASSIN_F:
               weights[i] = 2;
               break;
            case HEALER_M:
            case HEALER_F:
            case CHEER_M:
            case CHEER_F:
               weights[i] = 0;
               break;
            default:
               weights[i] = 1;
               break;
         }
         total += weights[i];
      }

      if ( total == 0 )
         return targets[0];
      // Roll in 0 to total-1 against running sums: weights {5, 1, 2} give total 8, rolls 0-4 pick
      // the first, 5 the second, and 6-7 fall through to the last.
      int rnd = random.nextInt( total );

      int index = 0;
      for ( int i = 0; i < targets.length - 1; ++i )
      {
         index += weights[i];
         if ( weights[i] == 0 )
            continue;
         if ( rnd < index )
            return targets[i];
      }
      return targets[targets.length - 1];
   }

   private final int chooseTargetExcluding( int[] targets, Party builtParty, int exclude )
   {
      // A single candidate is returned even when it equals exclude.
      if ( targets.length == 1 )
         return targets[0];
      // exclude must appear in targets exactly once for remaining to be filled exactly; takeTurn
      // passes only a value found there. The copy runs backwards, so the others end up in reverse
      // order.
      if ( exclude != -1 )
      {
         int[] remaining = new int[targets.length - 1];
         int index = 0;
         for ( int i = targets.length - 1; i >= 0; --i )
         {
            if ( exclude == targets[i] )
               continue;
            remaining[index] = targets[i];
            ++index;
         }
         targets = remaining;
      }

      int[] weights = new int[targets.length];
      int total = 0;
      for ( int i = 0; i < targets.length; ++i )
      {
         Actor target = builtParty.getMember( targets[i] );
         if ( target == null )
            continue;

         // Weights differ from chooseWeightedTarget: healers get 2 and cheerers 3 instead of 0,
         // and assassins fall under the default 1.
         switch ( target.getCharacterClass() )
         {
            case SORCERER_M:
            case SORCERER_F:
               weights[i] = 5;
               break;
            case HEALER_M:
            case HEALER_F:
               weights[i] = 2;
               break;
            case CHEER_M:
            case CHEER_F:
               weights[i] = 3;
               break;
            default:
               weights[i] = 1;
               break;
         }
         total += weights[i];
      }

      // No weighted candidate found
      if ( total == 0 )
         return targets[0];

      // Same cumulative pick: weights {1, 3, 5} give total 9, roll 0 picks the first, 1-3 the
      // second and 4-8 the last.
      int rnd = random.nextInt( total );

      int index = 0;
      for ( int i = 0; i < targets.length - 1; ++i )
      {
         index += weights[i];
         if ( rnd < index )
            return targets[i];
      }
      return targets[targets.length - 1];
   }

   private final String pickStageSkill( Actor caster )
   {
      String action;
      int stage = ServiceLocator.getApplet().getStage();
      // On the listed stages a caster with the given character number, on some also with a given
      // mark count, gets a fixed skill; every other case returns null so takeTurn chooses
      // normally.
      if ( stage == 8 )
         if ( caster.getCharacterNumber() == 4 && caster.getMarks() == 0 )
            action = SkillType.CHARGE.toString();
         else
            return null;
      else if ( stage == 5 )
         if ( caster.getCharacterNumber() == 2 && caster.getMarks() < 2 )
            action = SkillType.CHARGE.toString();
         else
            return null;
      else if ( stage == 16 )
         if ( caster.getCharacterNumber() == 1 && caster.getMarks() == 0 )
            action = SkillType.DEPUTY.toString();
         else
            return null;
      else if ( stage == 6 )
         if ( caster.getCharacterNumber() == 1 )
            action = SkillType.ANTI_HEALING.toString();
         else
            return null;
      else
         return null;
      return action;
   }

   /** On each turn AI should decide what skill to cast and then find targets. */
   @Override
   public void takeTurn()
   {
      BattleField battleField = context.getBattleField();
      Actor caster = battleField.getActiveUnit();

      String action;
      int[] target;

      int mode = ( (VoltageRpgApplet) ServiceLocator.getApplet() ).getMode();
      // Used only for DEPUTY: outside modes 1 and 2 a caster with any marks never considers it.
      boolean isHost = mode == 2 || mode == 1;

      // special cases based on stages
      action = pickStageSkill( caster );
      // REMOVE_SKILL checks the sword, bow and magic reflected flags in the order of the narrowing
      // below, so the flag cleared there is the one that triggered this choice.
      if ( action == null )
      {
         // Prefer REMOVE_SKILL while some party member still has a removable state.
         if ( party.indexOfFirstSwordReflected() != -1 && caster.canUse( SkillType.REMOVE_SKILL ) )
            action = SkillType.REMOVE_SKILL.toString();
         else if ( party.indexOfFirstBowReflected() != -1 && caster.canUse( SkillType.REMOVE_SKILL ) )
            action = SkillType.REMOVE_SKILL.toString();
         else if ( party.indexOfFirstMagicReflected() != -1 && caster.canUse( SkillType.REMOVE_SKILL ) )
            action = SkillType.REMOVE_SKILL.toString();
         else if ( builtParty.getAttackerIndices().length > 1 && caster.hasSkill( SkillType.CHARGE )
                   && random.nextInt( 16 ) == 0 )
         {
            // Reached only when no reflect flag is pending or the caster cannot use REMOVE_SKILL;
            // a caster with CHARGE, in a party with more than one attacker, then guards on a
            // 1-in-16 roll.
            action = "guard";
         }
         else
         {
            SelectableList<String> skills = new SelectableList<String>();
            // The plain weapon attack is left out for sword users with DOUBLE_ATTACK and magic
            // users with MAGIC_FOCUS.
            if ( !( ( caster.getWeapon().equals( "sword" ) && caster.hasSkill( SkillType.DOUBLE_ATTACK ) ) || ( caster
               .getWeapon().equals( "magic" ) && caster.hasSkill( SkillType.MAGIC_FOCUS ) ) ) )
            {
               skills.add( caster.getWeapon() );
            }

            SkillType[] skilltypes = caster.getSkillTypes();
            for ( int i = 0; i < skilltypes.length; i++ )
            {
               // HP_CHANGE is dropped at a quarter of max health or less unless the caster has
               // REBIRTH; with integer division, max 100 and health 25 drop it.
               if ( skilltypes[i] == SkillType.HP_CHANGE
                    && caster.getMaxHp() / 4 >= caster.getHp() && !caster.hasSkill( SkillType.REBIRTH ) )
                  continue;
               // POWER_CHANGE needs power above 60, SWITCH needs a shared lane and no earlier
               // switch, and CHARGE is dropped on a 1-in-2 roll.
               if ( skilltypes[i] == SkillType.POWER_CHANGE && 60 >= caster.getPower() )
                  continue;
               if ( skilltypes[i] == SkillType.SWITCH && ( switchUsed || !party.hasSharedLane() ) )
                  continue;
               if ( skilltypes[i] == SkillType.TRUE_CRITICAL && trueCriticalUsed )
                  continue;
               if ( skilltypes[i] == SkillType.CHARGE && random.nextInt( 2 ) == 0 )
                  continue;
               if ( skilltypes[i] == SkillType.DEPUTY )
               {
                  // The countdown only runs when a DEPUTY caster reaches this filter, so turns
                  // decided by a stage skill or REMOVE_SKILL do not use it up.
                  if ( deputyTurns > 0 )
                  {
                     --deputyTurns;
                     continue;
                  }
                  else if ( !isHost && caster.getMarks() != 0 )
                     continue;
               }

               if ( caster.canUse( skilltypes[i] ) )
                  skills.add( skilltypes[i].toString() );
            }

            // With no candidates the weapon is used, even one left out above.
            if ( skills.size() == 0 )
               action = caster.getWeapon();
            else
               action = skills.get( random.nextInt( skills.size() ) );
         }
      }

      // Find all possible targets for the chosen skill.
      target = battleField.findTargets( action, caster );

      // Narrow the targets down depending on the action.
      if ( action.equals( SkillType.REMOVE_SKILL.toString() )
           && party.indexOfFirstSwordReflected() != -1 )
      {
         // The flag is cleared when the choice is made, before the command is carried out.
         int index = party.indexOfFirstSwordReflected();
         target = new int[] { index };
         party.getMember( index ).setSwordReflected( false );
      }
      else if ( action.equals( SkillType.REMOVE_SKILL.toString() )
                && party.indexOfFirstBowReflected() != -1 )
      {
         int index = party.indexOfFirstBowReflected();
         target = new int[] { index };
         party.getMember( index ).setBowReflected( false );
      }
      else if ( action.equals( SkillType.REMOVE_SKILL.toString() )
                && party.indexOfFirstMagicReflected() != -1 )
      {
         int index = party.indexOfFirstMagicReflected();
         target = new int[] { index };
         party.getMember( index ).setMagicReflected( false );
      }
      else if ( action.equals( "magic" ) || action.equals( "guard" ) )
      {
         // Keep all targets.
      }
      else if ( action.equals( "heal" ) )
      {
         // The hurt member with the lowest current health wins, ties keeping the earlier one; e.g.
         // 30 of 100 beats 40 of 50.
         Actor[] livingMembers = builtParty.getLivingMembers();
         Actor targetUnit = null;

         // Find an ally that needs healing most.
         for ( int i = 0; i < livingMembers.length; ++i )
         {
            if ( livingMembers[i].getHp() < livingMembers[i].getMaxHp() )
            {
               if ( targetUnit == null )
                  targetUnit = livingMembers[i];
               else if ( livingMembers[i].getHp() < targetUnit.getHp() )
                  targetUnit = livingMembers[i];
            }
         }

         if ( targetUnit == null )
         {
            // Guard when nobody is hurt.
            action = "guard";
            // Targets are looked up again because they depend on the action.
            target = battleField.findTargets( action, caster );
         }
         else
         {
            int index = builtParty.indexOfMember( targetUnit );
            target = new int[] { index };
         }
      }
      else if ( action.equals( "cheer" ) || action.equals( SkillType.HIGH_TEMPO.toString() ) )
      {
         int[] attackers = null;

         // A single candidate is kept. Otherwise builtParty's attacker indices replace the
         // candidates when there are any, without being checked against what findTargets returned.
         if ( target.length != 1 )
         {
            // Prefer the attacker indices.
            attackers = builtParty.getAttackerIndices();
            // Otherwise keep the original targets.
            if ( attackers.length == 0 )
               attackers = target;
            // Choose a target in a 'weighted' way.
            target = new int[] { chooseWeightedTarget( attackers, caster, builtParty ) };
         }
      }
      else if ( action.equals( SkillType.SWITCH.toString() ) )
      {
         // The next ordinary attack then draws a fresh target.
         switchUsed = true;
         lastTarget = -1;
      }
      else if ( action.equals( SkillType.REMOVE_SKILL.toString() )
                || action.equals( SkillType.TRUE_CRITICAL.toString() )
                || action.equals( SkillType.DOUBLE_KILL.toString() )
                || action.equals( SkillType.HP_CHANGE.toString() )
                || action.equals( SkillType.POWER_CHANGE.toString() ) || action.equals( SkillType.SKIP.toString() ) )
      {
         // REMOVE_SKILL lands here only when it came from the skill list with no reflect flag set;
         // one candidate is picked uniformly.
         target = new int[] { target[random.nextInt( target.length )] };
      }
      else
      {
         // Ordinary attacks stay on lastTarget while it is still a candidate. A sword attack whose
         // last target is party's first sword-reflecting member excludes that member instead.
         boolean repeatLast = false;
         int excluded = -1;
         for ( int i = 0; i < target.length; ++i )
         {
            if ( target[i] == lastTarget )
            {
               if ( action.equals( "sword" ) && lastTarget == party.indexOfFirstSwordReflected() )
               {
                  excluded = lastTarget;
                  break;
               }
               repeatLast = true;
               break;
            }
         }

         // If lastTarget is -1 or not among the candidates, a new target is drawn by weight with
         // nothing excluded.
         if ( lastTarget != -1 && repeatLast )
            target = new int[] { lastTarget };
         else
            target = new int[] { chooseTargetExcluding( target, party, excluded ) };
         // Remembered for the next ordinary attack by any caster this instance handles.
         lastTarget = target[0];
      }

      if ( action.equals( SkillType.TRUE_CRITICAL.toString() ) )
         trueCriticalUsed = true;
      if ( action.equals( SkillType.DEPUTY.toString() ) )
         deputyTurns = 2;

      // Prepare the unit and chosen commands.
      caster.prepareTurn();
      // prepareTurn runs before the command is issued, and the unit index is looked up with the
      // caster's side flag.
      context.issueCommand( battleField.getUnitIndex( caster, caster.isRightSide() ),
                            caster.isRightSide(), action, target );
   }
}
