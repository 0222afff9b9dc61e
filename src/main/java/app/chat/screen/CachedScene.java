package app.chat.screen;

import app.core.GameGraphics;
import app.core.GameImage;
import app.core.SelectableList;
import app.core.ServiceLocator;

import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;
import jp.ne.valrevex.util.andr_applet.game.scene.GameScene;

public class CachedScene extends GameScene {

	protected VoltageRpgApplet activity;
	protected GameImage cache;

	protected boolean cacheFailed;

	public CachedScene() {
		activity = (VoltageRpgApplet) ServiceLocator.getApplet();
		new SelectableList<>();
		new SelectableList<>();
	}

	public void drawCached(GameGraphics g, int pX, int pY, int pWidth, int pHeight) {
		// Once creating the image has failed, every later call draws directly.
		if (cacheFailed) {
			drawContent(g, pX, pY, pWidth, pHeight);
		} else if (cache == null) {
			// The first call only fills the cache and draws nothing to g that frame.
			cache = activity.createImage(pWidth, pHeight);
			if (cache == null) {
				cacheFailed = true;
			} else {
				GameGraphics cacheGraphics = activity.getImageGraphics(cache);
				drawContent(cacheGraphics, pX, pY, pWidth, pHeight);
				activity.releaseGraphics(cacheGraphics, cache);
			}
		} else {
			// The cache is never rebuilt, so later size changes still show the first image.
			g.drawImage(cache, pX, pY);
		}
	}

	protected void drawContent(GameGraphics g, int pX, int pY, int pWidth, int pHeight) {

	}

	@Override
	protected void paint(GameGraphics g) {
		// Only the overlay is painted here.
		drawOverlay(g);
	}

	protected void drawOverlay(GameGraphics g) {

	}
}
