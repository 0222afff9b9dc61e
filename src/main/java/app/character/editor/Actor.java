package app.character.editor;


public class Actor implements Cloneable {
    public Actor(boolean player, CharacterData data) {
    }
    public Actor clone() {
        return null;
    }
    public CharacterData getData() {
        return null;
    }
    public CharacterClass getCharacterClass() {
        return null;
    }
    public int getJobType() {
        return 0;
    }
    public void setCharacterNumber(int n) {
    }
    public String getWeapon() {
        return null;
    }
    public int getGridX() {
        return 0;
    }
    public int getGridY() {
        return 0;
    }
    public void setGridPosition(int gridX, int gridY) {
    }
    public boolean isOnGrid() {
        return false;
    }
    public boolean canLearnSkills() {
        return false;
    }
    public int getX() {
        return 0;
    }
    public int getY() {
        return 0;
    }
    public void setX(int x) {
    }
    public void setY(int y) {
    }
    public boolean isRightSide() {
        return false;
    }
    public boolean isLeader() {
        return false;
    }
    public void setSelected(boolean leader) {
    }
    public void resetStats() {
    }
    public void addHealth(int v) {
    }
    public void addAttack(int v) {
    }
    public void addDefense(int v) {
    }
    public int getMaxHp() {
        return 0;
    }
    public int getHp() {
        return 0;
    }
    public int getPower() {
        return 0;
    }
    public int getSpeed() {
        return 0;
    }
    public int getHpBonus() {
        return 0;
    }
    public int getPowerBonus() {
        return 0;
    }
    public int getSpeedBonus() {
        return 0;
    }
    public void addHp(int v) {
    }
    public boolean isDead() {
        return false;
    }
    public boolean canHeal() {
        return false;
    }
    public SkillType[] getSkills() {
        return null;
    }
    public SkillType[] getSkillTypes() {
        return null;
    }
    public boolean hasSkill(SkillType s) {
        return false;
    }
    public boolean canUse(SkillType s) {
        return false;
    }
    public void consumeSkill(SkillType s) {
    }
    public void removeSkill() {
    }
    public boolean isRebirthUsed() {
        return false;
    }
    public void rebirth() {
    }
    public boolean isAbilityEnabled() {
        return false;
    }
    public boolean isAwakened() {
        return false;
    }
    public boolean hidesOverlays() {
        return false;
    }
    public void resetState() {
    }
    public int getTempo() {
        return 0;
    }
    public void addTempo(int v) {
    }
    public void endTurn() {
    }
    public void advanceAction() {
    }
    public boolean isGuarding() {
        return false;
    }
    public void setGuarding(boolean g) {
    }
    public boolean isCritical() {
        return false;
    }
    public void setCritical(boolean c) {
    }
    public int getMarks() {
        return 0;
    }
    public void prepareTurn() {
    }
    public boolean isVisible() {
        return false;
    }
    public void setSwordReflected(boolean b) {
    }
    public boolean isReady() {
        return false;
    }
    public void setBowReflected(boolean b) {
    }
    public boolean isActive() {
        return false;
    }
    public void setMagicReflected(boolean b) {
    }
}
