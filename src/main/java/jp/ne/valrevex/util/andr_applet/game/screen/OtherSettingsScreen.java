/*
 * Two check buttons show whether the sound and music players are enabled, and a touch on either
 * saves the new state and applies it to its player. The checked state after handleTouch is the
 * value both saved and applied, so after a touch the stored value and the player agree.
 */
package jp.ne.valrevex.util.andr_applet.game.screen;

import app.engine.ButtonLayout;
import app.engine.CheckButton;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

/**
 * Settings page 2: the sound effect and music switches. Each is stored under the engine's keys
 * "sound" and "music", which GameApplet.onLoad reads at start, and applied to the player at once.
 */
public class OtherSettingsScreen extends GameEvent {
    private final CheckButton soundButton;
    private final CheckButton musicButton;

    public OtherSettingsScreen() {
        Strings strings = ServiceLocator.getCommonStrings();
        soundButton = new CheckButton(strings.get("sound"));
        // Starts from the players' present state rather than from the stored value.
        soundButton.setChecked(game.getSoundPlayer().isEnabled());
        musicButton = new CheckButton(strings.get("music"));
        musicButton.setChecked(game.getBgmPlayer().isEnabled());
        addComponent(soundButton);
        addComponent(musicButton);
        relayout();
    }

    @Override
    protected void layout() {
        width = game.getDrawWidth();
        height = game.getDrawHeight();
        ButtonLayout.layoutRow(width / 2, height / 2, 40, soundButton, musicButton);
    }

    @Override
    public boolean onTouch(double x, double y, int id) {
        if (soundButton.handleTouch(x, y)) {
            boolean on = soundButton.isChecked();
            game.saveBoolean("sound", on);
            game.getSoundPlayer().setEnabled(on);
            return true;
        }
        if (musicButton.handleTouch(x, y)) {
            boolean on = musicButton.isChecked();
            game.saveBoolean("music", on);
            if (!on) {
                // Music already playing stops too; it starts again with the next track asked for.
                game.getBgmPlayer().stop();
            }
            game.getBgmPlayer().setEnabled(on);
            return true;
        }
        // Returns false on a miss, so a page that embeds this one, such as GeneralSettingsScreen,
        // reports the touch as not taken.
        return false;
    }
}
