package jp.ne.valrevex.util.andr_applet.game.screen;

import app.engine.Button;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

public class DonationScreen extends GameEvent {
    public DonationScreen(String[] productIds, int[] iconRawIds, String[] names, String[] prices, boolean[] showCounts, boolean[] showAlt, app.engine.Button backButton) {
    }
    public void setTitle(String title) {
    }
    public void open() {
    }
}
