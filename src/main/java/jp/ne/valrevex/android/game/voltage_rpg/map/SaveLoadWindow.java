/*
 * Shows a scrollable list of save slots over a parent scene, for saving or loading depending on a
 * flag. init reads all save data once and builds a SaveSlot per slot, from slot 0 (the automatic
 * save) in load mode or slot 1 in save mode, up to slot 50; layout stacks them and drawOverlay
 * clips them to the list band. Touches go first to the close button, then to each slot's button,
 * and a touch elsewhere in the band starts a drag whose movement becomes one shared vertical
 * offset for every slot. With the world map as parent, the window fades in and out through phases
 * 2 and 1; otherwise the close button disposes it at once.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.chat.screen.CachedScene;
import app.chat.message.ui.CommandButton;
import app.engine.core.ConfirmDialog;
import app.engine.core.Platform;
import app.engine.core.ConfirmListener;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.NumUtil;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

/** セーブ&ロード画面 */
public class SaveLoadWindow extends CachedScene {

	/**
	 * Disposed together with this window when a slot is loaded.
	 */
	private CachedScene parentScreen;

	/** このウィンドウがセーブ・ロードのどっちに適用されるかを決める*/
	private boolean saveMode;

	/** マップのシーン*/
	private WorldMapScene mapScreen;

	/**　セーブデータの情報を入れるリスト*/
	private SelectableList<SaveSlot> slots;

	/** セーブデータの配列*/
	private JSONArray saveData;

	/** リスっとの高さ*/
	private int listHeight;

	/** 閉じるボタン*/
	private CommandButton closeButton;

	/**
	 * Drag state: started by a touch inside the list band and ended by a touch-up the base class
	 * does not consume.
	 */
	private boolean dragging;
	private double lastTouchY;
	/**
	 * Shared vertical scroll in pixels, kept by onTouchMove between zero and the list's overflow.
	 */
	private int scrollOffset;
	/**
	 * Set by onTouch when the close button is hit; update acts on it on the next tick.
	 */
	private boolean pressed;

	/**
	 * @param pParent
	 * 　親画面をコンストラクタの引数に取ります。
	 * @param pSaveMode
	 * 　セーブ画面であるか否かを指定します。trueの場合セーブ画面となります。
	 */
	public SaveLoadWindow(final CachedScene pParent, final boolean pSaveMode) {
		saveMode = pSaveMode;
		parentScreen = pParent;
		if (pParent instanceof WorldMapScene) {
			/** 親画面がマップのシーンになっているか否かを判定*/
			mapScreen = (WorldMapScene) pParent;
		}
		initialize();
		// Only a window opened from the map starts with the fade-in phase.
		if (null != mapScreen) {
			setPhase(2);
		}
	}

	@Override
	protected void drawOverlay(final Graphics pG) {
		// Without a map parent, the parent is not redrawn; only a flat dark layer is drawn.
		if (null == mapScreen) {
			pG.setColor(new Color(0, 0, 0, 160));
			pG.fillRect(0, 0, width, height);
		} else {
			mapScreen.drawOverlay(pG);
		}

		if (phase == 1 || phase == 2) {
			// Fade alpha over 30 ticks: state 2 rises from 0 to 128 and state 1 falls from 128 to
			// 0. A count of 15 gives 64. Slots and text are drawn only outside the fades.
			final int alpha = phase == 1 ? 128 - MathUtil.
					round(count	* 128 / 30) : MathUtil.round(count	* 128 / 30);
			pG.setColor(new Color(0, 0, 0, alpha));
			pG.fillRect(0, 0, width, height);
		} else {
			pG.setColor(new Color(0, 0, 0, 128));
			pG.fillRect(0, 0, width, height);

			final Strings fontStrings = ServiceLocator.getStrings();
			final String explainString = saveMode ? fontStrings.get("vol_explain_save") : fontStrings.get("vol_explain_load");
			/** 上部に表記するテキスト*/
			pG.setColor(Color.PRIMARY);
			pG.setFont(new Font(14));
			pG.drawString(explainString, 4, 16);

			final int max = slots.size();
			/** セーブスロットを順番に展開*/
			for (int i = max - 1; 0 <= i; i--) {
				final SaveSlot slot = slots.get(i);
				// Each slot is clipped to a band starting at y 22 and four pixels taller than
				// listHeight, which ends just above the close button row, so scrolled slots vanish
				// at both edges.
				pG.clipRect(0, 22, width, listHeight + 4);
				slot.draw(pG);
				pG.restore();
			}
		}
	}

	@Override
	public void dispose() {
		final int max = slots.size();
		for (int i = max - 1; 0 <= i; i--) {
			final SaveSlot slot = slots.get(i);
			slot.refresh();
		}
		super.dispose();
	}

	@Override
	public boolean onTouchMove(final double pX, final double pY) {
		if (dragging) {
			// Positive when the finger moves up, which raises the offset and brings later slots
			// into view.
			final double diff = lastTouchY - pY;
			lastTouchY = pY;
			/** 5未満の差分でスクロール発生させない*/
			if (5 > NumUtil.abs(diff)) {
				return false;
			}
			/** セーブスロットを縦方向に動かす*/
			scrollOffset += diff * 2;
			/** スクロール上限*/
			final int max = slots.size() * slots.get(0).getHeight() - listHeight + 12;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			} else if (max < scrollOffset) {
				scrollOffset = max;
			}

			final int slotCount = slots.size();
			for (int i = slotCount - 1; 0 <= i; i--) {
				/** セーブスロットの中でYだけ動かす*/
				final SaveSlot slot = slots.get(i);
				slot.setOffset(0, scrollOffset);
			}

		}
		return false;
	}

	@Override
	public boolean onTouch(final double touchX, final double touchY, final int pId) {

		/**セーブ・ロード画面を閉じるボタン判定*/
		if (closeButton.handleTouch(touchX, touchY)) {
			pressed = true;
			return true;
		}
		/** セーブスロットのタッチ判定*/
		for (int i = 0; i < slots.size(); i++) {
			final SaveSlot tile = slots.get(i);
			if (tile.hitTest(touchX, touchY)) {

				if (saveMode) {
					// In save mode slot 0 is not listed, so list index i maps to slot i + 1.
					final int slotNumber = i + 1;
					// Checks the array read in init; an empty slot is written without asking.
					if (saveData.isNull(slotNumber)) {
						activity.playSound("get");
						activity.saveGame(slotNumber/*セーブスロットを指定*/	);
						try {
							// The summary is reread from freshly fetched save data so the tile
							// shows what was just written.
							final JSONObject newData = activity.getAllSaveData().getJSONObject(slotNumber);
							tile.loadSummary(newData, slotNumber);
						} catch (final Exception e) {
							/** 処理に失敗した時は放っておく*/
						}
					} else {
						// An occupied slot needs confirmation; onOk repeats the empty-slot steps
						// and onCancel leaves the slot as it was.
						final String title = ServiceLocator.getCommonStrings().get("save");
						final String message = ServiceLocator.getCommonStrings().get("confirm_overwrite_data");
						final ConfirmDialog dialog = new ConfirmDialog("confirm", title, message);
						dialog.setListener(new ConfirmListener() {
							@Override
							public void onOk() {
								activity.playSound("get");
								activity.saveGame(slotNumber/*セーブスロットを指定*/	);
								try {
									final JSONObject newData = activity.getAllSaveData().getJSONObject(slotNumber);
									tile.loadSummary(newData, slotNumber);
								} catch (final Exception e) {
									/** 処理に失敗した時は放っておく*/
								}
							}

							@Override
							public void onCancel() {
							}
						});
						dialog.setVisible(true);
					}
				} else {
					// In load mode the list starts at slot 0, so list index i is the slot number.
					// Both scenes are disposed and the manager cleared before the new map scene is
					// set.
					parentScreen.dispose(); // 呼び出し元の画面を破棄
					dispose(); // 自分自身の破棄
					ServiceLocator.getManager().clear();

					activity.setLastParty(null);
					activity.loadSaveData(i);
					activity.setEvent(new WorldMapScene()); // マップ画面へ遷移する
					activity.reserveSound("get");
					activity.setTimeLag(1000);
				}
				return true;
			}
		}
		/** セーブスロットをスクロール*/
		if (26 < touchY && touchY < listHeight + 26) {
			dragging = true;
			lastTouchY = touchY;
		}
		return false;
	}

	@Override
	public boolean onTouchUp(final double touchX, final double touchY, final int pId) {
		if (super.onTouchUp(touchX, touchY, pId)) {
			return true;
		}
		// When the base class consumes the touch-up it returns early, leaving any drag active.
		dragging = false;
		return false;
	}

	@Override
	protected void init() {
		closeButton = new CommandButton(ServiceLocator.getCommonStrings().get("close"));
		closeButton.setFontSize(6);
		addComponent(closeButton);
		// The close button is shifted only on non-default layouts.
		if (!Platform.isDefaultLayout()) {
			closeButton.setShifted(true);
		}

		slots = new SelectableList<SaveSlot>();
		saveData = activity.getAllSaveData();

		// The list starts at y 26 and leaves room below for the close button; a height of 480
		// gives a 416-pixel band.
		listHeight = height - 64;

		/** 0番(自動セーブ)から50番まで。セーブ時は0番を除く*/
		for (int i = saveMode ? 1 : 0; i < 51; i++) {
			try {
				JSONObject gameData = null;
				/** セーブデータを読み込む*/
				if (!saveData.isNull(i)) {
					gameData = saveData.getJSONObject(i);
				}
				final SaveSlot s = new SaveSlot(this);
				s.init(i, saveMode, gameData);
				slots.add(s);
			} catch (final Exception e) {
			}
		}
		relayout();
	}

	@Override
	protected void update() {
		// The close button's effect is applied here, one tick after the touch.
		if (pressed) {
			pressed = false;
			if (null != mapScreen) {
				/** セーブ・ロード画面からマップ画面に遷移*/
				setPhase(1);
			} else {
				/** マップ以外から開かれた場合はそのまま閉じる*/
				dispose();
			}
			return;
		}
		// After 30 counts the fade-in switches to phase 0 and the fade-out disposes the window.
		if (phase == 2) {
			if (count == MathUtil.
					round(30.0)) {
				setPhase(0);
			}
		} else if (phase == 1) {
			if (count == MathUtil.
					round(30.0)) {
				dispose();
			}
		}

	}

	@Override
	protected void onPhaseChanged(final int st) {
		// All slot buttons and the close button are hidden during either fade and shown in every
		// other phase.
		final boolean visible = !(st == 1 || st == 2);
		final int max = slots.size();
		for (int i = max - 1; 0 <= i; i--) {
			final SaveSlot slot = slots.get(i);
			slot.setButtonVisible(visible);
		}
		closeButton.setVisible(visible);
	}

	@Override
	protected void layout() {
		final int max = slots.size();
		for (int i = max - 1; 0 <= i; i--) {
			final SaveSlot slot = slots.get(i);
			// Unscrolled positions: with 100-pixel slots, slot 3 sits at y 326; scrolling is
			// applied later through each slot's offset.
			slot.setPosition(0, slot.getHeight() * i + 26);
		}
		closeButton.setPosition(width - closeButton.getWidth() - 10, height - 34);
	}

}
