/*
 * Shows a town for stages 1 to 13 over the world map: a title, three citizen panels and a leave
 * button. init picks each citizen's picture and flip from two 13-row tables indexed by stage minus
 * 1, so the stage must be in that range. Tapping a citizen only records pendingIndex; update then
 * replaces any running conversation with a ScriptWindow built from numbered string keys and steps
 * it each tick. The leave button sets finished, and both indexes use -1 for none.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.Button;
import app.chat.screen.CachedScene;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.ImageLoader;
import app.engine.core.MathUtil;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

public class TownWindow extends CachedScene {

	private final Font titleStyle = new Font(Font.BOLD, 32);
	private final Font bodyStyle = new Font(18);
	private WorldMapScene mapScreen;
	private int stage;

	private Button goOutButton;

	private FaceSprite[] citizens;
	private int citizenY;
	private int citizenHeight;
	private int citizenSpacing;
	private ScriptWindow dialog;
	private int selectedIndex;
	private int pendingIndex;
	private String titleText;

	public TownWindow(final WorldMapScene pMapScreen, final int pStage) {
		mapScreen = pMapScreen;
		stage = pStage;
		initialize();
	}

	/**
	 * The script always opens with open_window and ends with close_window, with a message and a
	 * wait for each line. For stage 3 and citizen index 0 it reads town3_1_1, town3_1_2 and so on,
	 * stopping at the first empty text; an exception returns the commands built so far.
	 */
	private final JSONArray buildScript(final int pIndex) {
		/** 住人との会話スクリプトを組み立てる*/
		final JSONArray array = new JSONArray();
		try {
			array.put(new JSONObject().put("command", "open_window"));
		/** キーは "town" + ステージ + "_" + 住人番号 + "_" + 行番号*/
			final String prefix = "town" + stage + "_" + (pIndex + 1) + "_";
			int count = 1;
			final Strings strings = ServiceLocator.getStrings();
			/** テキストが空になるまで追加*/
			while (0 != strings.get(prefix + count).length()) {
				array.put(new JSONObject().put("command", "message").put("key", prefix + count));
				array.put(new JSONObject().put("command", "wait"));
				count++;
			}
			/** 会話が終了した時点で、windowを閉じる*/
			array.put(new JSONObject().put("command", "close_window"));
		} catch (final Exception e) {
		}
		return array;
	}

	@Override
	protected void drawOverlay(final Graphics g) {
		// The map is redrawn beneath a 180-alpha dark layer.
		mapScreen.drawOverlay(g);
		g.setColor(new Color(0, 0, 0, 180));
		g.fillRect(0, 0, width, height);

		g.setFont(titleStyle);

		g.drawBorderedString(titleText, 20, titleStyle.getSize() + 10, Color.PRIMARY, Color.OUTLINE);
		/** bodyテキストを表示指定*/
		g.setFont(bodyStyle);
		g.setColor(Color.PRIMARY);

		g.drawString(ServiceLocator.getStrings().get("exp_in_town"), 22, 90);
		g.save();

		g.setLineWidth(5);
		Color cityColor = new Color(0, 0, 0, 80);

		// Each citizen gets a panel inset 10 pixels within its third of the width, outlined light
		// grey when selected. Width 800 gives spacing 266 and panels 246 wide at x 10, 276 and
		// 542.
		for (int i = 0; i < citizens.length; i++) {
			int x = i * citizenSpacing;
			g.setColor(cityColor);
			/** 角を丸く黒枠(半透明)で表示*/
			g.fillRoundRect(x + 10, citizenY, citizenSpacing - 20, citizenHeight, 8, 8);
			g.setColor(i == selectedIndex ? new Color(220, 220, 220) : Color.INACTIVE);
			g.drawRoundRect(x + 10, citizenY, citizenSpacing - 20, citizenHeight, 8, 8);
		}
		g.restore();

		// Drawn last so the conversation covers the panels.
		if (null != dialog) {
			dialog.draw(g);
		}
	}

	@Override
	public void dispose() {
		if (null != dialog) {
			dialog.dispose();
		}
		super.dispose();
	}

	@Override
	public boolean onTouch(final double pX, final double pY, final int pId) {
		// A running conversation gets each touch first; if it consumes it, the leave button and
		// citizens never see it.
		if (null != dialog) {
			if (dialog.onTouch(pX, pY, pId)) {
				return true;
			}
		}

		if (goOutButton.handleTouch(pX, pY)) {
			finished = true;
			activity.playSound("walk_in");
			return true;
		}

		for (int i = 0; i < citizens.length; i++) {
			if (citizens[i].handleTouch(pX, pY)) {
				/** updateで処理する*/
				pendingIndex = i;
				return true;
			}
		}

		return false;
	}

	@Override
	protected void init() {
		// Set before update creates any ScriptWindow.
		ScriptWindow.setDefaultLeftMargin(true);
		width = activity.getBaseDrawWidth();
		height = activity.getBaseDrawHeight();
		citizenY = 110;
		citizenSpacing = width / 3;
		citizenHeight = 200;
		selectedIndex = -1;
		pendingIndex = -1;

		goOutButton = new Button(ServiceLocator.getStrings().get("go_out_of_town"), new Font(14));
		goOutButton.setPadding(10, 2);
		addComponent(goOutButton);

		citizens = new FaceSprite[3];
		final Image[][] c = ImageLoader.getInstance().loadTiles("vol_citizen.png", 0, 0, 64, 64);

		/** ステージごとの住人の絵の番号*/
		final int[][] indexes = { { 2, 2, 2 }, { 0, 0, 1 }, { 7, 6, 7 }, { 7, 7, 7 }, { 0, 0, 2 }, { 0, 0, 5 },
				{ 0, 0, 1 }, { 0, 0, 4 }, { 0, 0, 2 }, { 0, 0, 2 }, { 0, 0, 2 }, { 0, 0, 1 }, { 0, 0, 3 } };

		final boolean[][] flips = { { true, true, true }, { true, true, true }, { false, true, false }, { false, false, true }, { true, false, true }, { true, true, true },
				{ true, true, true }, { true, false, false }, { true, true, true }, { true, true, true }, { true, true, true }, { false, true, true }, { false, true, true } };

		// The table number picks a tile row; its first two tiles, the flip flag and the number
		// itself go to FaceSprite.
		for (int i = 0; i < 3; i++) {
			final Image[] p = c[indexes[stage - 1][i]];
			citizens[i] = new FaceSprite(p[0], p[1], flips[stage - 1][i], indexes[stage - 1][i]);
			addComponent(citizens[i]);
		}
		final String dashString = ServiceLocator.getStrings().get("dash");
		titleText = dashString + " " + ServiceLocator.getStrings().get("stage_name" + stage) + " " + dashString;
		relayout();
		activity.playSound("walk_in");
	}

	@Override
	protected void update() {

		// A new tap ends the current conversation: the old window is disposed and every tick reset
		// before the new script starts.
		if (-1 != pendingIndex) {
			if (null != dialog) {
				dialog.dispose();
				for (int i = 0; i < citizens.length; i++) {
					citizens[i].resetTick();
				}
			}
			JSONArray array = buildScript(pendingIndex);
			/** scriptパースして 画面を指定*/
			dialog = new ScriptWindow(array, activity);
			selectedIndex = pendingIndex;
			pendingIndex = -1;
		}

		/** 会話相手以外の村人を処理*/
		for (int i = citizens.length - 1; 0 <= i; i--) {
			if (dialog == null || i != selectedIndex) {
				citizens[i].resetTick();
			}
		}
		if (null != dialog) {
			dialog.step();
			// After a conversation ends, selectedIndex is kept, so that panel stays highlighted
			// until another tap.
			if (dialog.isFinished()) {
				dialog = null;
				/** 状態を戻す処理*/
				citizens[selectedIndex].resetTick();
			} else if (dialog.isMessageShown()) {
			} else {
				// The speaker's tick runs only while a message is shown.
				citizens[selectedIndex].resetTick();
			}
		}
	}

	@Override
	protected void layout() {
		goOutButton.setPosition(width - goOutButton.getWidth() - 10, 16);

		for (int i = 0; i < citizens.length; i++) {
			// Each citizen is centred in its third at y 210; spacing 266 gives x 133, 399 and 665.
			citizens[i].setCenter(MathUtil.round((i + 0.5d) * citizenSpacing), citizenY + citizenHeight / 2);
		}
	}
}
