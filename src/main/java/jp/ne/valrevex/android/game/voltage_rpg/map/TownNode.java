/*
 * One stage marker on the world map: an image button (castle image for stages 14 to 17, town image
 * otherwise) added to the map scene, drawn with the stage name below and a bobbing marker when the
 * stage cannot be entered. The map sets visibility and enterability through the setters; tryEnter
 * then either opens the stage's town or passes the stage id to the map's selectStage. The button
 * stays disabled except while it is drawn or hit-tested.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;
import app.chat.message.ui.CommandButton;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.MathUtil;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;

/** 街に入る街のボタンを設定 */
class TownNode {
	private WorldMapScene mapScreen;
	private VoltageRpgApplet game;

	private CommandButton button;
	private Image notClearedIcon;
	/** stageの番号を設定します。 */
	private int stageId;
	
	private String stageName;
	/** 街を描画するか否かを設定します。*/
	private boolean visible;
	private boolean canEnter;

	public TownNode(final WorldMapScene pScreen, final int pX, final int pY, final int pStage) {
		mapScreen = pScreen;
		game = (VoltageRpgApplet) ServiceLocator.getApplet();
		stageId = pStage;
		final Strings strings = ServiceLocator.getStrings();
		stageName = strings.get("stage_name" + stageId);
		String fileName;
		if (14 <= stageId && stageId <= 17) {
			/** 城(ステージ14〜17)*/
			fileName = "castle.png";
		} else {
			/** 街*/
			fileName = "town.png";
		}

		button = new CommandButton(new Image(fileName));
		button.setCenter(pX, pY);
		// Hidden until setVisible(true).
		button.setVisible(false);
		pScreen.addComponent(button);
		notClearedIcon = new Image("not_cleared.png");
	}

	/** 街に入る時のメソッド*/
	public boolean tryEnter(final double pX, final double pY) {
		/** 判定の間だけボタンを有効にする*/
		button.setEnabled(true);
		// Any hit returns true, even when a cleared castle opens nothing.
		boolean success = button.handleTouch(pX, pY);
		button.setEnabled(false);
		if (success) {
			if (canEnter) {
				/** 街の画面へ*/
				// Castles (stages 14 to 17) have no citizens, so a cleared castle opens nothing.
				if (stageId <= 13) game.setEvent(new TownWindow(mapScreen, stageId));
			} else {
				mapScreen.selectStage(stageId);
			}
		}
		return success;
	}

	public void draw(final Graphics g) {
		if (!visible) {
			return;
		}

		button.setEnabled(true);
		button.draw(g);
		button.setEnabled(false);
		// The not-cleared marker bobs 5 pixels up and down, one cycle per 100 of getCount.
		if (!canEnter && mapScreen.isMapMode()) {
			final double count = mapScreen.getCount();
			final int ay = MathUtil.round(Math.sin(count * Math.PI / 50d) * 5);
			// The marker is centred 20 pixels above the button's centre, plus the bob.
			g.drawImageCentered(notClearedIcon, button.getX() + button.getWidth() / 2, button.getY() + button.getHeight() / 2 - 20 + ay);
		}
		// The font shrinks as the map scale grows: scale 1 gives 18, scale 0.4 gives 33.
		final int fontSize = MathUtil.round(game.getMapScale() * -25.0 + 43.0);
		g.setFont(new Font(fontSize));

		final int x = button.getCenterX();
		// The name's baseline sits two thirds of the font size below the button's bottom, 12
		// pixels at size 18.
		final int y = button.getCenterY() + button.getHeight() / 2 + fontSize * 2 / 3;

		g.drawTextStyled(stageName, x, y, Color.PRIMARY, Color.OUTLINE);
	}

	public void setEnterable(final boolean pB) {
		canEnter = pB;
	}

	public void setVisible(final boolean pB) {
		visible = pB;
		button.setVisible(pB);
	}

}
