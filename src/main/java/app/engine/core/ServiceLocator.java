/*
 * Gives static access to the single GameApplet and the services it owns. The applet registers
 * itself from its constructor, and after that the forwarding getters call into it; before that
 * they fail on the null applet. The string table is built lazily and rebuilt whenever the applet's
 * language differs from the one it was built for, so setLanguage takes effect on the next
 * getStrings call. One RandomSource is shared by every caller of random().
 */
package app.engine.core;

import android.content.Context;
import android.content.res.Configuration;

import audio.MusicManager;
import audio.SoundEffectPlayer;
import jp.ne.valrevex.util.andr_applet.game.GameApplet;
import jp.ne.valrevex.util.andr_applet.game.scene.EffectManager;

public final class ServiceLocator {
    private static GameApplet applet;
    private static final RandomSource random = new RandomSource();
    // The string table and the language it was made for; remade when the language changes.
    private static Strings strings;
    private static String stringsLanguage;

    // Called by the GameApplet constructor.
    public static void register(GameApplet a) {
        applet = a;
        // Dropping the table makes the next getStrings build one from the newly registered applet.
        strings = null;
    }
    public static GameApplet getApplet() {
        return applet;
    }
    public static Graphics getGraphics() {
        return applet.getScreenGraphics();
    }
    public static Strings getStrings() {
        String lang = applet.getLanguage();
        if (strings == null || !lang.equals(stringsLanguage)) {
            Context context = applet.getContext();
            // Copies the current configuration and changes only the locale. The derived context
            // then resolves strings in the chosen language, while the app's own context stays as
            // it was.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(applet.getLocale());
            Context localized = context.createConfigurationContext(config);
            strings = new Strings(localized.getResources(), context.getPackageName());
            stringsLanguage = lang;
        }
        return strings;
    }
    // Game and common strings are both Android string resources, so one table serves both.
    public static Strings getCommonStrings() {
        return getStrings();
    }
    public static audio.SoundEffectPlayer getEffectPlayer() {
        return applet.getSoundPlayer();
    }
    public static audio.MusicManager getBgmPlayer() {
        return applet.getBgmPlayer();
    }
    public static RandomSource random() {
        return random;
    }
    public static Storage preferences() {
        return applet.getPreferences();
    }
    public static android.content.Context getContext() {
        return applet.getContext();
    }
    public static EffectManager getManager() {
        return applet.getEventQueue();
    }
}
