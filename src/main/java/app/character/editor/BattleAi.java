package app.character.editor;

import app.chat.message.Message;

public abstract class BattleAi extends app.chat.message.Message {
    public BattleAi(String text, String name) {
        super(text, name);
    }
    public void reset() {
    }
    public void start() {
    }
    public void setSeed(int seed) {
    }
    public abstract void dismiss();
    public void onEvent(int unitIndex, String skill, int[] targets) {
    }
    public void onPause() {
    }
    void onTick(long time) {
    }
}
