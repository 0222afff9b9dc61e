package app.engine.core;

import audio.MusicManager;
import audio.SoundEffectPlayer;
import jp.ne.valrevex.util.andr_applet.game.GameApplet;
import jp.ne.valrevex.util.andr_applet.game.scene.EffectManager;

public final class ServiceLocator {
    public static GameApplet getApplet() {
        return null;
    }
    public static Graphics getGraphics() {
        return null;
    }
    public static Strings getStrings() {
        return null;
    }
    public static Strings getCommonStrings() {
        return null;
    }
    public static audio.SoundEffectPlayer getEffectPlayer() {
        return null;
    }
    public static audio.MusicManager getBgmPlayer() {
        return null;
    }
    public static RandomSource random() {
        return null;
    }
    public static Storage preferences() {
        return null;
    }
    public static android.content.Context getContext() {
        return null;
    }
    public static EffectManager getManager() {
        return null;
    }
}
