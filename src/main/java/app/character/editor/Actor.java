/*
 * Holds one unit's link to its CharacterData plus its stats and per-battle state. Grid placement,
 * leadership and skills are delegated to data, and clone gives the copy its own data. resetStats
 * loads class base stats. The addHealth, addAttack and addSpeed methods then apply set-up bonuses,
 * which the bonus getters report as the difference from the class base. During battle, addHp,
 * addTempo and the flag setters change the state, and resetState clears it without touching stats
 * or masking.
 */
package app.character.editor;

/**
 * One unit: a volunteer in the party editor and a combatant in battle. The persistent part (name,
 * class, skills, cell, character id) lives in CharacterData; everything else is stats and
 * per-battle state. HP and power are the health and attack of Party and
 * CharacterClass.
 */
public class Actor implements Cloneable {
    /**
     * Every delegating method dereferences this, so it must not be null.
     */
    private CharacterData data;
    // true = the player's team, which stands on the right
    private boolean player;
    // number in the stage formation: 1 the named boss, 2-5 the others, 0 for player units
    private int characterNumber;
    private int maxHp;
    private int hp;
    private int power;
    private int speed;
    private int tempo;
    private int x;
    private int y;
    private boolean guarding;
    private boolean critical;
    private boolean rebirthUsed;
    // reflections this unit has shown (the AI remembers them)
    private boolean swordReflected;
    private boolean bowReflected;
    private boolean magicReflected;
    private int marks;
    private boolean masked;

    /**
     * Before resetStats, hp is 0, so isDead reports true for a new unit.
     */
    public Actor(boolean player, CharacterData data) {
        // Stats stay 0 until resetStats (Party.setMembers -> refreshStats).
        this.player = player;
        this.data = data;
    }

    @Override
    public Actor clone() {
        try {
            // super.clone copies every primitive field, so the copy starts with the same HP, tempo
            // and flags.
            Actor copy = (Actor) super.clone();
            // The battle changes skills on its copy, so the data is copied too.
            copy.data = data.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public CharacterData getData() {
        return data;
    }

    public CharacterClass getCharacterClass() {
        return data.getJob();
    }

    public int getCharacterNumber() {
        return characterNumber;
    }

    public void setCharacterNumber(int n) {
        characterNumber = n;
    }

    /**
     * The class's plain attack command.
     */
    public String getWeapon() {
        // Any class not listed here attacks with "sword".
        switch (getCharacterClass()) {
            case ARCHER_M:
            case ARCHER_F:
                return "bow";
            case SORCERER_M:
            case SORCERER_F:
                return "magic";
            case HEALER_M:
            case HEALER_F:
                return "heal";
            case CHEER_M:
            case CHEER_F:
                return "cheer";
            default:
                return "sword";
        }
    }

    // lane 0..4, -1 when not placed
    public int getGridX() {
        return data.getGridX();
    }

    // rank 0..2, 0 the front row
    public int getGridY() {
        return data.getGridY();
    }

    public void setGridPosition(int gridX, int gridY) {
        data.setGridPosition(gridX, gridY);
    }

    public boolean isOnGrid() {
        return data.isPlaced();
    }

    public boolean canLearnSkills() {
        // Learning skills is allowed exactly when the unit is placed on the grid.
        return isOnGrid();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isRightSide() {
        return player;
    }

    public boolean isLeader() {
        return data.isLeader();
    }

    /**
     * Makes or unmakes the leader; an unmade leader keeps only its first skill.
     */
    public void setLeader(boolean leader) {
        data.setLeader(leader);
    }

    public void resetStats() {
        // Loads base stats from the class and refills HP, dropping any earlier bonuses; tempo and
        // the battle flags are left alone.
        CharacterClass job = getCharacterClass();
        maxHp = job.getHealth();
        power = job.getAttack();
        speed = job.getSpeed();
        hp = maxHp;
    }

    // Set-up bonus: the unit stays at full HP.
    public void addHealth(int v) {
        // Example: at 100 of 100, addHealth(20) gives 120 of 120.
        maxHp += v;
        hp += v;
    }

    public void addAttack(int v) {
        power += v;
    }

    public void addSpeed(int v) {
        speed += v;
    }

    public int getMaxHp() {
        return maxHp;
    }

    public int getHp() {
        return hp;
    }

    public int getPower() {
        return power;
    }

    public int getSpeed() {
        return speed;
    }

    public int getHpBonus() {
        // Measured against the class base, so damage does not change it: a maxHp of 120 on a
        // 100-health class is a bonus of 20.
        return maxHp - getCharacterClass().getHealth();
    }

    public int getPowerBonus() {
        return power - getCharacterClass().getAttack();
    }

    public int getSpeedBonus() {
        return speed - getCharacterClass().getSpeed();
    }

    /**
     * Battle damage (v < 0) or healing; HP stays within 0..maxHp.
     */
    public void addHp(int v) {
        // Example: hp 10 with addHp(-25) ends at 0; hp 90 of 100 with addHp(30) ends at 100.
        hp += v;
        if (hp < 0) {
            hp = 0;
        } else if (hp > maxHp) {
            hp = maxHp;
        }
    }

    public boolean isDead() {
        return hp <= 0;
    }

    /**
     * Whether the unit can deal damage: cheerers never, healers only with ANTI_HEALING.
     */
    public boolean canAttack() {
        switch (getCharacterClass()) {
            case CHEER_M:
            case CHEER_F:
                return false;
            case HEALER_M:
            case HEALER_F:
                // A healer can attack only while it holds ANTI_HEALING; losing that skill turns
                // the answer to false.
                return hasSkill(SkillType.ANTI_HEALING);
            default:
                return true;
        }
    }

    public SkillType[] getSkills() {
        return data.getSkills();
    }

    // the skills usable as commands (not the reactive ones)
    public SkillType[] getSkillTypes() {
        return data.getAvailableSkills();
    }

    public boolean hasSkill(SkillType s) {
        return data.containsSkill(s);
    }

    public boolean canUse(SkillType s) {
        // Requires the skill and a living unit.
        return hasSkill(s) && !isDead();
    }

    public void consumeSkill(SkillType s) {
        data.removeSkill(s);
    }

    public void removeSkill() {
        data.removeFirstSkill();
    }

    public boolean isRebirthUsed() {
        return rebirthUsed;
    }

    // Once per battle: back to full HP.
    public void rebirth() {
        // Refills to maxHp and sets the flag; the flag is cleared again only by resetState.
        hp = maxHp;
        rebirthUsed = true;
    }

    public boolean isAbilityEnabled() {
        return data.hasSkills();
    }

    // Leaders are the awakened units.
    public boolean isAwakened() {
        // Same answer as isLeader, so it follows setLeader.
        return isLeader();
    }

    public boolean hidesOverlays() {
        return masked;
    }

    // Set by BattleField: the unit's party holds MASK.
    void setMasked(boolean masked) {
        this.masked = masked;
    }

    /**
     * Clears the per-battle state and refills HP.
     */
    public void resetState() {
        // Max HP, power and speed are kept, so set-up bonuses survive between battles, and masked
        // is not cleared here.
        tempo = 0;
        guarding = false;
        critical = false;
        rebirthUsed = false;
        swordReflected = false;
        bowReflected = false;
        magicReflected = false;
        marks = 0;
        hp = maxHp;
    }

    public int getTempo() {
        return tempo;
    }

    public void addTempo(int v) {
        // Tempo never drops below 0 and has no upper bound.
        tempo += v;
        if (tempo < 0) {
            tempo = 0;
        }
    }

    // loses its turn
    public void endTurn() {
        // Sets tempo to 0 instead of subtracting from it.
        tempo = 0;
    }

    // one step ahead in the turn order
    public void advanceAction() {
        // Adds the unit's current speed to tempo through addTempo's clamp.
        addTempo(speed);
    }

    public boolean isGuarding() {
        return guarding;
    }

    public void setGuarding(boolean g) {
        guarding = g;
    }

    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean c) {
        critical = c;
    }

    public int getMarks() {
        return marks;
    }

    public void prepareTurn() {
        // Counts up once per call and returns to 0 only in resetState.
        marks++;
    }

    public boolean isSwordReflected() {
        return swordReflected;
    }

    public void setSwordReflected(boolean b) {
        swordReflected = b;
    }

    public boolean isBowReflected() {
        return bowReflected;
    }

    public void setBowReflected(boolean b) {
        bowReflected = b;
    }

    public boolean isMagicReflected() {
        return magicReflected;
    }

    public void setMagicReflected(boolean b) {
        magicReflected = b;
    }
}
