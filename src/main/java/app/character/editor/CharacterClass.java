/*
 * Defines the playable classes, each in a male and a female form with base health, attack and
 * speed; gender, sprite key and class matching are all read from the constant's name suffix.
 */
package app.character.editor;

public enum CharacterClass {
	FIGHTER_M(550, 90, 60), FIGHTER_F(550, 90, 60), KNIGHT_M(700, 70, 50), KNIGHT_F(700, 70, 50), ASSASSIN_M(490, 60, 90), ASSASSIN_F(490, 60, 90), ARCHER_M(410, 75, 80), ARCHER_F(410, 75, 80), HEALER_M(500, 90, 55), HEALER_F(500, 90, 55), SORCERER_M(220, 40, 20), SORCERER_F(220, 40, 20), CHEER_M(390, 80, 95), CHEER_F(390, 80, 95);
	
	public static final int COUNT = values().length;
	
	private final int health, attack, speed;
	
	/**
	 * toString() already holds the constant's name here, so male forms gain 10 attack and female
	 * forms 20 health: FIGHTER_F ends at 570 health and 90 attack.
	 */
	private CharacterClass(int health, int attack, int speed) {
		if(isMale()) {
			attack += 10;
		} else {
			health += 20;
		}
		
		this.health = health;
		this.attack = attack;
		this.speed = speed;
	}
	
	public int getHealth() {
		return health;
	}
	
	public int getAttack() {
		return attack;
	}
	
	public int getSpeed() {
		return speed;
	}
	
	public int getIndex() {
		return ordinal();
	}

	public String getSpriteName() {
		return "vol_" + toString().toLowerCase();
	}
	
	public boolean isMale() {
		return toString().endsWith("_M");
	}
	
	/**
	 * Cuts the two-character _M/_F suffix from both names, so KNIGHT_M matches KNIGHT_F.
	 */
	public boolean isSameClass(CharacterClass other) {
		return toString().substring(0, toString().length() - 2).equals(other.toString().substring(0, other.toString().length() - 2));
	}
}
