/*
 * Draws a 40×40 rounded colour swatch button, darker while pressed, with an optional
 * circular-arrow mark over it, then the button's own content on top.
 */
package app.character.editor;

import app.engine.Button;
import app.engine.core.Color;
import app.engine.core.Graphics;

class SelectionMarker extends Button {
	private Color color;
	private boolean highlighted;

	SelectionMarker(Color color) {
		super("", 0, 0, true, null);
		this.color = color;
		setPosition(0, 0);

		width = 40;
		height = 40;
	}

	@Override
	protected void paint(Graphics g) {
		g.setColor(pressed ? color.darker() : color);
		g.fillRoundRect(x, y, width, height, 6, 6);

		if(highlighted) {
			// Reference comparison: only the Color.WHITE constant gets a black mark, and any other
			// colour, even an equal white, gets a white one.
			g.setColor(color == Color.WHITE ? Color.BLACK : Color.WHITE);
			g.save();
			g.setLineWidth(3);

			int cx = x + width / 2 , cy = y + height / 2 - 10;

			g.drawArc(cx - 10, cy, 20, 20, 180, 270);
			g.drawLine(cx - 3, cy, cx + 1, cy - 5);
			g.drawLine(cx - 3, cy, cx + 1, cy + 5);
			g.restore();
		}

		drawContent(g);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}
}
