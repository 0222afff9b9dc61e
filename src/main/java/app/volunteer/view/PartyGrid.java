/*
 * Holds a 5-row by 3-column grid of UnitCard slots for placing volunteers, draws it inside a
 * bordered panel with a gradient arrow and the front-side label, and turns the occupied slots into
 * a Party. Slot cards are built once in the constructor from the grid origin. Callers then look
 * slots up by index or by point, mark a selected unit for highlighting, and call buildParty to
 * collect the members row by row.
 */
package app.volunteer.view;

import app.character.editor.Actor;
import app.character.editor.CollectionUtil;
import app.character.editor.Party;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.GradientPaint;
import app.engine.core.Image;
import app.engine.core.Graphics;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Timestamp;

class PartyGrid {
	private UnitCard[][] slots;
	private Actor selectedUnit;
	private int width;
	private int height;
	private int left;
	private int gridLeft;
	private int gridTop;
	private Image flagImage;

	public PartyGrid(int aHeight, int aLeft) {
		height = aHeight;
		left = aLeft;
		// The panel is 366 pixels wide; draw uses this width for the surrounding box and callers
		// read it through getWidth.
		width = 10 + 348 + 8;
		// The grid starts 56 pixels right of the panel's left edge, leaving room for the arrow
		// drawn from left + 10.
		gridLeft = left + 50 + 3 * 2;
		gridTop = 10;
		createSlots();
		flagImage = new Image("vol_flag.png");
	}

	private final void createSlots() {
		// Rows are the first index and columns the second, so slots[r][c] matches the r/c order
		// passed to each card and used in draw.
		slots = new UnitCard[5][3];
		for (int r = 0; r < slots.length; r++) {
			for (int c = 0; c < slots[r].length; c++) {
				slots[r][c] = new UnitCard(gridLeft, gridTop, r, c);//スロット
			}
		}
	}

	void clear() {
		for (int r = 0; r < slots.length; r++) {
			for (int c = 0; c < slots[r].length; c++) {
				slots[r][c].takeVolunteer();
			}
		}
	}

	UnitCard slotAt(int r, int c) {
		return slots[r][c];
	}

	/**
	 * Counts the slots that hold a volunteer.
	 */
	int countOccupied() {
		int count = 0;
		for (int r = 0; r < slots.length; r++) {
			for (int c = 0; c < slots[r].length; c++) {
				if (slots[r][c].hasVolunteer()) {
					count++;
				}
			}
		}
		return count;
	}

	public Party buildParty() {
		SelectableList<Actor> units = new SelectableList<Actor>();
		// Members are added in row-major order, so the party's member order follows the grid from
		// the top-left; each actor's state is reset before it joins.
		for (int r = 0; r < slots.length; r++) {
			for (int c = 0; c < slots[r].length; c++) {
				Actor u = slots[r][c].getVolunteer();
				if (u != null) {
					//これまでの状態をリセット
					u.resetState();
					units.add(u);
				}
			}
		}
		// The memo is a timestamp string taken when the party is built.
		String memo = new Timestamp().format();
		Party party = new Party();
		party.setMembers(CollectionUtil.toUnitArray(units));
		party.setMemo(memo);
		return party;
	}

	int getWidth() {
		return width;
	}

	UnitCard slotAtPoint(double aX, double aY) {
		for (int r = 0; r < slots.length; r++) {
			for (int c = 0; c < slots[r].length; c++) {
				// The first slot in row-major order that contains the point wins; null means the
				// point is over no slot.
				if (slots[r][c].contains(aX, aY)) {
					return slots[r][c];
				}
			}
		}
		return null;
	}

	void draw(Graphics aG, Actor aExcludedUnit) {
		//枠を表示
		PartyMenu.drawBox(aG, left, 0, width, height, 6, false, PartyMenu.darkColor, PartyMenu.lightColor);

		int wx = left + 6 + 4;
		int wy = height / 2;
		final int w_wy = 42;
		final int w_wx = 42;
		// A triangle with its tip at (wx, wy) that opens to the right, 42 pixels wide and 84
		// pixels above and below the centre line; the offsets are shifted by wx and wy in place
		// below.
		final int xx[] = { 0, w_wx, w_wx };
		final int yy[] = { 0, w_wy * 2, -w_wy * 2 };
		int[][] poly = { xx, yy };
		int i;
		for (i = 0; i < poly[0].length; i++) {
			poly[0][i] += wx;
			poly[1][i] += wy;
		}
		aG.setPaint(new GradientPaint(wx, wy, Color.WHITE, wx
				+ 50 + 20, wy, new Color(250, 200, 0)));
		aG.fillPolygon(poly);
		aG.setPaint(null);

		aG.setColor(Color.BLACK);
		aG.setFont(new Font(Font.BOLD | Font.ITALIC, 18));
		String f = ServiceLocator.getStrings().get("vol_front");
		aG.drawString(f, wx + 21, wy - 18);

		for (int r = 0; r < slots.length; r++) {
			for (int c = 0; c < slots[r].length; c++) {
				// Each cell is 100 by 80 pixels; for example, row 2, column 1 sits at gridLeft +
				// 100, gridTop + 160.
				int x = gridLeft + c * 100;
				int y = gridTop + r * 80;
				// The selected unit's grid X is compared with the row and its grid Y with the
				// column, so the frame replaces the box only on that unit's cell.
				if (selectedUnit != null
						&& selectedUnit.isOnGrid()
						&& r == selectedUnit.getGridX()
						&& c == selectedUnit.getGridY()) {
					aG.drawFrame(x, y, 100, 80, 4, 2);
				} else {
					PartyMenu.drawBox(aG, x, y, 100, 80, 4, false, PartyMenu.darkColor, PartyMenu.lightColor);
				}
				UnitCard slot = slots[r][c];
				Actor m = slot.getVolunteer();
				if (m != null) {
					//旗を表示
					if (m.isLeader()) {
						int dw = flagImage.getWidth();
						aG.drawImage(flagImage, slot.getX() + 100 - 6 - dw, slot.getY() + 6);
					}
				}
				if (slot != null) {
					if (m != aExcludedUnit) {
						slot.draw(aG);
					}
				}
			}
		}
	}

	void setSelectedUnit(Actor aUnit) {
		selectedUnit = aUnit;
	}
}
