package app.battle.action;

import app.character.editor.Actor;
import app.engine.core.Graphics;

public class SwordEffect extends BattleEffect {
    public SwordEffect(String label, Actor[] left, Actor[] right, int[] leftDmg, int[] rightDmg, boolean[] reflected, boolean[] countered, boolean doubled) {
        super(label, left, right);
    }
    void update() {
    }
    void draw(Graphics g) {
    }
}
