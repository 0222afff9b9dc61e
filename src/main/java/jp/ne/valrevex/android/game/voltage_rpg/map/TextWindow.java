package jp.ne.valrevex.android.game.voltage_rpg.map;

import engine.lib.app.core.common.Color;
import engine.lib.app.core.common.Font;
import jp.ne.valrevex.util.andr_applet.game.TextPanel;

public class TextWindow extends TextPanel {
	/**
	 * Used by the one-argument constructor.
	 */
	private static final Font DEFAULT_FONT = new Font(16);

	public TextWindow(String message) {
		this(message, DEFAULT_FONT);
	}

	public TextWindow(String message, Font font) {
		super(message, font);
		// Text and frame share one light colour.
		Color textColor1 = new Color(240, 240, 240);
		setForegroundColor(textColor1);
		setFrameColor(textColor1);
		setBackgroundColor(Color.BACKDROP);

	}

}
