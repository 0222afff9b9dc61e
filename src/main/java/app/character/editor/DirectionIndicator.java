/*
 * Draws a 40×50 button as an arrowhead with a bar, pointing left or, when flipped, turned 180
 * degrees about the centre to point right; it is grey when disabled or pressed.
 */
package app.character.editor;

import app.engine.Button;
import app.engine.core.Color;
import app.engine.core.Graphics;

class DirectionIndicator extends Button {
	private boolean flipped;

	DirectionIndicator(boolean flipped) {
		this("", flipped);
	}

	DirectionIndicator(String text, boolean flipped) {
		super(text, 0, 0, true, null);
		this.flipped = flipped;
		setPosition(0, 0);

		width = 40;
		height = 50;
	}

	@Override
	protected void paint(Graphics g) {
		int x = this.x + width / 2, y = this.y + height / 2;

		if(flipped) {
			g.save();
			g.rotate(Math.PI, x, y);
		}
		
		g.setColor(enabled && !pressed ? Color.WHITE : Color.GRAY);

		// Relative to the centre, the tip sits 11 px left and the base 7 px right; the bar sits 9
		// px right.
		int[][] points = { { 7, -11, 7 }, { -15, 0, 15 } };

		for(int i = 0; i < points[0].length; i++) {
			points[0][i] += x;
			points[1][i] += y;
		}

		g.fillPolygon(points);
		g.fillRect(x + 9, y - 15, 2, 30);

		if(flipped) {
			g.restore();
		}
	}
}
