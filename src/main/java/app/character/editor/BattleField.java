package app.character.editor;

import app.engine.core.Image;
import app.engine.core.RandomSource;

public class BattleField {
    public BattleField() {
    }
    public Party getSideA() {
        return null;
    }
    public Party getSideB() {
        return null;
    }
    public void setPlayerParty(Party p) {
    }
    public void setOpponentParty(Party p) {
    }
    public boolean isSideAReady() {
        return false;
    }
    public boolean isSideBReady() {
        return false;
    }
    public boolean isFormationSet() {
        return false;
    }
    public Actor getActiveUnit() {
        return null;
    }
    public Actor getUnit(int index, boolean playerSide) {
        return null;
    }
    public int getUnitIndex(Actor a, boolean playerSide) {
        return 0;
    }
    public boolean isPlayerTurn() {
        return false;
    }
    public int[] findTargets(String skill, Actor caster) {
        return null;
    }
    public static boolean targetsAllies(String skill) {
        return false;
    }
    public static boolean isReflectable(String skill) {
        return false;
    }
    public Image[] getSprites(Actor a) {
        return null;
    }
    public RandomSource getRandom() {
        return null;
    }
    public void setSeed(int seed) {
    }
    public void reset() {
    }
    public int getPhase() {
        return 0;
    }
    public void setPhase(int p) {
    }
    public void setFirstPlayer(boolean playerFirst) {
    }
    public void startRound(int enemyId) {
    }
    public int getState() {
        return 0;
    }
    public void recordAction(boolean playerSide, int unitIndex, String skill, int[] targets) {
    }
    public void nextTurn() {
    }
    public void updateSkills() {
    }
    public void updateState() {
    }
    public int getResult() {
        return 0;
    }
    public static boolean isWin(int code) {
        return false;
    }
    public static boolean isLose(int code) {
        return false;
    }
    public static boolean isFinished(int code) {
        return false;
    }
    public static boolean hasFlag(int code, int flag) {
        return false;
    }
}
