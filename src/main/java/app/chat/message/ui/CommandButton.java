/*
 * Text or image button whose touch and drawing are switched off together by one enabled flag.
 */
package app.chat.message.ui;

import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.ServiceLocator;

import app.engine.Button;

/**
 * Subclasses can also hit-test it lower on screen than it is drawn, via the shifted flag.
 */
public class CommandButton extends Button {
	/**
	 * When true, touches are tested against the button moved down by 10.
	 */
	private boolean shifted;
	private boolean enabled;

	private static Font defaultFont;

	static {
		defaultFont = new Font(14);
	}

	public CommandButton(Image pImage) {
		super(pImage);
		enabled = true;
	}

	public CommandButton(String pString) {
		// The text constructor uses the shared 14-size font.
		super(pString, -100, -100, defaultFont);
		String lang = ServiceLocator.getCommonStrings().get("lang");
		int padding = 10;
		// For these language codes the font drops to 12 and the horizontal padding from 10 to 5.
		if (lang.equals("es") || lang.equals("pt") || lang.equals("tr") || lang.equals("ru")) {
			setFont(new Font(12));
			padding = 5;
		}
		setPadding(padding, 2);
		enabled = true;
	}

	@Override
	public boolean handleTouch(double pX, double pY) {
		// A disabled button consumes no touches and, below, is not drawn.
		if (enabled == false) {
			return false;
		}
		if (shifted) {
			// hit-test as if the button were moved down by 10
			int savedY = y;
			setY(savedY + 10);
			boolean result = super.handleTouch(pX, pY);
			// y is restored right after the test, so only hit-testing sees the shifted position.
			setY(savedY);
			return result;
		}
		return super.handleTouch(pX, pY);
	}

	@Override
	public void draw(Graphics g) {
		if (enabled == false) {
			return;
		}
		super.draw(g);
	}

	@Override
	public void setText(String pText) {
		super.setText(pText);
		// textWidth is measured with the shared Graphics set to this button's font, so it must
		// follow any font change.
		if (font != null) {
			Graphics g = ServiceLocator.getGraphics();
			g.setFont(font);
			textWidth = g.stringWidth(text);
		}
	}

	public void setShifted(boolean pShifted) {
		shifted = pShifted;
	}

	public void setEnabled(boolean pEnabled) {
		enabled = pEnabled;
	}
}
