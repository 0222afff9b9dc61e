package jp.ne.valrevex.util.andr_applet.game.screen;

import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

public class GeneralSettingsScreen extends GameEvent {
    public GeneralSettingsScreen() {
    }
    public void setOption(boolean show) {
    }
    public String getSelectedLanguage() {
        return null;
    }
}
