/*
 * Shows one row of the slot picker: a numbered title, the memo in brackets, the name split into
 * 30-character lines, and either class icons (compact, 100 px high) or one rendered formation
 * picture (full, 250 px high). Its save or load CommandButton is added to the parent scene and
 * placed in scene coordinates. It stays disabled except while drawContent draws it and hitTest
 * checks it. Scrolling is handled only by offsets: draw shifts the slot up by the offset, and
 * hitTest shifts touches down by the same amount. init must run before setPosition, draw or
 * populate, because it creates the button.
 */
package app.character.editor;

import app.chat.screen.CachedScene;
import app.chat.message.ui.Box;
import app.chat.message.ui.CommandButton;
import app.engine.core.Color;
import app.engine.core.ImageFilters;
import app.engine.core.Filter;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.ObjectMap;
import app.engine.core.Image;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import app.engine.TextBuilder;
import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;

class PartySlot extends Box {
	
	private SelectableList<Image> icons;
	private SelectableList<String> descLines;
	private CommandButton actionButton;
	private CachedScene parentView;
	private String infoLine;
	private String title;
	private int offsetX;
	private int offsetY;
	/**
	 * False when app.isValidParty rejects the party; the row is then dimmed and the load button
	 * hidden.
	 */
	private boolean available;

	public PartySlot(CachedScene parentView) {
		this.parentView = parentView;
		available = true;
	}
	
	@Override
	protected void drawContent(Graphics g) {
		g.setFont(new Font(Font.DEFAULT_FACE, Font.BOLD, 14));
		g.setColor(Color.TEXT);
		g.drawString(title, 10, height / 2);
		g.setFont(new Font(Font.DEFAULT_FACE, Font.PLAIN, 12));
		g.drawString(infoLine, 10, height / 2 + 18);
		
		for (int i = 0; i < descLines.size(); i++) {
			String line = descLines.get(i);
			// Name lines start at x = 180 and y = 20, 16 px apart.
			g.drawString(line, 180, 20 + i * 16);
		}

		int iconX = 180;
		for (int i = 0; i < icons.size(); i++) {
			Image pic = icons.get(i);
			g.drawImage(pic, iconX, 30);
			iconX += pic.getWidth(); 
		}
		g.setColor(Color.DEFAULT);
		g.drawRect(0, 0, width - 1, height - 1);
		
		if (!available) {
			g.setColor(new Color(0, 0, 0, 160));
			g.fillRect(0, 0, width - 1, height - 1);
			g.setColor(Color.ERROR);
			g.setFont(new Font(14));
			g.drawTextCenter(ServiceLocator.getStrings().get("cannot_load_unsatisfied_party"),
					width / 2, height / 2);
		}
		
		// The button holds scene coordinates, so the slot's own translation is undone while it is
		// drawn.
		g.translate(-x, -y);
		actionButton.setEnabled(true);
		actionButton.draw(g);
		actionButton.setEnabled(false);
		g.translate(x, y);
	}
	
	@Override
	public void draw(Graphics g) {
	    g.save();
		// The origin moves to the slot position minus the scroll offset, and drawing is clipped to
		// the slot box.
		g.translate(x - offsetX, y - offsetY);
		g.clipRect(0, 0, width, height);
	    drawContent(g);
	    g.restore();
	    g.restore();
	}
	
	@Override
	public void setPosition(int aX, int aY) {
		super.setPosition(aX, aY);
		// Centres the button vertically in the slot and ends it 30 px from the right edge. For
		// example, a slot 480 wide with an 80 px button puts the centre at 480 - 40 - 30 = 410.
		actionButton.setCenter(aX + getWidth() - actionButton.getWidth() / 2 - 30,
				aY + getHeight() / 2);
	}
	
	public void detachButton() {
		parentView.removeChild(actionButton);
	}
	
	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public boolean hitTest(double x, double y) {
		actionButton.setEnabled(true);
		// The offset maps screen coordinates back to layout coordinates. For example, a touch at y
		// 150 with offsetY 200 is checked at y 350.
		boolean r = actionButton.handleTouch(x + offsetX, y + offsetY);
		actionButton.setEnabled(false);
		return r;
	}

	public void setOffset(int aX, int aY) {
		offsetX = aX;
		offsetY = aY;
	}
	
	public void init(int index, boolean saveMode, boolean compact, Party party) {
		Strings buttons = ServiceLocator.getCommonStrings();
		actionButton = new CommandButton(buttons.get(saveMode ? "save" : "load"));
		actionButton.setFontSize(6);
		// 空スロットはロード非表示
		actionButton.setVisible(saveMode || party != null);
		actionButton.setEnabled(false);
		// Added to the parent scene, which is why detachButton removes it from there.
		parentView.addComponent(actionButton);
		populate(index, saveMode, compact, party);
	}
	
	public void populate(int index, boolean saveMode, boolean compact, Party party) {
		Strings texts = ServiceLocator.getStrings();
		VoltageRpgApplet app = (VoltageRpgApplet) ServiceLocator.getApplet();
		TextBuilder sb = new TextBuilder();
		// An empty slot shows 18 spaces in place of the memo.
		for (int i = 0; i < 18; i++) {
			sb.append(" ");
		}
		String defaultInfo = sb.toString();
		descLines = new SelectableList<String>();
		if (party != null) {
			infoLine = "[" + party.getMemo() + "]";
			String rest = party.getName();
			// Splits the name into 30-character chunks. For example, 65 characters give 30, 30 and
			// 5; an empty name gives no lines.
			while (rest.length() != 0) {
				if (rest.length() <= 30) {
					descLines.add(rest);
					break;
				}
				String substr = rest.substring(0, 30);
				descLines.add(substr);
				rest = rest.substring(30);
			}
			available = app.isValidParty(party);
			actionButton.setVisible(saveMode || available);
		} else {
			infoLine = defaultInfo;
			available = true;
			actionButton.setVisible(saveMode);
		}
		Image flagPicture = new Image("vol_flag_s.png");
		ObjectMap<CharacterClass, Image> tableIcons = new ObjectMap<CharacterClass, Image>();
		// Pictures from the previous populate are recycled before the list is reused.
		// Compact rows hold the shared type icons instead, which stay.
		if (icons == null) {
			icons = new SelectableList<Image>();
		} else {
			for (int i = icons.size() - 1; 0 <= i; i--) {
				if (!compact) icons.get(i).dispose();
			}
			icons.clear();
		}
		
		// Slot numbers are shown from 1, so index 0 is shown as 1.
		title = texts.get("vol_party") + (index + 1);
		Actor leader = null;
		// The leader's icon comes first, then the first five members in order, skipping the
		// leader.
		if (compact) {
			setSize(app.getDrawWidth(), 100);
			if (party != null) {
				leader = party.findFirstLeader();
				icons.add(CharacterImages.getTypeIcon(leader.getCharacterClass()));
			}
			Actor[] members = (party == null) ? new Actor[0] : party.getMembers();
			for (int i = 0; i < 5; i++) {
				if (5 <= i) break;
				if (members.length <= i) break;
				if (members[i] == leader) continue;
				icons.add(CharacterImages.getTypeIcon(members[i].getCharacterClass()));
			}
		} else {
			setSize(app.getDrawWidth(), 250);
			if (party != null) {
				// メンバーの配置を一枚の画像に描く
				Image pic = app.createImage(240, 212);
				Actor[] members = party.getMembers();
				Graphics g = app.getImageGraphics(pic);
				g.setColor(new Color(0, 0, 1));
				g.fillRect(0, 0, 240, 212);
				for (int i = 0; i < members.length; i++) {
					CharacterClass cc = members[i].getCharacterClass();
					// Tinted icons are cached per class within this call, so a class that appears
					// twice is fetched once.
					Image iconPic = tableIcons.get(cc);
					if (iconPic == null) {
						iconPic = CharacterImages.getTintedTypeIcon(app.getLoadedSaveDataIndex(), cc);
						tableIcons.put(cc, iconPic);
					}
					// Cells are 44 px, ranks across and lanes down. For example, grid (2, 1) draws at
					// x = 1*44 + 62 = 106, y = 2*44 = 88.
					g.drawImage(iconPic, members[i].getGridY() * 44 - 4 + 66, members[i].getGridX() * 44);
					// When several members are leaders, the last one gets the flag.
					if (members[i].isLeader()) {
						leader = members[i];
					}
				}
				if (leader != null) {
					// The flag goes 36 px into the leader's cell. For example, gridY 1 with a 16
					// px flag gives 44 + 36 - 8 - 4 + 66 = 134.
					g.drawImage(flagPicture,
							leader.getGridY() * 44 + 36 - flagPicture.getWidth() / 2 - 4 + 66,
							leader.getGridX() * 44);
				}
				app.releaseGraphics(g, pic);
				// Only the filtered copy is kept; the source picture is disposed.
				Image scaled = ImageFilters.apply(pic, new Filter(1));
				pic.dispose();
				icons.add(scaled);
			}
		}
		// The flag image is loaded on every populate and released here.
		flagPicture.dispose();
	}
}
