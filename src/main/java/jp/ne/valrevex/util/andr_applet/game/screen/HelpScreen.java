package jp.ne.valrevex.util.andr_applet.game.screen;

import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

public class HelpScreen extends GameEvent {
    public HelpScreen() {
    }
}
