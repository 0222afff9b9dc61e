/*
 * Base class for the computer opponent, built as a chat Message with text and name. start runs the
 * subclass's takeTurn synchronously, and setSeed stores a number for subclasses. reset, onEvent,
 * onPause and onTick are empty hooks that subclasses may override; onTick is visible only inside
 * the package.
 */
package app.character.editor;

import app.chat.message.Message;

/**
 * The computer player of the battle chat. BattleScene starts it whenever the turn is not the
 * player's; the subclass takes the turn in takeTurn() and issues the command through BattleScene.
 */
public abstract class BattleAi extends app.chat.message.Message {
    // the seed BattleField got too; subclasses that draw their own numbers may start from it
    protected int seed;

    public BattleAi(String text, String name) {
        super(text, name);
    }

    // A turn is taken synchronously in start(), so a new battle has nothing pending to forget.
    public void reset() {
    }

    // The computer's turn.
    public void start() {
        takeTurn();
    }

    public void setSeed(int seed) {
        this.seed = seed;
    }

    public abstract void takeTurn();

    // Told after every issued command.
    public void onEvent(int unitIndex, String skill, int[] targets) {
    }

    public void onPause() {
    }

    void onTick(long time) {
    }
}
