package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.BattleField;
import app.character.editor.BattleScene;
import app.character.editor.CharacterIcons;
import app.character.editor.Layout;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.Point;
import app.engine.core.ServiceLocator;

/**
 * Plays the win, lose or draw music once the battle ends, and keeps the living units on screen
 * until count passes 300.
 */
public class ResultScene extends FieldEffect {
	private int result;

	public ResultScene(BattleScene battle, int result) {
		super(battle);
		this.result = result;
		initialize();
	}

	@Override
	public void dispose() {
		finished = true;
	}

	@Override
	protected void init() {
		ServiceLocator.getBgmPlayer().stop();

		if (BattleField.isWin(result)) {
			ServiceLocator.getBgmPlayer().playLooping("win", false);
			ServiceLocator.getEffectPlayer().playOnce("vol_kansei");
		} else if (BattleField.isLose(result)) {
			ServiceLocator.getBgmPlayer().playLooping("lose", false);
		} else {
			ServiceLocator.getBgmPlayer().playLooping("draw", false);
		}
	}

	@Override
	protected void paint(Graphics canvas) {
		BattleField battlefield = getBattle().getBattleField();

		// Units on the winning side are drawn with pose 2, and all others with 0. On a
		// draw both sides use 0. Dead units are skipped.
		drawUnitSprites(canvas, battlefield, battlefield.getSideA().getMembers(), BattleField.isWin(result) ? 2 : 0);
		drawUnitSprites(canvas, battlefield, battlefield.getSideB().getMembers(), BattleField.isLose(result) ? 2 : 0);
	}

	private final void drawUnitSprites(Graphics canvas, BattleField battlefield, Actor[] actors, int pose) {
		for (int i = 0; i < actors.length; ++i) {
			if (!actors[i].isDead()) {
				Point position = Layout.getPositionFor(actors[i]);
				CharacterIcons.drawCharacter(canvas, actors[i], battlefield, pose, 255, MathUtil.round(position.getX()), MathUtil.round(position.getY()));
			}
		}
	}

	@Override
	protected void update() {
		if (300 < count) {
			dispose();
		}

	}
}
