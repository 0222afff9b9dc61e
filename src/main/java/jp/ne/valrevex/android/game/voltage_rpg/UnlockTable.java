/*
 * Static table from a numeric unlock key to the UnlockSet it grants. registerUnlocks builds the
 * map and must run before getUnlockSet, since the map is only created there; a second call
 * replaces it with a fresh copy.
 */
package jp.ne.valrevex.android.game.voltage_rpg;

import app.engine.ObjectMap;
import app.character.editor.CharacterClass;
import app.character.editor.SkillType;

public final class UnlockTable {
	public static final String[] donationKeys = new String[]{
		"voltage_rpg_donation_low",
		"voltage_rpg_donation_middle",
		"voltage_rpg_donation_high"
	};

	private static ObjectMap<Integer, UnlockSet> unlocks;
	
	/**
	 * Keys without an entry, such as 0, 14 or 17, give null rather than an exception.
	 */
	public static UnlockSet getUnlockSet(int key){
		if ( unlocks.containsKey(key) ){
			return unlocks.get(key);
		}
		return null;
	}

	public static void registerUnlocks(){
		unlocks = new ObjectMap<Integer, UnlockSet>();
		// Keys run from 1 to 16 without 14; a set may pair classes with skills, hold only skills,
		// or hold only classes as key 5 does.
		unlocks.put(1, new UnlockSet(CharacterClass.KNIGHT_M, CharacterClass.KNIGHT_F,
				SkillType.SEARCH, null));
		unlocks.put(2, new UnlockSet(null, null, SkillType.CHARGE, SkillType.COUNTER));
		unlocks.put(3, new UnlockSet(null, null,  SkillType.SPEED_TWICE, SkillType.HIGH_TEMPO));
		unlocks.put(4, new UnlockSet(CharacterClass.CHEER_M, CharacterClass.CHEER_F,
				SkillType.SKIP, null));
		unlocks.put(5, new UnlockSet(CharacterClass.HEALER_M, CharacterClass.HEALER_F,
				null, null));
		unlocks.put(6, new UnlockSet(null, null, SkillType.ANTI_HEALING, SkillType.DOUBLE_KILL));
		// SEARCH is granted again here, as in key 1.
		unlocks.put(7, new UnlockSet(CharacterClass.ARCHER_M, CharacterClass.ARCHER_F, SkillType.SEARCH, null));
		unlocks.put(8, new UnlockSet(null, null, SkillType.REFLECTION_SWORD, SkillType.ROUND_BOW));
		unlocks.put(9, new UnlockSet(null, null, SkillType.POWER_TWICE, SkillType.POWER_CHANGE));
		unlocks.put(10, new UnlockSet(CharacterClass.SORCERER_M, CharacterClass.SORCERER_F,
				null, SkillType.DOUBLE_KILL_AVOIDANCE));
		unlocks.put(11, new UnlockSet(null, null, SkillType.REBIRTH, SkillType.DAMAGE_SHOT));
		unlocks.put(12, new UnlockSet(null, null, SkillType.SEARCH_AVOIDANCE, SkillType.SWITCH));
		unlocks.put(13, new UnlockSet(CharacterClass.ASSASSIN_M, CharacterClass.ASSASSIN_F,
				SkillType.TRUE_CRITICAL, null));
		unlocks.put(15, new UnlockSet(null, null, SkillType.MASK, SkillType.MAGIC_FOCUS));
		unlocks.put(16, new UnlockSet(null, null, SkillType.DEPUTY, null));
	}
}
