/*
 * Holds one bracket connector: a horizontal stub out to a joining column, then a vertical drop
 * toward the partner's meeting point, all fixed at construction. advance() raises a 0–100 progress
 * value only for the match whose level is one below the current round. drawProgress() turns that
 * value into a partly traced red path over the lines from drawLines(). Lower levels are shown
 * fully traced through recursion.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.core.Graphics;
import app.engine.core.MathUtil;

class BracketMatch {

	private int level;
	private boolean highlighted;
	private int x1;
	private int y1;
	private int x2;
	private int y2;
	private int x3;
	private int y3;
	private int x4;
	private int y4;

	/**
	 * The second point only supplies the drop's x and end. y2 is overwritten with y1, so segment
	 * one is horizontal and segment two runs vertically at x2 from y1 to y2.
	 */
	public BracketMatch(int level, boolean highlighted, int x1, int y1, int x2, int y2) {
		super();
		this.level = level;
		this.highlighted = highlighted;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y1;
		this.x3 = x2;
		this.y3 = y1;
		this.x4 = x2;
		this.y4 = y2;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	private int progress;

	public void advance(int lastRound) {
		if (lastRound == 0) {
			return;
		}
		if (level == lastRound - 1) {
			if (progress < 100) {
				progress++;
				if (progress > 100) {
					progress = 100;
				}
			}
		}
	}

	public void drawLines(Graphics g) {

		g.drawLine(x1, y1, x2, y2);
		// Skipped when y1 equalled y2 at construction, leaving only the horizontal stub.
		if (y3 != y4) {
			g.drawLine(x3, y3, x4, y4);
		}
	}

	public void drawProgress(Graphics g, int lastRound) {
		if (!highlighted) {
			return;
		}
		if (lastRound == 0) {
			return;
		}
		// Earlier rounds are forced complete. For example, level 0 with lastRound 3 recurses to 2
		// and then 1, where progress 100 draws the stub, the drop and a full extension.
		if (level <= lastRound - 2) {
			progress = 100;
			drawProgress(g, lastRound - 1);
			return;
		} else if (progress == 0) {
			return;
		}
		int wholeSize = x2 - x1;

		if (lastRound == 1) {

			if (progress < 30) {
				int end = wholeSize * progress / 30;
				g.drawLine(x1, y1, x1 + MathUtil.round(end), y2);
				return;
			} else if (progress >= 60) {
				g.drawLine(x1, y1, x2, y2);
				g.drawLine(x3, y3, x4, y4);
				int end = wholeSize * (progress - 60) / 40;
				g.drawLine(x4, y4, x4 + MathUtil.round(end), y4);
				return;
			}

			g.drawLine(x1, y1, x2, y2);
			// The drop grows over progress 30–59. With a 25 px drop and progress 45, end =
			// 25*15/30 = 12.
			int end = ((y4 - y3) * (progress - 30)) / 30;
			g.drawLine(x3, y3, x4, y3 + MathUtil.round(end));
		} else {
			if (2 > lastRound) {
				return;
			}
			// From round 2 on, the stub is drawn whole, so only the drop (progress 0–49) and the
			// extension (50–100) animate.
			g.drawLine(x1, y1, x2, y2);
			if (progress >= 50) {
				g.drawLine(x1, y1, x2, y2);
				g.drawLine(x3, y3, x4, y4);

				int end = wholeSize * (progress - 50) / 50;
				g.drawLine(x4, y4, x4 + MathUtil.round(end), y4);
			} else {

				int end = ((y4 - y3) * progress) / 50;
				g.drawLine(x3, y3, x4, y3 + MathUtil.round(end));
			}
		}

	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

}
