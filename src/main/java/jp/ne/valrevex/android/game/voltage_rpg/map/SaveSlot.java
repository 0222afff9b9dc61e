/*
 * One row of the save list: a title, the save date, the number of cleared stages, the total
 * unlocked skills and character icons taken from a save's JSON, plus a save or load button. init
 * creates the button and adds it to the parent scene, and setPosition places it; the slot keeps it
 * disabled except while drawing it or testing a touch. The parent's scroll arrives through
 * setOffset, and draw and hitTest both apply it so drawn content and touch areas line up.
 * loadSummary can run again after a save to rebuild the text and icons.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import jp.ne.valrevex.android.game.voltage_rpg.UnlockSet;
import jp.ne.valrevex.android.game.voltage_rpg.UnlockTable;
import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;
import app.chat.screen.CachedScene;
import app.character.editor.CharacterClass;
import app.character.editor.CharacterImages;
import app.chat.message.ui.Box;
import app.chat.message.ui.CommandButton;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.MathUtil;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;

import org.json.JSONObject;

public class SaveSlot extends Box {

	private String titleText;
	private String skillText;
	private String passedText;
	private String dateText;

	private CachedScene parentWindow;

	private Image[] jobImages;
	private CommandButton actionButton;
	/**
	 * Scroll offset from the parent: subtracted when drawing, added to touch coordinates.
	 */
	private int offsetX;
	private int offsetY;

	public SaveSlot(final CachedScene pParent) {
		parentWindow = pParent;
	}

	@Override
	protected void drawContent(final Graphics pG) {
		pG.setFont(new Font(Font.BOLD, 14));
		pG.setColor(Color.PRIMARY);
		pG.drawString(titleText, 10, height / 2 - 5);
		pG.setFont(new Font(12));
		pG.drawString(dateText, 10, height / 2 + 15);
		pG.drawString(passedText, 180, height / 2 - 5);
		pG.drawString(skillText, 180, height / 2 + 15);

		/** セーブスロットが持っているキャラクタのアイコン を表示*/
		if (null != jobImages[0]) {
			final int width = jobImages[0].getWidth();
			final int centerY = height / 2 - jobImages[0].getHeight() / 2;
			int drawX = pG.stringWidth(skillText) + 180 + 30;
			for (int i = 0; i < jobImages.length; i++) {
				if (null != jobImages[i]) {
					pG.drawImage(jobImages[i], drawX, centerY);
					drawX += (width + 10);
				}
			}
		}

		// The button was placed in parent coordinates, so undoing x and y leaves only the scroll
		// shift and the button moves with the scrolled slot.
		pG.translate(-x, -y);
		actionButton.setEnabled(true);
		actionButton.draw(pG);
		actionButton.setEnabled(false);
		pG.translate(x, y);

		pG.setColor(Color.PRIMARY);
		pG.drawRoundRect(1, 0, width - 1, height, 12, 12);
	}

	@Override
	public void draw(final Graphics g) {
		g.save();
		{
			/** クリップ */
			g.translate(x - offsetX, y - offsetY);
			g.clipRect(0, 0, width, height);
			drawContent(g);
			g.restore();
		}
		g.restore();
	}

	@Override
	public void setPosition(final int pX, final int pY) {
		super.setPosition(pX, pY);
		/** ボタンの座標を定義*/
		actionButton.setCenter(pX + getWidth() - actionButton.getWidth() / 2 - 30, pY + getHeight() / 2);
	}

	public void refresh() {

	}

	public boolean hitTest(final double pX, final double pY) {
		/** 判定の間だけボタンを有効にする*/
		actionButton.setEnabled(true);
		// The touch is shifted to the button's unscrolled position: with offset 300, a touch at y
		// 100 is tested at 400.
		final boolean touched = actionButton.handleTouch(pX + offsetX, pY + offsetY);
		actionButton.setEnabled(false);
		return touched;
	}

	public void setButtonVisible(final boolean pVisible) {
		actionButton.setVisible(pVisible);;
	}

	public void setOffset(final int pX, final int pY) {
		offsetX = pX;
		offsetY = pY;
	}

	/** 各セーブスロットの設定+初期化*/
	public void init(final int pIndex, final boolean saveMode, final JSONObject pTargetData) {
		/** スロットのサイズ設定*/
		setSize(ServiceLocator.getApplet().getBaseDrawWidth() - 5, 100);

		final Strings strings = ServiceLocator.getStrings();
		final Strings slotStrings = ServiceLocator.getCommonStrings();

		if (0 == pIndex) {
			/** 最初のセーブデータの名前だけをを "自動セーブ"に変更*/
			titleText = strings.get("auto_save_data");
		} else {
			titleText = strings.get("save_data_title") + " " + pIndex;
		}
		/** セーブスロットのステータス概要の部分 */
		loadSummary(pTargetData, pIndex);
		// The button is created only here, so setPosition, draw and hitTest must come after init.
		actionButton = new CommandButton(saveMode ? slotStrings.get("save") : slotStrings.get("load"));
		actionButton.setFontSize(6);
		/** セーブモードかデータがある場合だけボタンを押せるようにする*/
		if (saveMode || null != pTargetData) {
			actionButton.setClickable(true);
		} else {
			actionButton.setClickable(false);
		}
		// The parent scene also holds the button as one of its components.
		parentWindow.addComponent(actionButton);
	}

	/** セーブスロットの概要を読み込む */
	public void loadSummary(final JSONObject pGameData, final int pNumber) {
		// A new array on every call, so icons from an earlier summary do not survive a rewrite.
		jobImages = new Image[7];
		// An empty slot gets blank text; its title is left as is.
		if (null == pGameData) {
			dateText = "";
			skillText = "";
			passedText = "";
			return;

		}
		try {
			dateText = pGameData.getString("date");
			final VoltageRpgApplet app = (VoltageRpgApplet) ServiceLocator.getApplet();

			// Index i of the parsed flags stands for stage i + 1.
			final boolean[] passed = app.parseBooleanList(pGameData.getString("cleared"));

			final CharacterClass[] classes = CharacterClass.values();
			// Entry 0 is always the FIGHTER_M icon, tinted by slot number, for any save read this
			// far.
			jobImages[0] = CharacterImages.getTintedTypeIcon(pNumber, CharacterClass.FIGHTER_M);
			int total = 0;
			int count = 0;
			for (int i = passed.length - 1; 0 <= i; i--) {
				if (passed[i]) {
					final UnlockSet skillSet = UnlockTable.getUnlockSet(i + 1);
					/** スキルの数を集計*/
					if (null != skillSet) {
						total += skillSet.getSkills().size();
						final SelectableList<CharacterClass> nowCharacters = skillSet.getCharacters();
						/** 解放済みキャラクタを　アイコンで表示*/
						if (0 != nowCharacters.size()) {
							final CharacterClass nowCharacter = nowCharacters.get(0);
							// Classes at positions 0 and 1 never match. j / 2 is integer division,
							// so classes 2 and 3 share entry 1 and 4 and 5 share entry 2; as
							// stages are walked downward, the lowest cleared stage writes a shared
							// entry last.
							for (int j = classes.length - 1; 2 <= j; j--) {
								if (classes[j].equals(nowCharacter)) {
									jobImages[MathUtil.round(j / 2)] = CharacterImages.getTintedTypeIcon(pNumber, nowCharacter);
								}
							}
						}
					}
					/** ステージをクリアした数を集計*/
					count++;
				}
			}
			final Strings strings = ServiceLocator.getStrings();
			final String oneSkill = strings.get("vol_skill");
			skillText = oneSkill + " x " + total;

			this.passedText = strings.get("passed") + " x " + count;
		} catch (final Exception e) {
		}
	}

}
