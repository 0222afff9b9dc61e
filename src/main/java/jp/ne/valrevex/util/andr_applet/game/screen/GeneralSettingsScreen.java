/*
 * Builds a heading and one check button per supported language, keeps exactly one of them checked,
 * and records the code of the touched one as the selection. The buttons are ordinary components,
 * so the base class steps and draws them. The optional OtherSettingsScreen is not a component; it
 * is stepped, laid out, drawn and touched through this page's own hooks. Touches go to the
 * language buttons first and reach the option row only when none of them was hit.
 */
package jp.ne.valrevex.util.andr_applet.game.screen;

import java.util.Locale;

import app.engine.ButtonLayout;
import app.engine.CheckButton;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Label;
import app.engine.core.ServiceLocator;
import app.engine.core.Graphics;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

/**
 * Settings page 1: one switch per language given to setSupportedLangs, each named in its own
 * language. The choice is only read back (getSelectedLanguage); the caller applies it. The
 * optional row is the sound and music switches of OtherSettingsScreen, for a game that shows this
 * page alone; it is off until setOption(true).
 */
public class GeneralSettingsScreen extends GameEvent {
    private final String[] langs;
    private final CheckButton[] langButtons;
    private final Label heading;
    private String selected;
    private OtherSettingsScreen option;

    public GeneralSettingsScreen() {
        // The language in force is the one the string tables answer for, which is what callers
        // compare the choice with.
        selected = ServiceLocator.getCommonStrings().get("lang");
        heading = new Label(ServiceLocator.getCommonStrings().get("language"));
        heading.setTextColor(Color.WHITE);
        heading.setFont(new Font(18));
        addComponent(heading);
        // Codes come as a language alone or as language_country, which is the form the split below
        // expects.
        langs = game.getSupportedLangs();
        langButtons = new CheckButton[langs.length];
        for (int i = 0; i < langs.length; i++) {
            // "zh_TW" -> language zh, country TW.
            String[] parts = langs[i].split("_");
            Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
            // Each language is named in its own locale, so its name reads the same whatever
            // language is in force.
            langButtons[i] = new CheckButton(locale.getDisplayName(locale));
            // A current language missing from the list leaves every button unchecked, while
            // getSelectedLanguage() still returns it.
            langButtons[i].setChecked(langs[i].equals(selected));
            addComponent(langButtons[i]);
        }
        relayout();
    }

    public void setOption(boolean show) {
        // A new page is made each time true is passed, reading the players' current states and
        // laying itself out in its constructor; false drops it.
        option = show ? new OtherSettingsScreen() : null;
    }

    public String getSelectedLanguage() {
        return selected;
    }

    @Override
    protected void layout() {
        width = game.getDrawWidth();
        height = game.getDrawHeight();
        heading.setCenter(width / 2, 100);
        ButtonLayout.layoutRow(width / 2, 150, 20, langButtons);
        if (option != null) {
            option.relayout();
        }
    }

    @Override
    protected void update() {
        if (option != null) {
            option.step();
        }
    }

    @Override
    protected void paint(Graphics g) {
        // Painted before this page's components, so the heading and language buttons are drawn
        // over it.
        if (option != null) {
            option.draw(g);
        }
    }

    @Override
    public boolean onTouch(double x, double y, int id) {
        // Overrides the base touch entirely, so the components here get no pointerDown.
        for (int i = 0; i < langButtons.length; i++) {
            if (langButtons[i].contains(x, y)) {
                // One choice at a time: the touched one is checked, the others are cleared.
                for (int j = 0; j < langButtons.length; j++) {
                    langButtons[j].setChecked(j == i);
                }
                selected = langs[i];
                return true;
            }
        }
        return option != null && option.onTouch(x, y, id);
    }
}
