package app.battle.action;

import app.character.editor.Actor;
import app.engine.core.Graphics;
import app.engine.core.SelectableList;

public class RebirthEffect extends BattleEffect {
    public RebirthEffect(String label, Actor[] left, Actor[] right, SelectableList<Actor> reborn) {
        super(label, left, right);
    }
    void update() {
    }
    void draw(Graphics g) {
    }
}
