/*
 * A Button styled as a text window, with light text and a matching light frame on the backdrop
 * colour; the one-argument constructor uses a shared size-16 font.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.Button;

public class TextWindow extends Button {
	private static final Font DEFAULT_FONT = new Font(16);

	public TextWindow(String message) {
		this(message, DEFAULT_FONT);
	}

	public TextWindow(String message, Font font) {
		super(message, font);
		Color lightColor = new Color(240, 240, 240);
		setTextColor(lightColor);
		setFrameColor(lightColor);
		setBackground(Color.BACKDROP);

	}

}
