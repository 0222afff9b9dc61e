/*
 * Scene that renders its content once into an off-screen image and then reuses that image every
 * frame.
 */
package app.chat.screen;

import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.ServiceLocator;

import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

/**
 * If no image can be created it falls back to drawing directly on every call; paint itself draws
 * only the overlay.
 */
public class CachedScene extends GameEvent {

	protected VoltageRpgApplet activity;
	protected Image cache;

	/**
	 * Once set it stays set, so image creation is tried only once.
	 */
	protected boolean cacheFailed;

	public CachedScene() {
		activity = (VoltageRpgApplet) ServiceLocator.getApplet();
	}

	/**
	 * pWidth and pHeight size the cache only on the first call; later calls reuse that image as it
	 * is.
	 */
	public void drawCached(Graphics g, int pX, int pY, int pWidth, int pHeight) {
		if (cacheFailed) {
			drawContent(g, pX, pY, pWidth, pHeight);
		} else if (cache == null) {
			// The first call fills the cache and draws it to g that same frame.
			cache = activity.createImage(pWidth, pHeight);
			if (cache == null) {
				cacheFailed = true;
				drawContent(g, pX, pY, pWidth, pHeight);
			} else {
				Graphics cacheGraphics = activity.getImageGraphics(cache);
				drawContent(cacheGraphics, pX, pY, pWidth, pHeight);
				// The image graphics is released before the image is drawn to g.
				activity.releaseGraphics(cacheGraphics, cache);
				g.drawImage(cache, pX, pY);
			}
		} else {
			g.drawImage(cache, pX, pY);
		}
	}

	/**
	 * Empty unless a subclass overrides it, in which case it must draw into whichever Graphics it
	 * is given.
	 */
	protected void drawContent(Graphics g, int pX, int pY, int pWidth, int pHeight) {

	}

	@Override
	protected void paint(Graphics g) {
		drawOverlay(g);
	}

	protected void drawOverlay(Graphics g) {

	}
}
