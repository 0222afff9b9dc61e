package app.battle.action;

import app.character.editor.Actor;
import app.engine.core.Graphics;

public class TurnEffect extends BattleEffect {
    public TurnEffect(String label, Actor[] left, Actor[] right, boolean start) {
        super(label, left, right);
    }
    void update() {
    }
    void draw(Graphics g) {
    }
}
