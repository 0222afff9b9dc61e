/*
 * Lists the skill kinds, maps each to a string resource key, and sorts them into two groups with
 * switch tables. Every multi-hit skill is also non-reactive.
 */
package app.character.editor;

public enum SkillType implements Cloneable {

	CHARGE,

	HP_CHANGE,
	POWER_CHANGE,
	DOUBLE_KILL,
	SWITCH,
	DEPUTY,
	SKIP,
	REMOVE_SKILL,
	DOUBLE_ATTACK,
	ROUND_BOW,
	MAGIC_FOCUS,
	TRUE_CRITICAL,
	ANTI_HEALING,
	HIGH_TEMPO,
	MASK,
	SEARCH,
	
	COUNTER,
	REFLECTION_SWORD,
	REFLECTION_BOW,
	REFLECTION_MAGIC,
	SEARCH_AVOIDANCE,
	DOUBLE_KILL_AVOIDANCE,
	REBIRTH,
	DAMAGE_SHOT,
	HP_TWICE,
	POWER_TWICE,
	SPEED_TWICE,
	;
	
	public String getKey() {
		// For example, DOUBLE_KILL gives "vol_skill_double_kill".
		return "vol_skill_" + toString().toLowerCase();
	}

	public boolean isMultiHit() {
		switch (this) {
		case DOUBLE_KILL:
		case DOUBLE_ATTACK:
		case ROUND_BOW:
		case MAGIC_FOCUS:
		case TRUE_CRITICAL:
		case ANTI_HEALING:
			return true;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Fourteen constants return false; the other thirteen, and any constant added later, return
	 * true through the default branch.
	 */
	public boolean isReactive() {
		switch (this) {
		case DOUBLE_KILL:
		case DOUBLE_ATTACK:
		case ROUND_BOW:
		case MAGIC_FOCUS:
		case TRUE_CRITICAL:
		case ANTI_HEALING:
		case CHARGE:
		case HP_CHANGE:
		case POWER_CHANGE:
		case SWITCH:
		case DEPUTY:
		case SKIP:
		case REMOVE_SKILL:
		case HIGH_TEMPO:
			return false;
		default:
			return true;
		}
	}
	
}
