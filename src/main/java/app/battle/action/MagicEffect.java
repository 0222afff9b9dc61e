package app.battle.action;

import app.character.editor.Actor;
import app.engine.core.Graphics;

public class MagicEffect extends BattleEffect {
    public MagicEffect(String label, Actor[] left, Actor[] right, int[] leftDmg, int[] rightDmg, boolean[] reflected, boolean[] countered) {
        super(label, left, right);
    }
    void update() {
    }
    void draw(Graphics g) {
    }
}
