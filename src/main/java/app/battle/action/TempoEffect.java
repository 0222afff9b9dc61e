package app.battle.action;

import app.character.editor.Actor;
import app.engine.core.Graphics;

public class TempoEffect extends BattleEffect {
    public TempoEffect(String label, Actor[] left, Actor[] right, int[] leftDmg) {
        super(label, left, right);
    }
    void update() {
    }
    void draw(Graphics g) {
    }
}
