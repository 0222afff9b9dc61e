/*
 * Turns a stage number into a Party of enemy Actors placed on a grid of columns 0 to 4 and rows 0
 * to 2, and keeps that Party in builtParty as well as returning it. buildStage first refills two
 * name pools and reads the applet mode, then fills the slots from one hand-written layout per
 * stage number. Stages 27, 1002 and 1003 share seven layouts, picked by the knockout enemy number.
 * In expert modes some layouts add skills, swap a class or shuffle positions. Each slot is built
 * by createCharacter, and stages 29 and 31 also ask chooseReflectionSkill, which looks at the
 * weapons of the party given to the constructor.
 */
package app.battle.formation;

import app.character.editor.Actor;
import app.character.editor.BattleScene;
import app.character.editor.CharacterClass;
import app.character.editor.CharacterData;
import app.character.editor.Party;
import app.character.editor.SkillType;
import app.engine.core.MathUtil;
import app.engine.core.Point;
import app.engine.core.RandomSource;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;

/**
 * Builds the enemy party for a stage number, and subclasses supply takeTurn. The party field
 * holds the side the reflection choice is measured against.
 */
public abstract class StageFormation {

	/**
	 * The party passed at construction, not the one buildStage builds. Only chooseReflectionSkill
	 * reads it here, to look for a SEARCH_AVOIDANCE holder and to count its members' weapons.
	 */
	protected Party party;
	protected BattleScene context;
	/**
	 * Null until buildStage has run. Each call replaces it with a new Party, so it always holds
	 * the most recent build.
	 */
	protected Party builtParty;
	
	/**
	 * Set from the constructor and used by createCharacter to draw names. Inside buildStage a
	 * local variable with the same name hides it.
	 */
	protected RandomSource random;
	/**
	 * Name pools, one per gender, that are rebuilt with 40 entries at the start of every
	 * buildStage call. Each unnamed actor takes one entry out.
	 */
	protected SelectableList<String> maleNames;
	protected SelectableList<String> femaleNames;

	/**
	 * Only stores the three references. The name pools stay null until buildStage fills them, so
	 * createCharacter depends on buildStage having run first.
	 */
	public StageFormation(Party pParty,BattleScene pContext,RandomSource pRandom) {
		party = pParty;
		context = pContext;
		random = pRandom;
	}
	
	public abstract void takeTurn();

	/**
	 * Returns null if buildStage has never been called.
	 */
	public Party getBuiltParty() {
		return builtParty;
	}

	/**
	 * The returned Party and builtParty are the same object. A stageNumber with no case, such as
	 * 2, leaves actors null, and that null is what setMembers receives.
	 */
	public Party buildStage(int stageNumber) {
		//初期化
		Strings st = ServiceLocator.getStrings();
		// This local hides the random field for the rest of the method. The random placements in
		// stages 29, 33 and 35 therefore draw from ServiceLocator.random(), while the name draws
		// in createCharacter still use the RandomSource passed to the constructor.
		RandomSource random = ServiceLocator.random();
		maleNames = new SelectableList<String>();
		femaleNames = new SelectableList<String>();
		// With i running from 1 to 40 the keys are character_m1001 through character_m1040, and
		// the same for the f keys. A build names at most five actors, so a pool cannot run empty
		// within one call.
		for (int i = 1; i <= 40; i++) {
			maleNames.add(st.get("character_m" + (1000 + i)));
			femaleNames.add(st.get("character_f" + (1000 + i)));
		}

		VoltageRpgApplet app = (VoltageRpgApplet)ServiceLocator.getApplet();
		int mode = app.getMode();
		boolean isExpert;
		isExpert = false;
		// modes 1 and 2 use the stronger formations
		if(mode==2 || mode==1) {
			isExpert = true;
		}
		
		// In every case, slot i holds character number i + 1. The second createCharacter argument
		// marks the leader, and a non-null third argument fixes the name from the string table
		// instead of drawing one.
		Actor[] actors = null;
		switch(stageNumber) {
			case 1:
				{
				int xPos = 2;
				int yPos = 0;
				actors = new Actor[4];
				// Stage 1 has only four slots. The only mode difference is that the fighter in
				// slot 1 gains DOUBLE_ATTACK in expert.
				actors[0] = createCharacter(1, true, st.get("character3"), CharacterClass.KNIGHT_M, xPos, yPos, null, null);
				yPos = 0;
				actors[1] = createCharacter(2, false, null, CharacterClass.FIGHTER_M, 1, yPos, isExpert ? SkillType.DOUBLE_ATTACK : null, null);
				xPos = 4;
				yPos = 2;
				actors[2] = createCharacter(3, false, null, CharacterClass.HEALER_M, xPos, yPos, SkillType.SEARCH, null);
				yPos = 0;
				actors[3] = createCharacter(4, false, null, CharacterClass.FIGHTER_M, 3, yPos, null, null);
				}
				break;
			case 3:
				{
				int xPos = 2;
				int yPos = 0;
				actors = new Actor[4];
				actors[0] = createCharacter(1, true, st.get("character8"), CharacterClass.KNIGHT_M,xPos,yPos,SkillType.COUNTER,null);
				yPos = 0;
				actors[1] = createCharacter(2, false, null, CharacterClass.FIGHTER_M, 1, yPos, SkillType.POWER_TWICE, null);
				xPos = 2;
				yPos = 2;
				actors[2] = createCharacter(3, false, null, CharacterClass.HEALER_F,xPos,yPos,SkillType.SEARCH,null);
				yPos = 0;
				// Stage 3 also has four slots, and expert adds HP_TWICE only to the last fighter.
				actors[3] = createCharacter(4, false, null, CharacterClass.FIGHTER_M, 3, yPos, isExpert ? SkillType.HP_TWICE : null, null);
				}
				break;
			case 5:
				{
				int xPos = 2;
				int yPos = 2;
				actors = new Actor[5];
				// The leader and slot 1 both take names from the string table. The other three
				// CHEER_F members draw from femaleNames.
				actors[0] = createCharacter(1, true, st.get("character9"), CharacterClass.SORCERER_M, xPos, yPos, SkillType.REFLECTION_BOW, SkillType.DOUBLE_KILL_AVOIDANCE);
				xPos = 2;
				yPos = 1;
				actors[1] = createCharacter(2, false, st.get("character4"), CharacterClass.CHEER_F, xPos, yPos, SkillType.SPEED_TWICE, null);
				xPos = 1;
				yPos = 0;
				actors[2] = createCharacter(3, false, null, CharacterClass.CHEER_F, xPos, yPos, null, null);
				xPos = 2;
				yPos = 0;
				actors[3] = createCharacter(4, false, null, CharacterClass.CHEER_F, xPos, yPos,SkillType.COUNTER, null);
				xPos = 3;
				yPos = 0;
				// The only expert change in stage 5 is POWER_TWICE on this last cheer.
				actors[4] = createCharacter(5, false, null, CharacterClass.CHEER_F, xPos, yPos, isExpert ? SkillType.POWER_TWICE : null, null);
				}
				break;
			case 7:
				{
				int xPos = 2;
				int yPos = 1;
				actors = new Actor[5];
				actors[0] = createCharacter(1, true, st.get("character10"), CharacterClass.SORCERER_M, xPos, yPos,SkillType.DOUBLE_KILL_AVOIDANCE,null);
				xPos = 2;
				yPos = 2;
				actors[1] = createCharacter(2, false, null, CharacterClass.CHEER_F, xPos, yPos, SkillType.SKIP, null);
				xPos = 1;
				yPos = 1;
				// The only expert change in stage 7 is POWER_TWICE on slot 2.
				actors[2] = createCharacter(3, false, null, CharacterClass.CHEER_F, xPos, yPos, isExpert ? SkillType.POWER_TWICE : null, null);
				xPos = 2;
				yPos = 0;
				actors[3] = createCharacter(4, false, null, CharacterClass.CHEER_F, xPos, yPos, SkillType.REFLECTION_SWORD, null);
				xPos = 3;
				yPos = 1;
				actors[4] = createCharacter(5, false, null, CharacterClass.CHEER_F, xPos, yPos, null, null);
				}
				break;
			case 9:
				{
				int xPos = 2;
				int yPos = 2;
				actors = new Actor[5];
				// The leader gains ANTI_HEALING only in expert. In normal modes the leader has no
				// added skill.
				actors[0] = createCharacter(1, true, st.get("character5"), CharacterClass.HEALER_F,xPos,yPos,isExpert ? SkillType.ANTI_HEALING : null,null);
				xPos = 2;
				yPos = 1;
				actors[1] = createCharacter(2, false, null, CharacterClass.KNIGHT_M, xPos, yPos, SkillType.CHARGE, null);
				xPos = 2;
				yPos = 0;
				actors[2] = createCharacter(3, false, null, CharacterClass.KNIGHT_M, xPos, yPos, null, null);
				xPos = 1;
				yPos = 1;
				actors[3] = createCharacter(4, false, null, CharacterClass.FIGHTER_M, xPos, yPos, null, null);
				xPos = 3;
				yPos = 1;
				actors[4] = createCharacter(5, false, null, CharacterClass.FIGHTER_F, xPos, yPos, SkillType.HP_CHANGE, null);
				}
				break;
			case 11:
				{
				int xPos = 2;
				int yPos = 1;
				actors = new Actor[5];
				actors[0] = createCharacter(1, true, st.get("character11"), CharacterClass.HEALER_M, xPos, yPos,SkillType.ANTI_HEALING,null);
				xPos = 2;
				yPos = 2;
				actors[1] = createCharacter(2, false, null, CharacterClass.ARCHER_F, xPos, yPos, SkillType.POWER_TWICE, null);
				xPos = 1;
				yPos = 1;
				actors[2] = createCharacter(3, false, null, CharacterClass.HEALER_F, xPos, yPos,null,null);
				xPos = 2;
				yPos = 0;
				// This fighter always has COUNTER, and gains REFLECTION_BOW as a second skill only
				// in expert.
				actors[3] = createCharacter(4, false, null, CharacterClass.FIGHTER_F, xPos, yPos,SkillType.COUNTER,isExpert ? SkillType.REFLECTION_BOW : null);
				xPos = 3;
				yPos = 1;
				actors[4] = createCharacter(5, false, null, CharacterClass.HEALER_F, xPos, yPos, SkillType.DOUBLE_KILL, null);
				}
				break;
			case 13:
				{
				int xPos = 2;
				int yPos = 2;
				actors = new Actor[5];
				actors[0] = createCharacter(1, true, st.get("character6"), CharacterClass.ARCHER_M, xPos, yPos, SkillType.POWER_TWICE, null);
				xPos = 1;
				yPos = 2;
				// Expert changes two archers' team in stage 13: REFLECTION_MAGIC here and
				// DOUBLE_ATTACK on the fighter in slot 3.
				actors[1] = createCharacter(2, false, null, CharacterClass.ARCHER_M, xPos, yPos, isExpert ? SkillType.REFLECTION_MAGIC : null, null);
				xPos = 3;
				yPos = 2;
				actors[2] = createCharacter(3, false, null, CharacterClass.ARCHER_M, xPos, yPos,null,null);
				xPos = 2;
				yPos = 1;
				actors[3] = createCharacter(4, false, null, CharacterClass.FIGHTER_M, xPos, yPos, isExpert ? SkillType.DOUBLE_ATTACK : null, null);
				xPos = 2;
				yPos = 0;
				actors[4] = createCharacter(5, false, null, CharacterClass.HEALER_F, xPos, yPos, SkillType.COUNTER, null);
				}
				break;
			case 15:
				{
				int xPos = 2;
				int yPos = 1;
				actors = new Actor[5];
				// The named member is not the leader here. The leader flag is set only on
				// character number 5, the knight at (2,0), whose name is drawn from maleNames.
				actors[0] = createCharacter(1, false, st.get("character7"), CharacterClass.ARCHER_F, xPos, yPos,SkillType.POWER_TWICE,null);
				xPos = 1;
				yPos = 2;
				actors[1] = createCharacter(2, false, null, CharacterClass.CHEER_F, xPos, yPos, SkillType.SEARCH, null);
				xPos = 2;
				yPos = 2;
				actors[2] = createCharacter(3, false, null, CharacterClass.CHEER_F, xPos, yPos,SkillType.REMOVE_SKILL,null);
				xPos = 3;
				yPos = 2;
				actors[3] = createCharacter(4, false, null, CharacterClass.CHEER_F, xPos, yPos,  SkillType.CHARGE, null);
				xPos = 2;
				yPos = 0;
				actors[4] = createCharacter(5, true, null, CharacterClass.KNIGHT_M, xPos, yPos, SkillType.REFLECTION_SWORD, SkillType.DOUBLE_KILL_AVOIDANCE);
				}
				break;
			case 17:
				{
				int xPos,yPos;
				xPos = 3;
				yPos = 0;
				actors = new Actor[5];
				// As in stage 15, the named knight is not the leader. The leader flag sits on
				// character number 4, the CHEER_F at (3,1), who gets a drawn female name.
				actors[0] = createCharacter(1, false, st.get("character12"), CharacterClass.KNIGHT_M, xPos, yPos, SkillType.HP_TWICE, null);
				xPos = 1;
				yPos = 0;
				actors[1] = createCharacter(2, false, null, CharacterClass.FIGHTER_M, xPos, yPos, SkillType.DOUBLE_ATTACK, null);
				xPos = 2;
				yPos = 0;
				actors[2] = createCharacter(3, false, null, CharacterClass.FIGHTER_F, xPos, yPos, SkillType.POWER_TWICE, null);
				xPos = 3;
				yPos = 1;
				actors[3] = createCharacter(4, true, null, CharacterClass.CHEER_F, xPos, yPos, SkillType.SWITCH, SkillType.POWER_CHANGE);
				xPos = 2;
				yPos = 1;
				actors[4] = createCharacter(5, false, null, CharacterClass.CHEER_M, xPos, yPos, SkillType.DOUBLE_KILL, null);
				}
				break;
			case 19:
				{
				int xPos = 3;
				int yPos = 1;
				actors = new Actor[5];
				// Stages 19 and 21 do not depend on the mode.
				actors[0] = createCharacter(1, true, st.get("character13"), CharacterClass.SORCERER_M, xPos, yPos,SkillType.POWER_CHANGE,SkillType.DOUBLE_KILL_AVOIDANCE);
				xPos = 1;
				yPos = 2;
				actors[1] = createCharacter(2, false, null, CharacterClass.ARCHER_F, xPos, yPos, SkillType.REBIRTH, null);
				xPos = 3;
				yPos = 2;
				actors[2] = createCharacter(3, false, null, CharacterClass.HEALER_F, xPos, yPos, SkillType.CHARGE, null);
				xPos = 1;
				yPos = 0;
				actors[3] = createCharacter(4, false, null, CharacterClass.KNIGHT_M, xPos, yPos, SkillType.DAMAGE_SHOT, null);
				xPos = 3;
				yPos = 0;
				actors[4] = createCharacter(5, false, null, CharacterClass.KNIGHT_M,xPos, yPos,  SkillType.COUNTER, null);
				}
				break;
			case 21:
				{
				int xPos = 4;
				int yPos = 2;
				actors = new Actor[5];
				actors[0] = createCharacter(1, true, st.get("character14"), CharacterClass.SORCERER_M, xPos, yPos, SkillType.HP_TWICE, SkillType.REBIRTH);
				xPos = 3;
				yPos = 2;
				actors[1] = createCharacter(2, false, null, CharacterClass.SORCERER_M, xPos, yPos, SkillType.POWER_TWICE, null);
				xPos = 4;
				yPos = 1;
				actors[2] = createCharacter(3, false, null, CharacterClass.HEALER_F, xPos, yPos,SkillType.SEARCH_AVOIDANCE, null);
				xPos = 3;
				yPos = 0;
				actors[3] = createCharacter(4, false, null, CharacterClass.CHEER_F, xPos, yPos,SkillType.REFLECTION_SWORD, null);
				xPos = 4;
				yPos = 0;
				actors[4] = createCharacter(5, false, null, CharacterClass.CHEER_M, xPos, yPos, SkillType.COUNTER, null);
				}
				break;
			case 23:
				{
				int xPos = 3;
				int yPos = 1;
				actors = new Actor[5];
				actors[0] = createCharacter(1, true, st.get("character15"), CharacterClass.ASSASSIN_M, xPos, yPos, SkillType.REFLECTION_BOW, SkillType.COUNTER);
				xPos = 4;
				yPos = 1;
				// Stage 23 has two members named from the string table, and only the second gains
				// REBIRTH in expert.
				actors[1] = createCharacter(2, false, st.get("character16"), CharacterClass.ASSASSIN_M, xPos, yPos, SkillType.REFLECTION_MAGIC, isExpert ? SkillType.REBIRTH : null);
				xPos = 2;
				yPos = 1;
				actors[2] = createCharacter(3, false, null, CharacterClass.ASSASSIN_M, xPos, yPos, SkillType.SEARCH, null);
				xPos = 2;
				yPos = 2;
				actors[3] = createCharacter(4, false, null, CharacterClass.HEALER_M, xPos, yPos, SkillType.REFLECTION_SWORD, null);
				xPos = 3;
				yPos = 0;
				actors[4] = createCharacter(5, false, null, CharacterClass.FIGHTER_M, xPos, yPos,  SkillType.SEARCH_AVOIDANCE, null);
				}
				break;
			case 25:
				{
				SkillType skillType;
				int xPos = 3;
				int yPos = 2;
				actors = new Actor[5];
				actors[0] = createCharacter(1, true, st.get("character17"), CharacterClass.ASSASSIN_F, xPos, yPos,SkillType.COUNTER,SkillType.REBIRTH);
				xPos = 0;
				yPos = 2;
				actors[1] = createCharacter(2, false, null, CharacterClass.ASSASSIN_F, xPos, yPos, SkillType.REMOVE_SKILL, null);
				xPos = 4;
				yPos= 2;
				// TRUE_CRITICAL is the default and expert replaces it with SKIP, so the third
				// assassin has exactly one of the two.
				skillType = SkillType.TRUE_CRITICAL;
				if(isExpert) {
					skillType = SkillType.SKIP;
				}
				actors[2] = createCharacter(3, false, null, CharacterClass.ASSASSIN_F, xPos, yPos, skillType, null);
				xPos = 0;
				yPos = 0;
				actors[3] = createCharacter(4, false, null, CharacterClass.CHEER_M, xPos, yPos, SkillType.REFLECTION_SWORD, null);
				xPos = 4;
				yPos= 0;
				actors[4] = createCharacter(5, false, null, CharacterClass.CHEER_M, xPos, yPos,  SkillType.CHARGE, null);
				}
				break;
			case 1002:
			case 1003:
			case 27:
				{
				int xPos,yPos;
				// Stages 27, 1002 and 1003 all read the next knockout enemy number from the applet
				// and choose one of seven layouts by it. Any other number leaves all five slots
				// null. isExpert plays no part in these layouts.
				int enemyNumber = ((VoltageRpgApplet)ServiceLocator.getApplet()).getNextEnemyNumberInKnockoutStage();
				actors = new Actor[5];
				switch(enemyNumber) {
				case 1:
					xPos = 2;
					yPos = 1;
					actors[0] = createCharacter(1, true, st.get("character14_1"), CharacterClass.FIGHTER_F, xPos, yPos,SkillType.DOUBLE_ATTACK,SkillType.POWER_TWICE);
					xPos = 2;
					yPos = 0;
					actors[1] = createCharacter(2, false, null, CharacterClass.FIGHTER_M, xPos, yPos, SkillType.COUNTER,null);
					xPos = 2;
					yPos = 2;
					actors[2] = createCharacter(3, false, null, CharacterClass.FIGHTER_M, xPos, yPos,SkillType.SEARCH_AVOIDANCE,null);
					xPos = 1;
					yPos = 1;
					actors[3] = createCharacter(4, false, null, CharacterClass.FIGHTER_M, xPos, yPos,SkillType.SPEED_TWICE,null);
					xPos = 3;
					yPos = 1;
					actors[4] = createCharacter(5, false, null, CharacterClass.FIGHTER_M, xPos, yPos,SkillType.SKIP,null);
					break;
				case 2:
					xPos = 3;
					yPos= 0;
					actors[0] = createCharacter(1,  true, st.get("character14_2"), CharacterClass.KNIGHT_M, xPos, yPos, SkillType.HP_TWICE, SkillType.DAMAGE_SHOT);
					xPos = 3;
					yPos= 1;
					actors[1] = createCharacter(2,  false, null, CharacterClass.SORCERER_M, xPos, yPos, SkillType.POWER_TWICE, null);
					xPos = 3;
					yPos= 2;
					actors[2] = createCharacter(3,  false, null, CharacterClass.SORCERER_F, xPos, yPos, SkillType.SPEED_TWICE, null);
					xPos = 2;
					yPos= 0;
					actors[3] = createCharacter(4,  false, null, CharacterClass.CHEER_F, xPos, yPos, SkillType.COUNTER, null);
					xPos = 2;
					yPos= 1;
					actors[4] = createCharacter(5,  false, null, CharacterClass.HEALER_M, xPos, yPos, SkillType.REBIRTH, null);
					break;
				case 3:
					xPos = 2;
					yPos= 1;
					actors[0] = createCharacter(1,  true, st.get("character14_3"), CharacterClass.ASSASSIN_F, xPos, yPos, SkillType.SPEED_TWICE, SkillType.REBIRTH);
					xPos = 2;
					yPos= 2;
					actors[1] = createCharacter(2,  false, null, CharacterClass.CHEER_M, xPos, yPos, SkillType.SEARCH_AVOIDANCE, null);
					xPos = 3;
					yPos= 2;
					actors[2] = createCharacter(3,  false, null, CharacterClass.CHEER_M, xPos, yPos, SkillType.HIGH_TEMPO, null);
					xPos = 2;
					yPos= 0;
					actors[3] = createCharacter(4,  false, null, CharacterClass.KNIGHT_F, xPos, yPos, SkillType.HP_TWICE, null);
					xPos = 3;
					yPos= 0;
					actors[4] = createCharacter(5,  false, null, CharacterClass.KNIGHT_F, xPos, yPos, SkillType.COUNTER, null);
					break;
				case 4:
					xPos = 3;
					yPos= 2;
					actors[0] = createCharacter(1,  true, st.get("character14_4"), CharacterClass.HEALER_M, xPos, yPos, SkillType.SPEED_TWICE, SkillType.POWER_TWICE);
					xPos = 2;
					yPos= 2;
					actors[1] = createCharacter(2,  false, null, CharacterClass.CHEER_F, xPos, yPos, SkillType.DOUBLE_KILL, null);
					xPos = 3;
					yPos= 1;
					actors[2] = createCharacter(3,  false, null, CharacterClass.SORCERER_M, xPos, yPos, SkillType.CHARGE, null);
					xPos = 3;
					yPos= 0;
					actors[3] = createCharacter(4,  false, null, CharacterClass.KNIGHT_M, xPos, yPos, SkillType.DOUBLE_ATTACK, null);
					xPos = 2;
					yPos= 0;
					actors[4] = createCharacter(5,  false, null, CharacterClass.FIGHTER_M, xPos, yPos, null, null);
					break;
				case 5:
					xPos = 3;
					yPos= 2;
					actors[0] = createCharacter(1,  true, st.get("character14_5"), CharacterClass.ARCHER_F, xPos, yPos, SkillType.ROUND_BOW, SkillType.REBIRTH);
					xPos = 4;
					yPos= 2;
					actors[1] = createCharacter(2,  false, null, CharacterClass.ARCHER_F, xPos, yPos, SkillType.POWER_TWICE, null);
					xPos = 0;
					yPos= 2;
					actors[2] = createCharacter(3,  false, null, CharacterClass.ARCHER_F, xPos, yPos, SkillType.HP_TWICE, null);
					xPos = 3;
					yPos= 0;
					actors[3] = createCharacter(4,  false, null, CharacterClass.CHEER_M, xPos, yPos, SkillType.SEARCH_AVOIDANCE, null);
					xPos = 4;
					yPos= 0;
					actors[4] = createCharacter(5,  false, null, CharacterClass.CHEER_M, xPos, yPos, SkillType.CHARGE, null);
					break;
				case 6:
					xPos = 1;
					yPos= 0;
					// Layout 6 gives its leader no added skill. Its only added skills are
					// HIGH_TEMPO on slot 2 and MASK on slot 4.
					actors[0] = createCharacter(1,  true, st.get("character14_6"), CharacterClass.CHEER_M, xPos, yPos, null, null);
					xPos = 2;
					yPos= 0;
					actors[1] = createCharacter(2,  false, null, CharacterClass.CHEER_M, xPos, yPos, null, null);
					xPos = 3;
					yPos= 0;
					actors[2] = createCharacter(3,  false, null, CharacterClass.CHEER_M, xPos, yPos, SkillType.HIGH_TEMPO, null);
					xPos = 1;
					yPos= 1;
					actors[3] = createCharacter(4,  false, null, CharacterClass.SORCERER_F, xPos, yPos, null, null);
					xPos = 3;
					yPos= 1;
					actors[4] = createCharacter(5,  false, null, CharacterClass.ARCHER_F, xPos, yPos, SkillType.MASK, null);
					break;
				case 7:
					xPos = 3;
					yPos= 1;
					actors[0] = createCharacter(1,  true, st.get("character14_7"), CharacterClass.SORCERER_F, xPos, yPos, SkillType.HP_TWICE, SkillType.DOUBLE_KILL_AVOIDANCE);
					xPos = 3;
					yPos= 0;
					actors[1] = createCharacter(2,  false, null, CharacterClass.CHEER_M, xPos, yPos, SkillType.COUNTER, null);
					xPos = 3;
					yPos= 2;
					actors[2] = createCharacter(3,  false, null, CharacterClass.CHEER_M, xPos, yPos, SkillType.HIGH_TEMPO, null);
					xPos = 2;
					yPos= 1;
					actors[3] = createCharacter(4,  false, null, CharacterClass.HEALER_M, xPos, yPos, SkillType.SEARCH_AVOIDANCE, null);
					xPos = 4;
					yPos= 1;
					actors[4] = createCharacter(5,  false, null, CharacterClass.HEALER_M, xPos, yPos, SkillType.SKIP, null);
					break;
				}
				}
				break;
			case 29:
				{
				int xPos,yPos;
				actors = new Actor[5];
				// There are five cells, one per member. In normal modes member k takes entry k, so
				// the leader stands at (1,1) and the knight at (1,0). In expert each of the first
				// four members takes a random remaining cell, drawing from a list of size 5, then
				// 4, 3 and 2.
				SelectableList<Point> locationList = new SelectableList<Point>();
				locationList.add(new Point(1,1));
				locationList.add(new Point(1,2));
				locationList.add(new Point(3,2));
				locationList.add(new Point(3,1));
				locationList.add(new Point(1,0));
				Point locationPoint;
				if(isExpert) {
					locationPoint = locationList.remove(random.nextInt(locationList.size()));
				} else {
					locationPoint = locationList.get(0);
				}
				// MathUtil.round turns the Point's coordinates into the int grid position that
				// createCharacter takes.
				xPos = MathUtil.round(locationPoint.getX());
				yPos = MathUtil.round(locationPoint.getY());
				actors[0] = createCharacter(1, true, st.get("character18"), CharacterClass.SORCERER_F, xPos, yPos,SkillType.MAGIC_FOCUS,SkillType.MASK);
				if(isExpert) {
					locationPoint = locationList.remove(random.nextInt(locationList.size()));
				} else {
					locationPoint = locationList.get(1);
				}
				xPos = MathUtil.round(locationPoint.getX());
				yPos = MathUtil.round(locationPoint.getY());
				actors[1] = createCharacter(2, false, null, CharacterClass.CHEER_M, xPos, yPos, SkillType.SEARCH_AVOIDANCE, null);
				if(isExpert) {
					locationPoint = locationList.remove(random.nextInt(locationList.size()));
				} else {
					locationPoint = locationList.get(2);
				}
				xPos = MathUtil.round(locationPoint.getX());
				yPos = MathUtil.round(locationPoint.getY());
				actors[2] = createCharacter(3, false, null, CharacterClass.ARCHER_F, xPos, yPos, SkillType.POWER_TWICE, null);
				if(isExpert) {
					locationPoint = locationList.remove(random.nextInt(locationList.size()));
				} else {
					locationPoint = locationList.get(3);
				}
				xPos = MathUtil.round(locationPoint.getX());
				yPos = MathUtil.round(locationPoint.getY());
				// This sorcerer's first skill depends on the weapons in the constructor's party,
				// not on the mode.
				actors[3] = createCharacter(4, false, null, CharacterClass.SORCERER_F, xPos, yPos, chooseReflectionSkill(),null);
				if(isExpert) {
					// After four removals exactly one cell is left, so remove(0) hands it to the
					// knight without another draw.
					locationPoint = locationList.remove(0);
				} else {
					locationPoint = locationList.get(4);
				}
				xPos = MathUtil.round(locationPoint.getX());
				yPos = MathUtil.round(locationPoint.getY());
				actors[4] = createCharacter(5, false, null, CharacterClass.KNIGHT_F, xPos, yPos, SkillType.DAMAGE_SHOT, null);
				}
				break;

			case 31:
				{
				int xPos = 2;
				int yPos = 1;
				actors = new Actor[5];
				actors[0] = createCharacter(1, true, st.get("character19"), CharacterClass.SORCERER_M, xPos, yPos, SkillType.DEPUTY, SkillType.REBIRTH);
				xPos = 2;
				yPos = 2;
				actors[1] = createCharacter(2, false, null, CharacterClass.CHEER_F, xPos, yPos,SkillType.REMOVE_SKILL,null);
				xPos = 1;
				yPos = 1;
				actors[2] = createCharacter(3, false, null, CharacterClass.ARCHER_M, xPos, yPos,SkillType.POWER_TWICE,null);
				xPos = 2;
				yPos = 0;
				if(isExpert) {
					// Expert swaps both class and skill of slot 3, giving KNIGHT_M with HP_TWICE
					// instead of FIGHTER_M with COUNTER. Both stand at (2,0).
					actors[3] = createCharacter(4, false, null, CharacterClass.KNIGHT_M, xPos, yPos, SkillType.HP_TWICE,null);
				} else {
					actors[3] = createCharacter(4, false, null, CharacterClass.FIGHTER_M, xPos, yPos, SkillType.COUNTER,null);
				}
				xPos = 1;
				yPos = 0;
				// The reflection choice is the first skill here, and SEARCH_AVOIDANCE is always
				// the second.
				actors[4] = createCharacter(5, false, null, CharacterClass.CHEER_F, xPos, yPos,  chooseReflectionSkill(),SkillType.SEARCH_AVOIDANCE);
				}
				break;

			case 33:
				{
				int xPos,yPos;
				actors = new Actor[5];
				SkillType postSkill;
				SelectableList<Point> backPoints,frontPoints;
				Point point;
				// There are two back cells and two front cells. In normal modes the sorcerers take
				// (1,2) then (3,2) and the cheers take (1,0) then (3,0). In expert the first of
				// each pair takes out index 0 or 1 at random, and the second gets whichever cell
				// is left at index 0, so each pair is either kept in place or swapped.
				backPoints = new SelectableList<Point>();
				backPoints.add(new Point(1,2));
				backPoints.add(new Point(3,2));
				frontPoints = new SelectableList<Point>();
				frontPoints.add(new Point(1,0));
				frontPoints.add(new Point(3,0));
				xPos = 2;
				yPos = 2;
				// The leader gains COUNTER as a second skill only in expert.
				postSkill = null;
				if(isExpert) {
					postSkill = SkillType.COUNTER;
				}
				actors[0] = createCharacter(1, true, st.get("character2"), CharacterClass.FIGHTER_M, xPos, yPos, SkillType.DOUBLE_ATTACK, postSkill);
				if(isExpert) {
					point = backPoints.remove(random.nextInt(2));
				} else {
					point = backPoints.get(0);
				}
				xPos = MathUtil.round(point.getX());
				yPos = MathUtil.round(point.getY());
				actors[1] = createCharacter(2, false, null, CharacterClass.SORCERER_M, xPos, yPos, SkillType.SEARCH_AVOIDANCE, SkillType.REFLECTION_BOW);
				if(isExpert) {
					point = backPoints.get(0);
				} else {
					point = backPoints.get(1);
				}
				xPos = MathUtil.round(point.getX());
				yPos = MathUtil.round(point.getY());
				actors[2] = createCharacter(3, false, null, CharacterClass.SORCERER_M, xPos, yPos, SkillType.MAGIC_FOCUS, null);
				if(isExpert) {
					point = frontPoints.remove(random.nextInt(2));
				} else {
					point = frontPoints.get(0);
				}
				xPos = MathUtil.round(point.getX());
				yPos = MathUtil.round(point.getY());
				actors[3] = createCharacter(4, false, null, CharacterClass.CHEER_F, xPos, yPos, SkillType.REMOVE_SKILL, null);
				if(isExpert) {
					point = frontPoints.get(0);
				} else {
					point = frontPoints.get(1);
				}
				xPos = MathUtil.round(point.getX());
				yPos = MathUtil.round(point.getY());
				actors[4] = createCharacter(5, false, null, CharacterClass.CHEER_F, xPos, yPos, SkillType.DAMAGE_SHOT, null);
				}
				break;
			case 35:
				{
				Point point;
				int xPos,yPos;
				actors = new Actor[5];
				// The two fighters share these middle cells, using the same keep-or-swap rule as
				// stage 33. All five members in this stage pass true as the leader flag.
				SelectableList<Point> pointList = new SelectableList<Point>();
				pointList.add(new Point(1,1));
				pointList.add(new Point(3,1));
				SkillType skillType;
				skillType = SkillType.REBIRTH;
				xPos = 2;
				yPos = 1;
				actors[0] = createCharacter(1, true, st.get("character20"), CharacterClass.ASSASSIN_M, xPos, yPos, SkillType.REFLECTION_BOW, skillType);
				xPos = 2;
				yPos = 2;
				skillType = SkillType.COUNTER;
				actors[1] = createCharacter(2, true, null, CharacterClass.CHEER_F, xPos, yPos, SkillType.SEARCH_AVOIDANCE, skillType);
				if(isExpert) {
					point = pointList.remove(random.nextInt(2));
				} else {
					point = pointList.get(0);
				}
				xPos = MathUtil.round(point.getX());
				yPos = MathUtil.round(point.getY());
				if(isExpert) {
					// The first fighter gains DOUBLE_ATTACK as a second skill only in expert. The
					// other second skills in this stage are fixed.
					skillType = SkillType.DOUBLE_ATTACK;
				} else {
					skillType = null;
				}
				actors[2] = createCharacter(3, true, null, CharacterClass.FIGHTER_M, xPos, yPos, SkillType.DAMAGE_SHOT, skillType);
				if(isExpert) {
					point = pointList.get(0);
				} else {
					point = pointList.get(1);
				}
				xPos = MathUtil.round(point.getX());
				yPos = MathUtil.round(point.getY());
				skillType = SkillType.SPEED_TWICE;
				actors[3] = createCharacter(4, true, null, CharacterClass.FIGHTER_M, xPos, yPos, SkillType.REMOVE_SKILL, skillType);
				xPos = 2;
				yPos = 0;
				skillType = SkillType.HP_TWICE;
				actors[4] = createCharacter(5, true, null, CharacterClass.CHEER_F, xPos, yPos, SkillType.REFLECTION_SWORD, skillType);
				}
				break;
		}
		// A new Party is made on every call. The previous builtParty is replaced, not updated.
		Party p = new Party();
		p.setMembers(actors);
		builtParty = p;
		return p;
	}
	
	/**
	 * Starts from REFLECTION_SWORD and changes it only when nobody in the constructor party has
	 * SEARCH_AVOIDANCE and the weapon counts favour bow or magic. Weapons other than sword, bow
	 * and magic are not counted.
	 */
	private SkillType chooseReflectionSkill() {
		SkillType skillType = SkillType.REFLECTION_SWORD;
		// If some member holds SEARCH_AVOIDANCE, findWithTrait is non-null and the counting is
		// skipped entirely.
		if(party.findWithTrait(SkillType.SEARCH_AVOIDANCE)==null) {
			Actor[] members = party.getMembers();
			int sword = 0;
			int bow = 0;
			int magic = 0;
			for(int i=0;i<members.length;i++) {
				String s = members[i].getWeapon();
				if(s.equals("sword")) {
					sword++;
				} else if(s.equals("bow")) {
					bow++;
				} else if(s.equals("magic")) {
					magic++;
				}
			}
			// Sword wins any tie for the top count, and bow beats magic on a tie. Counts of sword
			// 1, bow 2, magic 2 give BOW, since 1<2 and 2<=2. Counts of sword 2, bow 1, magic 2
			// fail both tests, because 2<2 is false, and stay SWORD. Counts of sword 0, bow 1,
			// magic 2 fail the first test and pass the second, giving MAGIC.
			if(sword<bow && magic<=bow) {
				skillType = SkillType.REFLECTION_BOW;
			} else if(sword<magic && bow<magic) {
				skillType = SkillType.REFLECTION_MAGIC;
			}
		}
		return skillType;
	}
	
	/**
	 * 登場するキャラクター
	 */
	private Actor createCharacter(int charaNumber,boolean leader,String pName,CharacterClass pClass,int x,int y,SkillType t1,SkillType t2) {
		// Builds one enemy in a fixed order: setLeader runs first with leader, then the grid
		// position and the name are set, then up to two extra skills are added in the order t1,
		// t2. Null skill arguments are skipped.
		CharacterData data = new CharacterData(pClass);
		// The leader flag and grid position go onto the CharacterData before the Actor exists. The
		// Actor is built from this data afterwards.
		data.setLeader(leader);
		data.setGridPosition(x,y);
		if(pName==null) {
			// draw a name matching the class's gender, without repeats
			SelectableList<String> list;
			// Classes whose string form ends in _M draw from maleNames, and every other class,
			// including the _F ones, draws from femaleNames.
			if(pClass.toString().endsWith("_M")) {
				list = maleNames;
			} else {
				list = femaleNames;
			}
			// The drawn name is taken out of the pool, so two unnamed members of one build never
			// share a name. Names from the string table are neither added to nor checked against
			// the pools.
			pName = list.remove(random.nextInt(list.size()));
		}
		data.setName(pName);
		if(t1!=null) {
			data.addSkill(t1);
		}
		if(t2!=null) {
			data.addSkill(t2);
		}
		// The stage's character number is set after the Actor is constructed. resetState is the
		// last call, made after data already holds its leader flag, position, name and skills.
		Actor acter = new Actor(false,data);
		acter.setCharacterNumber(charaNumber);
		acter.resetState();
		return acter;
	}
}
