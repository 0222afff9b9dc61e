package app.battle.action;

import app.character.editor.BattleScene;
import app.engine.core.Graphics;

public class BattleStartEffect extends FieldEffect {
    public BattleStartEffect(BattleScene battle) {
        super(battle);
    }
    protected void init() {
    }
    protected void paint(Graphics g) {
    }
    protected void update() {
    }
    public void dispose() {
    }
}
