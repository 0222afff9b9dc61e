/*
 * Shared colour constants. YELLOW and NEAR_BLACK equal the first and third colours that
 * SpriteCache.recolorSprites replaces, and PALETTE is passed as the extra argument to that
 * recolouring; its entries 5 and 9 hold the same colour.
 */
package app.character.editor;

import app.engine.core.Color;

public class Palette {
	public static final Color ORANGE = new Color(255, 140, 0);
	public static final Color BLUE = new Color(0, 0, 200);
	public static final Color PURPLE = new Color(100, 0, 200);
	public static final Color YELLOW = new Color(255, 255, 120);
	public static final Color DEFAULT = Color.DEFAULT;
	public static final Color NEAR_BLACK = new Color(1, 1, 1);

	public static final Color[] PALETTE = {
		new Color(255, 240, 120),
		new Color(255, 255, 254),
		new Color(132, 132, 132),
		new Color(160, 100, 0),
		new Color(0, 0, 0),
		new Color(195, 100, 0),
		new Color(47, 72, 255),
		new Color(64, 149, 0),
		new Color(240, 240, 240),
		new Color(195, 100, 0),
		new Color(255, 102, 0),
		new Color(255, 0, 0)
	};
}
