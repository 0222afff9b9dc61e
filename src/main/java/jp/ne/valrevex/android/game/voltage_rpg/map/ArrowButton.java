/*
 * Paints a fixed 40 by 50 button as a filled triangle beside a thin vertical bar, in the primary
 * color unless disabled or pressed; a mirrored button is rotated half a turn about its centre.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.Button;
import app.engine.core.Color;
import app.engine.core.Graphics;

class ArrowButton extends Button {

	private boolean mirrored;

	ArrowButton(final String text, final boolean mirrored) {
		super(text, 0, 0, true, null);
		this.mirrored = mirrored;
		setPadding(0, 0);
		width = 40;
		height = 50;
	}

	ArrowButton(final boolean mirrored) {
		this("", mirrored);
	}

	@Override
	protected void paint(final Graphics g) {
		final int cx = x + width / 2;
		final int cy = y + height / 2;
		if (mirrored) {
			g.save();
			g.rotate(Math.PI, cx, cy);
		}
		g.setColor(enabled && !pressed ? Color.PRIMARY : Color.INACTIVE);
		// Offsets from the centre: tip 11 left, base 7 right spanning 15 up and down, so
		// unmirrored it points left with the bar just past the base.
		final int[][] points = { { 7, -11, 7 }, { -15, 0, 15 } };
		final int max = points[0].length;
		for (int i = 0; i < max; i++) {
			points[0][i] += cx;
			points[1][i] += cy;
		}
		g.fillPolygon(points);
		final int sx = cx + 9;
		final int sy = cy - 15;
		g.fillRect(sx, sy, 2, 30);

		if (mirrored) {
			g.restore();
		}
	}

}
