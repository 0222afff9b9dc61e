/*
 * Answers whether the item with a given numeric ID is unlocked.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

public interface UnlockCheck {
  public boolean isUnlocked(int pID);
}
