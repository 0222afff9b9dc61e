/*
 * Holds a chat message's text; the two extra constructor arguments and the speaker name are
 * accepted but not stored.
 */
package app.chat.message;

import app.engine.core.Color;

public class Message {
	private String text;

	public Message(String pText, String pWho) {
		// Delegates with the default color as an RGB int and an empty style string.
		this(pText, pWho, Color.DEFAULT.toRgb(), "");
	}

	public Message(String pText, String pWho, int pColor, String pStyle) {
		text = pText;
	}

	public String getText() {
		return text;
	}
}
