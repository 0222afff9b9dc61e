/*
 * Falling, swaying, spinning particle drawn as a small filled rectangle.
 */
package app.chat.message.ui;

import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.RandomSource;
import app.engine.core.MathUtil;

/**
 * createAll scatters a batch above the top edge, and each update moves one flake down until it
 * passes bottom, which sends it back above the top.
 */
public class Snowflake {
	private int x, y;
	private int angle;
	private Color color;
	private RandomSource random;
	private int bottom;
	private double rotation;

	public Snowflake(int pX, int pY, RandomSource pRandom, int pBottom) {
		x = pX;
		y = pY;
		random = pRandom;
		bottom = pBottom;
		angle = random.nextInt(360);
		rotation = random.nextInt(360) * Math.PI / 180;
		// Two random coin flips each add one color component, giving four possible colors.
		int c = 0xffff0000;
		c += (random.nextInt(2) == 0) ? 0 : 0x00ff00;
		c += (random.nextInt(2) == 0) ? 0 : 0xff;
		color = new Color(c);
	}

	public static Snowflake[] createAll(int pLeft, int pRight, int pLength, RandomSource pRandom, int pBottom) {
		Snowflake[] rv = new Snowflake[pLength];
		int width = pRight - pLeft;
		for (int i = 0; i < pLength; i++) {
			int x = pLeft + pRandom.nextInt(width);
			// Flakes start at or above the top edge, so they enter the screen at staggered times.
			int y = -pRandom.nextInt(200);
			rv[i] = new Snowflake(x, y, pRandom, pBottom);
		}
		return rv;
	}

	public void draw(Graphics pGraphics) {
		// Flakes above the top edge are still falling into view and are not drawn.
		if (y < 0) {
			return;
		}
		pGraphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue()));
		int[][] ar = { {
					     -3,
					     3,
					     3,
					     -3 },
			       {
					     0,
					     0,
					     8,
					     8 } };
		// Sideways sway follows the sine of angle, up to 50 pixels either way; at angle 90 the
		// flake is drawn 50 to the right of x.
		int offsetX = x + (MathUtil.round(Math.sin(angle * Math.PI / 180) * 50.0));
		for (int i = 0; i < ar[0].length; i++) {
			ar[0][i] += offsetX;
			ar[1][i] += y;
		}
		pGraphics.save();
		// The shape spins about its own top-center point, not the origin.
		pGraphics.rotate(rotation, offsetX, y);
		pGraphics.fillPolygon(ar);
		pGraphics.restore();
	}

	public void update() {
		angle++;
		rotation += 0.1;
		// The fall step is 2 plus a rounded value from 0 to 2.6, so flakes speed up and slow down
		// over each 360-step cycle.
		y += 2 + (MathUtil.round((1.0 + Math.sin(angle * Math.PI / 180)) * 1.3));
		if (bottom < y) {
			y = -random.nextInt(200);
		}
	}
}
