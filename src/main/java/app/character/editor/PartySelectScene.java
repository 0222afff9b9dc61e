/*
 * Slot picker drawn over its parent scene, with 50 slots per tab for two party managers, common
 * and unique. In save mode a touched slot stores pendingParty; in load mode the slot's party goes
 * to the listener and the screen closes. The constructor loads common parties, then buildPartyList
 * makes the tabs, check box, close button and both slot lists, and picks the active tab from a
 * saved key. manager and currentList always change together, so slot index i in the list is slot i
 * of that manager. Dragging inside the list area scrolls by giving every slot of the current list
 * the same offset.
 */
package app.character.editor;

import app.chat.screen.CachedScene;
import app.chat.message.ui.CommandButton;
import app.engine.CheckButton;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.NumUtil;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import app.engine.TabButton;
import app.engine.TabGroup;

public final class PartySelectScene extends CachedScene {
	
	private PartyManager manager;
	private SelectableList<PartySlot> currentList;
	private SelectableList<PartySlot> commonList;
	private SelectableList<PartySlot> uniqueList;
	private TabButton commonTab;
	private TabButton uniqueTab;
	private CommandButton closeButton;
	private CheckButton compactView;
	private boolean scrolling;
	private double lastY;
	private int scrollOffset;
	private boolean saveMode;
	/**
	 * Visible list height; the list area runs from y = 24 to y = 24 + listHeight.
	 */
	private int listHeight;
	private Party pendingParty;
	private CachedScene parent;
	private PartySelectListener listener;
	
	public PartySelectScene(CachedScene parent, PartySelectListener listener, Party pendingParty, boolean saveMode) {
		this.parent = parent;
		// Done before buildPartyList so the common slots show the stored parties. saveMode is also
		// set before the build because each slot's button label depends on it.
		activity.getCommonPartyManager().loadFromPreferences();
		this.listener = listener;
		this.pendingParty = pendingParty;
		this.saveMode = saveMode;
		listHeight = height - 64;
		commonList = new SelectableList<PartySlot>();
		uniqueList = new SelectableList<PartySlot>();
		buildPartyList();
		initialize();
	}
	
	private final void buildPartyList() {
		Strings buttons = ServiceLocator.getCommonStrings();
		Strings texts = ServiceLocator.getStrings();
		// Defaults to "unique"; any other stored value selects the common tab.
		String tabKey = activity.loadString("selected_party_type", "unique");
		boolean useUnique = tabKey.equals("unique");
		boolean compact = activity.isCompactPartyMode();

		TabGroup tg = new TabGroup();
		commonTab = new TabButton(texts.get("party_type_common"));
		commonTab.setFontSize(8);
		commonTab.setBold(true);
		tg.add(commonTab);
		addComponent(commonTab);
		
		uniqueTab = new TabButton(texts.get("party_type_unique"));
		uniqueTab.setFontSize(8);
		uniqueTab.setBold(true);
		tg.add(uniqueTab);
		addComponent(uniqueTab);
				
		compactView = new CheckButton(texts.get("vol_party_view_compact"));
		compactView.setChecked(compact);
		addComponent(compactView);
		
		closeButton = new CommandButton(buttons.get("close"));
		closeButton.setFontSize(6);
		addComponent(closeButton);

		PartyManager pm = activity.getCommonPartyManager();
		// One slot per index, empty slots included, because layout and the tab switch expect both
		// lists to hold 50 entries.
		for (int i=0; i<50; i++) {
			Party p = pm.getParty(i);
			PartySlot ps = new PartySlot(this);
			ps.init(i, saveMode, compact, p);
			commonList.add(ps);
		}
		
		pm = activity.getUniquePartyManager();
		for (int i=0; i<50; i++) {
			Party p = pm.getParty(i);
			PartySlot ps = new PartySlot(this);
			ps.init(i, saveMode, compact, p);
			uniqueList.add(ps);
		}
		
		if (useUnique) {
			uniqueTab.setActive(true);
			manager = activity.getUniquePartyManager();
			currentList = uniqueList;
		} else {
			commonTab.setActive(true);
			manager = activity.getCommonPartyManager();
			currentList = commonList;
		}
		
		relayout();
	}

	@Override
	public void drawCached(Graphics g, int x, int y, int width, int height) {
		parent.drawCached(g, x, y, width, height);
	}

	@Override
	protected void drawOverlay(Graphics g) {
		String title = ServiceLocator.getStrings().get(saveMode ? "vol_explain_save" : "vol_explain_load");
		g.setColor(Color.TEXT);
		g.setFont(new Font(14));
		g.drawString(title, 4, 16);
		
		for (int i = currentList.size() - 1; 0 <= i; i--) {
			PartySlot ps = currentList.get(i);
			g.clipRect(0, 24, width, listHeight);
			ps.draw(g);
			g.restore();
		}
		g.setColor(Color.DEFAULT);
		g.drawRect(0, 24, width-1, listHeight);
	}
	
	@Override
	public void dispose() {
		// Slot buttons are registered on this scene, so they are removed before the superclass
		// disposes it.
		for (int i = currentList.size() - 1; 0 <= i; i--) {
			PartySlot ps = currentList.get(i);
			ps.detachButton();
		}
		super.dispose();
	}
	
	@Override
	public boolean onTouchMove(double x, double y) {
		// scrolling is set by onTouch only inside the list area and cleared in onTouchUp.
		if (scrolling) {
			double dy = lastY - y;
			// lastY stays until the drag passes the 5 px threshold, so slow moves add up.
			if (NumUtil.abs(dy) < 5) return false;
			lastY = y;
			
			// The drag distance is doubled, so a 10 px drag moves the list 20 px.
			scrollOffset += dy * 2;
			// Full list height minus the visible height. For example, 50 slots of 100 px with
			// listHeight 736 gives 4264.
			int max = currentList.size() * currentList.get(0).getHeight() - listHeight;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			} else if (max < scrollOffset) {
				scrollOffset = max;
			}
			// Only the current list moves; the other list picks up the position when its tab is
			// chosen.
			for (int i = currentList.size() - 1; 0 <= i; i--) {
				PartySlot ps = currentList.get(i);
				ps.setOffset(0, scrollOffset);
			}
		}
		return false;
	}
	
	@Override
	public boolean onTouch(double x, double y, int id) {
		boolean hit = false;
		if (closeButton.handleTouch(x, y)) {
			dispose();
			hit = true;
		} else if (commonTab.handleTouch(x, y)) {
			hit = true;
			// Touching the active tab counts as a hit but changes nothing.
			if (currentList == commonList) return hit;
			// Copies each slot's offset to the slot at the same index in the new list, so the
			// scroll position carries over; scrollOffset itself stays as it is.
			for (int i = currentList.size() - 1; 0 <= i; i--) {
				PartySlot ps = currentList.get(i);
				PartySlot newPs = commonList.get(i);
				newPs.setOffset(ps.getOffsetX(), ps.getOffsetY());
			}
			currentList = commonList;
			manager = activity.getCommonPartyManager();
			// Remembers the tab for the next time the screen opens, through the key read in
			// buildPartyList.
			activity.saveString("selected_party_type", "common");
		} else if (uniqueTab.handleTouch(x, y)) {
			hit = true;
			if (currentList == uniqueList) return hit;
			for (int i = currentList.size() - 1; 0 <= i; i--) {
				PartySlot ps = currentList.get(i);
				PartySlot newPs = uniqueList.get(i);
				newPs.setOffset(ps.getOffsetX(), ps.getOffsetY());
			}
			currentList = uniqueList;
			manager = activity.getUniquePartyManager();
			activity.saveString("selected_party_type", "unique");
		} else if (compactView.handleTouch(x, y)) {
			// The new state goes to the activity before the rebuild, because buildPartyList takes
			// its compact flag from activity.isCompactPartyMode().
			activity.setPartySaveViewCompact(compactView.isChecked());
			// 現在のリストをクリア
			for (int i = commonList.size() - 1; 0 <= i; i--) {
				commonList.get(i).detachButton();
			}
			commonList.clear();
			for (int i = uniqueList.size() - 1; 0 <= i; i--) {
				uniqueList.get(i).detachButton();
			}
			uniqueList.clear();
			
			// buildPartyList adds these controls again, so the old ones are removed first.
			removeChild(commonTab);
			removeChild(uniqueTab);
			removeChild(compactView);
			removeChild(closeButton);
			buildPartyList();
			hit = true;
		} else {
			// Slots are checked in index order; the first one hit is handled and the method
			// returns at once.
			for (int i = 0; i < currentList.size(); i++) {
			    PartySlot ps = currentList.get(i);
			    if (ps.hitTest(x, y)) {
			    	hit = true;
					if (saveMode) {
						// セーブモード：押したボタンのインデックスでセーブする
						manager.setParty(i, pendingParty);
						// 共通パーティーのときは設定に保存
						if (manager == activity.getCommonPartyManager()) {
							manager.saveToPreferences();
						} else {
							activity.getUniquePartyManager().setParty(i, pendingParty);
							activity.saveLoadedSlot();
						}
						// コールバック
						listener.onPartySelected(manager.getParty(i), i);
						// The slot is refilled to show what was saved, and the screen stays open
						// for more saves.
						ps.populate(i, true, compactView.isChecked(), pendingParty);
					} else {
						// ロードモード
						listener.onPartySelected(manager.getParty(i), i);
						dispose();
					}
					activity.playSound("get");
					return true;
			    }
			}
			// A touch that misses every button but lands in the list area starts a drag, with
			// lastY as its anchor.
			if (24.0 < y && y < 24 + listHeight) {
				scrolling = true;
				lastY = y;
			}
		}
		
		return hit;
	}
	
	@Override
	public boolean onTouchUp(double x, double y, int id) {
		if (super.onTouchUp(x, y, id)) return true;
		scrolling = false;
		return false;
	}
	
	@Override
	protected void layout() {
		// Controls are placed from right to left. For example, with width 480 and a check box 100
		// wide, x = 360; a common tab 60 wide goes to 360 - 90 = 270; a unique tab 60 wide goes to
		// 270 - 75 = 195.
		int x = width - compactView.getWidth() - 20;
		compactView.setPosition(x, 0);
		
		x -= commonTab.getWidth() + 10 + 20;
		commonTab.setPosition(x, -4);
		x -= uniqueTab.getWidth() + 15;
		uniqueTab.setPosition(x, -4);
		
		// Both lists are laid out because either can become current. Slot i sits at 24 + height *
		// i; for example, compact slot 3 sits at 324.
		for (int i = 0; i < 50; i++) {
			PartySlot ps = commonList.get(i);
			ps.setPosition(0, 24 + ps.getHeight() * i);
		}
		for (int i = 0; i < 50; i++) {
			PartySlot ps = uniqueList.get(i);
			ps.setPosition(0, 24 + ps.getHeight() * i);
		}
		// Bottom-right corner, 10 px from the right edge and 34 px above the bottom.
		closeButton.setPosition(width - closeButton.getWidth() - 10, height - 34);
	}
}
