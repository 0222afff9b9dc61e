/*
 * Rectangular screen region with a position and size that can hit-test points and draw itself
 * clipped to its own bounds.
 */
package app.chat.message.ui;

import app.engine.core.Graphics;

public class Box {
	protected int x, y, width, height;

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getY() {
		return y;
	}

	/**
	 * Both edges count as inside, so with x 10 and width 20, pX 10 and pX 30 both hit.
	 */
	public boolean contains(double pX, double pY) {
		if (x <= pX && pX <= x + width) {
			if (y <= pY && pY <= y + height) {
				return true;
			}
		}
		return false;
	}

	// must be overridden by subclasses that are drawn
	protected void drawContent(Graphics pGraphics) {
		throw null;
	}

	public void draw(Graphics pGraphics) {
		// Draws in local coordinates: the origin moves to (x, y) and output is clipped to the box.
		pGraphics.save();
		pGraphics.translate(x, y);
		pGraphics.clipRect(0, 0, width, height);
		drawContent(pGraphics);
		pGraphics.restore();
		pGraphics.restore();
	}

	public void setSize(int pWidth, int pHeight) {
		width = pWidth;
		height = pHeight;
	}

	public void setPosition(int pX, int pY) {
		x = pX;
		y = pY;
	}
}
