/*
 * Runs the party editing screen: a FieldScene holding the placed units, a VolunteerPanel for the
 * selected member, a memo field, a display-mode choice and a row of command buttons. Touches go
 * first to the buttons, then to the field and the member list. The start and save paths validate
 * the party before handing it to the listener or to a PartySelectScene. On stage 1 the other
 * buttons start disabled and update pushes a TutorialScene, which drives the screen through
 * getEvent and closeEvent until it reports finished and the buttons are re-enabled.
 */
package app.volunteer.view;

import app.character.editor.Actor;
import app.character.editor.BattleScene;
import app.character.editor.CharacterClass;
import app.character.editor.Party;
import app.character.editor.PartySelectListener;
import app.character.editor.PartySelectScene;
import app.character.editor.SkillType;
import app.chat.message.ui.CommandButton;
import app.chat.message.ui.InputField;
import app.chat.screen.CachedScene;
import app.engine.core.ChoiceListener;
import app.engine.core.Choice;
import app.engine.core.Color;
import app.engine.core.Component;
import app.engine.core.Font;
import app.engine.core.Image;
import app.engine.core.Label;
import app.engine.core.Platform;
import app.engine.core.Graphics;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import app.engine.TextBuilder;

public class PartyMenu extends CachedScene implements PartySelectListener {
	public static final Color lightColor = new Color(230, 200, 160);
	public static final Color darkColor = new Color(190, 160, 120);

	private VolunteerPanel memberList;
	private Label memoLabel;
	private Choice displayModeChoice;
	private InputField memoField;
	private CommandButton startButton;
	private CommandButton initButton;
	private CommandButton saveButton;
	private CommandButton loadButton;
	private CommandButton finishButton;
	private CommandButton skipButton;
	private TutorialScene pendingEvent; // チュートリアル中 pendingEvent is not null
	private boolean tutorialStarted;
	/**
	 * Set by closeEvent(false); while it is true, update counts delayFrames down before advancing
	 * the tutorial.
	 */
	private boolean delayActive;
	private int delayFrames;
	private FieldScene partyView;
	//設定
	private PartySelectListener listener;
	private boolean allowFinish;
	private String memoText;

	public PartyMenu(PartySelectListener listener,
					 SelectableList<CharacterClass> newUnits,
					 SelectableList<SkillType> newSkills,
					 boolean allowFinish) {
		this.listener = listener;
		this.allowFinish = allowFinish;
		memoText = " ";
		initControls(newUnits, newSkills);
		initialize();
	}

	/**
	 * Checks for the same five characters (tab, comma, plus, colon, semicolon) that
	 * stripSeparators removes; keep the two lists in step.
	 */
	private final boolean hasSeparator(String aText) {
		return aText.indexOf('\t') != -1 || aText.indexOf(',') != -1
				|| aText.indexOf('+') != -1 || aText.indexOf(':') != -1
				|| aText.indexOf(';') != -1;
	}

	private final boolean validateParty(Party aParty) {
		//一人以上のユニットがいるか
		if (aParty.getMembers().length == 0) {
			activity.showAlert("vol_ERROR_NO_MEMBER",
					"vol_TITLE_ERROR_SAVE_PARTY", true);
			return false;
		}
		// ユニットに指揮官がいるか
		if (aParty.findFirstLeader() == null) {
			activity.showAlert("vol_ERROR_LEADER_NOT_EXIST",
					"vol_TITLE_ERROR_SAVE_PARTY", true);
			return false;
		}
		if (aParty.hasAttacker() == false) {
			activity.showAlert("vol_ERROR_NO_ATTACKERS",
					"vol_TITLE_ERROR_SAVE_PARTY", true);
			return false;
		}
		return true;
	}

	//枠を描く
	public static void drawBox(Graphics aScreen, int ax, int ay, int aWidth,
							   int aHeight, int aBorderWidth, boolean aWithFrame,
							   Color aColor1, Color aColor2) {
		int i;
		// poly1 is the L-shaped top and left border and poly2 the bottom and right border; for
		// example, width 100 and border 4 give poly1 the corners (0,h), (0,0), (100,0), (96,4),
		// (4,4), (4,h-4) before the ax, ay shift.
		int[][] poly1 = { { 0, 0, aWidth, aWidth - aBorderWidth,
				aBorderWidth, aBorderWidth }, { aHeight, 0, 0, aBorderWidth,
				aBorderWidth, aHeight - aBorderWidth } };
		int[][] poly2 = { { 0, aWidth, aWidth, aWidth - aBorderWidth,
				aWidth - aBorderWidth, aBorderWidth }, { aHeight, aHeight, 0,
				aBorderWidth, aHeight - aBorderWidth, aHeight - aBorderWidth } };

		for (i = 0; i < poly1[0].length; i++) {
			poly1[0][i] += ax;
			poly1[1][i] += ay;
			poly2[0][i] += ax;
			poly2[1][i] += ay;
		}
		// Without a frame the top-left edges get aColor2 and the bottom-right edges aColor1; with
		// a frame the colours swap, so callers passing dark then light get lit top-left edges when
		// aWithFrame is false.
		if (aWithFrame) {
			aScreen.setColor(aColor1);
		} else {
			aScreen.setColor(aColor2);
		}
		aScreen.fillPolygon(poly1);
		if (aWithFrame) {
			aScreen.setColor(aColor2);
		} else {
			aScreen.setColor(aColor1);
		}
		aScreen.fillPolygon(poly2);
	}

	// separator 文字を除去します.
	private final String stripSeparators(String aText) {
		TextBuilder sb = new TextBuilder();
		for (int i = 0; i < aText.length(); i++) {
			char c = aText.charAt(i);
			if (c != '\t' && c != ',' && c != '+' && c != ':' && c != ';') {
				sb.appendChar(c);
			}
		}
		return sb.toString();
	}

	/**
	 * This only sets the flag; setLeader clears any previous leader first.
	 */
	private final void selectUnit(Actor aUnit) {
		aUnit.setLeader(true);
	}

	private final void initControls(SelectableList<CharacterClass> aNewUnitList,
									SelectableList<SkillType> aOldSkillList) {
		Strings labels = ServiceLocator.getStrings();
		Strings buttons = ServiceLocator.getCommonStrings();
		//パーティ編成画面
		partyView = new FieldScene(this, aNewUnitList, 420);
		//キャラクター一覧
		memberList = new VolunteerPanel(this, aOldSkillList);
		// The member list takes the width left over beside the field and matches the field's
		// height.
		memberList.setSize(width - partyView.getWidth(),
				partyView.getHeight());
		//パーティー名ラベル
		memoLabel = new Label(labels.get("party_memo"));
		addComponent(memoLabel);
		//パーティーメモ
		memoField = new InputField();
		// 30 must agree with the truncation done on save.
		memoField.setMaxLength(30);
		addComponent(memoField);
		//キャラ表示選択
		displayModeChoice = new Choice(new String[] {
				labels.get("vol_select_member_space_display"),
				labels.get("vol_member_space_display_status"),
				labels.get("vol_member_space_display_skill") });
		displayModeChoice.setListener(new ChoiceListener() {
			@Override
			public void onSelect(String aValue, int aIndex) {
				// Index 0 is the prompt entry and falls back to STATUS, so only index 2 switches
				// to SKILL; the mode is set on UnitCard as a whole, not per card.
				InfoMode spaceDisplayMode = InfoMode.STATUS;
				switch (aIndex) {
				case 1:
					spaceDisplayMode = InfoMode.STATUS;
					break;
				case 2:
					spaceDisplayMode = InfoMode.SKILL;
					break;
				}
				UnitCard.setMode(spaceDisplayMode);
			}
		});
		addComponent(displayModeChoice);
		//ゲーム開始ボタン
		startButton = new CommandButton(labels.get("vol_start_fight"));
		startButton.setPadding(4);
		// The start button is shown only when there is a listener to receive the chosen party.
		if (listener != null) {
			addComponent(startButton);
		}
		//パーティー初期化
		initButton = new CommandButton(labels.get("vol_init_party"));
		initButton.setPadding(4);
		addComponent(initButton);
		//ロード
		loadButton = new CommandButton(buttons.get("load"));
		loadButton.setPadding(4);
		addComponent(loadButton);
		//セーブ
		saveButton = new CommandButton(buttons.get("save"));
		saveButton.setPadding(4);
		addComponent(saveButton);
		//終了
		finishButton = new CommandButton(buttons.get("finish"));
		finishButton.setPadding(4);
		if (allowFinish) {
			addComponent(finishButton);
		}

		//チュートリアル
		tutorialStarted = (activity.getStage() != 1);
		skipButton = new CommandButton(labels.get("skip_tutorial"));
		skipButton.setPadding(4);
		if (tutorialStarted == false) {
			addComponent(skipButton);
		}

		//ボタン類
		startButton.setEnabled(tutorialStarted);
		initButton.setEnabled(tutorialStarted);
		loadButton.setEnabled(tutorialStarted);
		saveButton.setEnabled(tutorialStarted);
		finishButton.setEnabled(tutorialStarted);
		skipButton.setEnabled(!tutorialStarted);
		if (Platform.isDefaultLayout() == false) {
			startButton.setShifted(true);
			initButton.setShifted(true);
			loadButton.setShifted(true);
			saveButton.setShifted(true);
			finishButton.setShifted(true);
			skipButton.setShifted(true);
		}
		relayout();
	}

	private final void deselectUnit(Actor aUnit) {
		aUnit.setLeader(false);
	}

	@Override
	public void drawContent(Graphics aScreen,
							int x1, int y1, int x2, int y2) {
		// Tiles the image over the area column by column from (x1, y1); tiles at the right or
		// bottom edge may overrun x2 or y2.
		final Image exteriorImage = new Image("vol_ichou.png");
		int dtw = exteriorImage.getWidth();
		int dth = exteriorImage.getHeight();
		while (x1 < x2) {
			int ty = y1;
			while (ty < y2) {
				aScreen.drawImage(exteriorImage, x1, ty);
				ty += dth;
			}
			x1 += dtw;
		}
	}

	@Override
	protected void drawOverlay(Graphics aScreen) {
		//フィールドをドロー
		partyView.draw(aScreen);
		//キャラクター一覧
		memberList.draw(aScreen);
		//下の段を構成する黒帯
		aScreen.setFont(new Font(14));
		aScreen.setColor(Color.BLACK);
		// Font 14 matches the font layout uses to measure this label when it places the memo
		// field.
		aScreen.drawString(ServiceLocator.getStrings().get("vol_party_memo"),
				8, 19);
		// A translucent black band 24 pixels tall under the field forms the bottom strip; memoText
		// is drawn in white on it.
		aScreen.setColor(new Color(0, 0, 0, 40));
		aScreen.fillRect(0,
				partyView.getY() + partyView.getHeight(),
				width, 24);
		aScreen.setFont(new Font(14));
		aScreen.setColor(Color.WHITE);
		aScreen.drawString(memoText, 6, height - 6);
	}

	/* ----- PartyView wrapper ------ */
	public int getMemberListWidth() {
		return memberList.getWidth();
	}

	public int getGridHeight() {
		return partyView.getGridHeight();
	}

	public int getGridWidth() {
		return partyView.getGridWidth();
	}

	public int getSlotX(int aGridX, int aGridY) {
		return partyView.getSlotCenterX(aGridX, aGridY);
	}

	public int getSlotY(int aGridX, int aGridY) {
		return partyView.getSlotCenterY(aGridX, aGridY);
	}

	/**
	 * Matches the y offset of 30 at which layout places the field and the member list.
	 */
	public int getMemoRowHeight() {
		return 30;
	}

	public Party getParty() {
		return partyView.getUnits();
	}

	public int getPartyGridWidth() {
		return partyView.getPartyGridWidth();
	}

	/* ----- MemberList wrapper ------ */
	public Actor getSelectedUnit() {
		return memberList.getVolunteer();
	}

	// チュートリアル
	public TutorialScene getEvent() {
		return pendingEvent;
	}

	/**
	 * From the tutorial itself, the event is taken off the stack at once. Otherwise update() waits
	 * 10 frames, then advances the stage.
	 */
	public void closeEvent(boolean fromEvent) {
		if (fromEvent) {
			activity.removeEvent(pendingEvent);
		} else {
			delayActive = true;
			// With 10 frames, update decrements and returns early on ten calls and advances the
			// tutorial on the eleventh.
			delayFrames = 10;
		}
	}

	public void cancelUnit(Actor aUnit, boolean aAllowRecreation) {
		aUnit.getData().resetCharacterId();
		activity.playSound("cancel2");
		refreshPartyStats();
		// When recreation is allowed, the member list keeps its current content.
		if (aAllowRecreation == false) {
			memberList.refresh();
		}
	}

	// スキル
	public void removeSkillFromAll(SkillType aSkill) {
		Actor[] units = partyView.getUnits().getMembers();
		// The sound plays at most once even when several members hold the skill; removal then runs
		// over every member regardless.
		for (int i = 0; i < units.length; i++) {
			if (units[i].getData().containsSkill(aSkill)) {
				activity.playSound("cancel2");
				break;
			}
		}
		for (int i = 0; i < units.length; i++) {
			units[i].getData().removeSkill(aSkill);
		}
		refreshPartyStats();
		// The list refresh is skipped while isReady() is false.
		if (isReady()) {
			memberList.refresh();
		}
	}

	public void refreshPartyStats() {
		partyView.getUnits().refreshStats();
	}

	public void setLeader(Actor aUnit, boolean aLeader) {
		// 選択してるときは、前の選択を解除
		if (aLeader) {
			Actor[] units = partyView.getUnits().getMembers();
			for (int i = 0; i < units.length; i++) {
				if (units[i].isLeader()) {
					deselectUnit(units[i]);
				}
			}
		}
		if (aLeader) {
			selectUnit(aUnit);
			activity.playSound("set2");
		} else {
			deselectUnit(aUnit);
			activity.playSound("cancel2");
		}
		refreshPartyStats();
		memberList.refresh();
	}

	public void assignUnit(Actor aUnit) {
		//フィールドで選択状態にする
		partyView.markSelected(aUnit);
		memberList.setVolunteer(aUnit);
	}

	@Override
	public void onPartySelected(Party aParty, int aMode) {
		// The selection is cleared before the new party replaces the field's units; aMode is not
		// used.
		assignUnit(null);
		partyView.setUnits(aParty);
		memberList.refresh();
		memoField.setText(aParty.getName());
	}

	public void applySkill(Actor aUnit, SkillType aSkill) {
		activity.playSound("set2");
		refreshPartyStats();
		if (isReady()) {
			memberList.refresh();
		}
	}

	// ----------------------------------------------
	// public
	// ----------------------------------------------
	@Override
	public boolean onTouchMove(double aX, double aY) {
		// The handlers run in order, and the first that returns true stops the rest.
		return super.onTouchMove(aX, aY)
				|| partyView.setPointer(aX, aY)
				|| memberList.onPress(aX, aY);
	}

	@Override
	public boolean onTouch(double lX, double lY, int aPointerCount) {
		// Start, and finish when the listener is not a BattleScene, fall through to dispose() at
		// the end and close this menu.
		if (startButton.handleTouch(lX, lY)) {
			memberList.saveName();
			Party currentParty = partyView.getUnits();
			if (validateParty(currentParty) == false) {
				return false;
			}
			Actor[] units = currentParty.getMembers();
			for (int i = 0; i < units.length; i++) {
				// Only the first member with character id 9 is checked; if it lacks DOUBLE_ATTACK,
				// the skill is set through replaceSkillAt with 1 when the member already has
				// skills and 0 otherwise.
				if (units[i].getData().getCharacterId() == 9) {
					//攻撃可能にする
					if (units[i].hasSkill(SkillType.DOUBLE_ATTACK) == false) {
						int level =
								(units[i].getSkills().length != 0) ? 1 : 0;
						units[i].getData().replaceSkillAt(
								SkillType.DOUBLE_ATTACK, level);
					}
					break;
				}
			}

			listener.onPartySelected(currentParty, -1);
		} else if (initButton.handleTouch(lX, lY)) {
			//初期化ボタン
			partyView.removeAllUnits();
			memoField.setText("");
			activity.playSound("cancel2");
			return true;
		} else if (loadButton.handleTouch(lX, lY)) {
			//ロードボタン
			activity.setEvent(new PartySelectScene(this, this, null, false));
			return true;
		} else if (saveButton.handleTouch(lX, lY)) {
			//セーブボタン
			Party currentParty = partyView.getUnits();
			// Validation runs before the name is saved, so an invalid party leaves its name
			// unchanged.
			if (validateParty(currentParty) == false) {
				return false;
			}
			//メモ保存
			memberList.saveName();
			String text = memoField.getText();
			// Truncation happens before stripping, so the stored name is at most 30 characters;
			// for example, 35 characters with two commas in the first 30 become 28.
			if (30 < text.length()) {
				text = text.substring(0, 30);
			}
			currentParty.setName(hasSeparator(text)
					? stripSeparators(text) : text);
			activity.setEvent(
					new PartySelectScene(this, this, currentParty, true));
			return true;
		} else if (finishButton.handleTouch(lX, lY)) {
			//編成終了
			if (listener instanceof BattleScene) {
				((BattleScene) listener).dispose();
				return true;
			}
		} else if (skipButton.handleTouch(lX, lY)) {
			//チュートリアルスキップ
			pendingEvent.dispose();
			return true;
		} else {
			// Touches outside every button go to the field first, then to the member list.
			if (partyView.onPress(lX, lY, aPointerCount)) {
				return true;
			} else if (memberList.onTap(lX, lY, aPointerCount)) {
				return true;
			}
			return false;
		}
		dispose();
		return true;
	}

	@Override
	public boolean onTouchUp(double lX, double lY, int aPointerCount) {
		return super.onTouchUp(lX, lY, aPointerCount)
				|| partyView.onRelease(lX, lY, aPointerCount)
				|| memberList.onRelease(lX, lY, aPointerCount);
	}

	@Override
	protected void update() {
		// チュートリアル
		if (tutorialStarted) {
			// 開始済み
		} else {
			// Only the first update on stage 1 gets here; tutorialStarted then stays true.
			tutorialStarted = true;
			pendingEvent = new TutorialScene(this);
			activity.setEvent(pendingEvent);
		}

		if (pendingEvent != null) {
			if (delayActive) {
				// Each call decrements and returns; the call that finds zero clears the delay,
				// advances the stage and pushes the same scene again.
				if (0 < delayFrames) {
					delayFrames--;
					return;
				}
				delayActive = false;
				// 次のチュートリアルへ
				pendingEvent.advanceStage();
				activity.setEvent(pendingEvent);
			} else if (pendingEvent.isFinished()) {
				// 終了
				pendingEvent = null;
				// フラグを解除して戻る
				startButton.setEnabled(true);
				initButton.setEnabled(true);
				loadButton.setEnabled(true);
				saveButton.setEnabled(true);
				finishButton.setEnabled(true);
				skipButton.setEnabled(false);
			}
		}
	}

	@Override
	protected void layout() {
		String lang = ServiceLocator.getCommonStrings().get("lang");
		// These four languages get a narrower memo field and choice: 180 and 140 instead of 220
		// and 160.
		if (lang.equals("es") || lang.equals("pt") ||
				lang.equals("tr") || lang.equals("ru")) {
			memoField.setSize(180, 30);
			displayModeChoice.setSize(140, 24);
		} else {
			memoField.setSize(220, 30);
			displayModeChoice.setSize(160, 24);
		}
		Graphics aScreen = ServiceLocator.getGraphics();
		aScreen.setFont(new Font(14));
		// The field starts 16 pixels past the memo label's width, measured with the same 14-point
		// font that drawOverlay uses.
		memoField.setPosition(
				16 + aScreen.stringWidth(
						ServiceLocator.getStrings().get("vol_party_memo")), 0);

		displayModeChoice.setPosition(
				memoField.getX() + memoField.getWidth()
						+ 14, 0);
		SelectableList<Component> compositDisplayOrder = new SelectableList<Component>();
		// The list runs right to left: finish (when allowed) sits at the right edge, then save,
		// load, init and start.
		if (allowFinish) {
			compositDisplayOrder.add(finishButton);
		}
		compositDisplayOrder.add(saveButton);
		compositDisplayOrder.add(loadButton);
		compositDisplayOrder.add(initButton);
		compositDisplayOrder.add(startButton);

		// ボタンは右端から左へ並べる
		int btnX = width;
		for (int i = 0; i < compositDisplayOrder.size(); i++) {
			Component btn = compositDisplayOrder.get(i);
			// Each button is placed its width plus 10 to the left of the previous one; for
			// example, a width of 800 and a 60-wide first button give x 730.
			btnX -= 10 + btn.getWidth();
			btn.setPosition(btnX, 2);
		}
		Component btn = skipButton;
		// The skip button sits flush with the right edge with no gap, in the same region as the
		// rightmost button.
		btnX = width - btn.getWidth();
		btn.setPosition(btnX, 2);

		// The 30-pixel top row holds the memo and the buttons; the field and the list start under
		// it, side by side.
		partyView.setPosition(0, 30);
		memberList.setPosition(partyView.getWidth(), 30);
	}
}
