/*
 * Shows a bracket overlay for eight teams: it fades in, traces the current round's path in red,
 * then fades out and disposes itself. The geometry is built lazily on the first paint, because
 * name widths need the Graphics. It is stored as fifteen BracketMatch entries over four levels.
 * update() drives the phase timing and calls advance() on each match, while paint() draws names,
 * white lines and red progress. A touch jumps straight to fade-out.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;

public class BracketScene extends GameEvent {

	private int alpha;

	private int baseX;

	/**
	 * Read only at indices 0 to 2. Index 2 also picks the highlighted level-1 stubs.
	 */
	private SelectableList<Integer> winners;

	private int nameWidth;

	private int round;

	private SelectableList<BracketMatch> matches;

	private Font font;

	/**
	 * Team id for each first-round slot, top to bottom. Id 0 gets an orange box and is always
	 * highlighted at level 0.
	 */
	private SelectableList<Integer> teams;

	public BracketScene(int round, SelectableList<Integer> winners, SelectableList<Integer> teams) {
		this.round = round;
		this.winners = winners;
		this.teams = teams;
		initialize();
	}

	@Override
	public boolean onTouch(double x, double y, int id) {
		// Any touch before fade-out skips straight to phase 2.
		if (phase != 2) {
			setPhase(2);
		}
		return true;
	}

	@Override
	protected void init() {
		matches = new SelectableList<>();
		font = new Font(Font.PLAIN, 18);
	}

	@SuppressWarnings("boxing")
	@Override
	protected void paint(Graphics g) {

		g.setColor(new Color(0, 0, 0, 180));
		g.fillRect(0, 0, width, height);

		Color color = new Color(255, 255, 255, alpha);
		g.setFont(font);
		g.setColor(color);
		Strings strings = ServiceLocator.getStrings();
		// baseX is 0 only until the first paint sets it to at least 247 (60+180+7), so the layout
		// is built once.
		if (baseX == 0) {
			String teamName = strings.get("character14_team_" + 0);
			int maxNameWidth = g.stringWidth(teamName);
			for (int i = 7; i > 0; i--) {
				teamName = strings.get("character14_team_" + i);
				int textWidth = g.stringWidth(teamName);
				if (maxNameWidth < textWidth) {
					maxNameWidth = textWidth;
				}
			}
			if (maxNameWidth < 180) {
				maxNameWidth = 180;
			}
			nameWidth = maxNameWidth;
			// Lines start 2 px right of the name boxes, whose right edge is at nameWidth + 65.
			baseX = 60 + maxNameWidth + 5 + 2;

			// last slot holding team 0, or -1
			int playerSlot;
			for (playerSlot = teams.size() - 1; playerSlot >= 0; playerSlot--) {
				if (teams.get(playerSlot) == 0) {
					break;
				}
			}

			//8 at first
			for (int i = 0; i < 8; i++) {
				int x1 = baseX;
				int y1 = 70 + i * 50;
				int x2 = x1 + 80;
				// Each stub drops 25 px toward its partner, even slots down and odd slots up, so a
				// pair meets midway.
				int y2 = y1 + 50 * (i % 2 == 0 ? 1 : -1) / 2;
				boolean highlighted = false;
				int id = teams.get(i);
				int id2 = teams.get(i + (i % 2 == 0 ? 1 : -1));
				if (id == 0) {
					highlighted = true;
				} else if (id2 != 0) {
					for (int j = 0; j < 3; j++) {
						if (winners.get(j) == id) {
							highlighted = true;
							break;
						}
					}
				}
				matches.add(new BracketMatch(0 , highlighted, x1, y1, x2, y2));
			}

			// first pair with no highlighted entry: highlight the smaller team id
			for (int i = 0; i < 8; i += 2) {
				BracketMatch m1 = matches.get(i);
				BracketMatch m2 = matches.get(i + 1);
				if (!m1.isHighlighted() && !m2.isHighlighted()) {
					if (teams.get(i) < teams.get(i + 1)) {
						m1.setHighlighted(true);
					} else {
						m2.setHighlighted(true);
					}
					break;
				}
			}

			//4
			int winId = winners.get(2);
			for (int i = 0; i < 4; i++) {
				int x1 = baseX + 80;
				int y1 = 95 + i * 100;
				int x2 = x1 + 80;
				// Drops of 50 px join a pair of level-1 stubs midway between them.
				int y2 = y1 + 50 * 2 * (i % 2 == 0 ? 1 : -1) / 2;
				boolean highlighted = false;
				int id = teams.get(i * 2);
				int id2 = teams.get(i * 2 + 1);
				if ((id == 0) || (id2 == 0) || (id == winId) || (id2 == winId)) {
					highlighted = true;
				}
				matches.add(new BracketMatch(1, highlighted, x1, y1, x2, y2));
			}

			// 2
			for (int i = 0; i < 2; i++) {
				int x1 = baseX + 240 - 80;
				int y1 = 145 + i * 200;
				int x2 = x1 + 80;
				int y2 = y1 + 50 * 2 * (i % 2 == 0 ? 1 : -1);
				// Integer division maps slots 0–3 to the upper stub and slots 4–7 to the lower.
				matches.add(new BracketMatch(2, (MathUtil.round(playerSlot / 4) == i), x1, y1, x2, y2));
			}
			// 1
			int x1 = baseX + 240 + 80 - 80;
			int y1 = 245;
			int x2 = x1 + 80;
			// Equal y values leave the final stub without a drop.
			int y2 = y1;
			matches.add(new BracketMatch(3, false, x1, y1, x2, y2));
		}

		int half = g.getFontHeight() / 2;

		for (int i = 7; i >= 0; i--) {
			int id = teams.get(i);
			String teamName = strings.get("character14_team_" + id);
			int teamx = nameWidth + 60 - g.stringWidth(teamName) / 2;
			int texty = 70 + i * 50;
			g.drawTextCenter(teamName, teamx, texty);
			if (id == 0) {
				g.setColor(new Color(255, 120, 0, alpha));
			}
			// The box's left edge is always 55, since teamx + w/2 - nameWidth - 5 cancels the name
			// width. The box spans nameWidth + 10 px.
			g.drawRect(teamx + g.stringWidth(teamName) / 2 - nameWidth - 5, texty - half - 5, nameWidth + 10, 2 * (5 + half));
			if (id == 0) {
				g.setColor(color);
			}
		}

		// Line width 3 is undone by restore. Red progress must come after the white lines to paint
		// over them.
		g.save();
		g.setLineWidth(3);
		for (int i = matches.size() - 1; i >= 0; i--) {
			BracketMatch match = matches.get(i);
			match.drawLines(g);
		}

		g.setColor(new Color(255, 0, 0, alpha));
		for (int i = matches.size() - 1; i >= 0; i--) {
			BracketMatch match = matches.get(i);
			// round acts as lastRound, so only level round-1 animates and lower levels draw
			// complete.
			match.drawProgress(g, round);
		}
		g.restore();
	}

	@Override
	protected void update() {

		if (phase == 0) {
			if (alpha < 255) {
				// Rising 3 per update, alpha reaches 255 after 85 updates, before the switch at
				// count 90.
				alpha += 3;
				if (alpha > 255) {
					alpha = 255;
				}
			}
			if (count == 90) {
				setPhase(1);
			}
		} else if (phase == 1) {
			// Progress caps at 100 after 100 advances. Phase 1 ends at count 350.
			for (int i = matches.size() - 1; i >= 0; i--) {
				BracketMatch match = matches.get(i);
				match.advance(round);
			}
			if (count == 90 * 3 + 80) {
				setPhase(2);
			}

		} else if (phase == 2) {
			if (alpha > 0) {
				// Fading 3 per update takes 85 updates to reach 0. Disposal happens at count 120.
				alpha -= 3;
				if (alpha < 0) {
					alpha = 0;
				}
			}
			if (count == 120) {
				dispose();
			}
		}
	}

}
