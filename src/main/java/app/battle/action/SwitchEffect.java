package app.battle.action;

import app.character.editor.Actor;
import app.engine.core.Graphics;

public class SwitchEffect extends BattleEffect {
    public SwitchEffect(String label, Actor[] left, Actor[] right) {
        super(label, left, right);
    }
    void update() {
    }
    void draw(Graphics g) {
    }
}
