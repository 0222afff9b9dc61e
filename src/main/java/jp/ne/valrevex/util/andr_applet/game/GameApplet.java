package jp.ne.valrevex.util.andr_applet.game;

import app.engine.core.Graphics;
import app.engine.core.Image;
import audio.MusicManager;
import audio.SoundEffectPlayer;
import jp.ne.valrevex.util.andr_applet.game.scene.EffectManager;

public abstract class GameApplet extends android.view.View {
    protected GameApplet(android.app.Activity activity, int baseWidth, int baseHeight) {
        super(activity);
    }
    public void setRunFps(int fps) {
    }
    public void setButtonMouseOverEnabled(boolean b) {
    }
    public void setShowFocusLost(boolean b) {
    }
    public void setViewType(int type) {
    }
    public void setUsePauseButton(boolean b) {
    }
    public void setSupportedLangs(String[] langs) {
    }
    protected void setAppId(String id) {
    }
    protected void setMaxStage(int n) {
    }
    protected int maxStage;
    public int getMaxStage() {
        return 0;
    }
    public void setLayout(android.widget.RelativeLayout container) {
    }
    public android.app.Activity getActivity() {
        return null;
    }
    public void onActivityFirstResume() {
    }
    public void onActivityResume() {
    }
    public void onActivityResumed() {
    }
    public void onActivityPause() {
    }
    public void onActivityDestroy() {
    }
    public java.util.Locale getLocale() {
        return null;
    }
    protected void initialize() {
    }
    protected void loadSounds() {
    }
    public void onLoad() {
    }
    public void setLocation(String lang) {
    }
    public void resetGame() {
    }
    protected void setPhase(int phase) {
    }
    protected void onPhaseChange(int phase) {
    }
    protected boolean onPointerPressed(double x, double y, int id) {
        return false;
    }
    public double screenToMapX(double screenX, Camera cam) {
        return 0;
    }
    public double screenToMapY(double screenY, Camera cam) {
        return 0;
    }
    public void onStop() {
    }
    protected void updateEventQueue() {
    }
    protected void dispatchEvent(Graphics g, int x, int y, int width, int height) {
    }
    public int getDrawWidth() {
        return 0;
    }
    public int getDrawHeight() {
        return 0;
    }
    public int getBaseDrawWidth() {
        return 0;
    }
    public int getBaseDrawHeight() {
        return 0;
    }
    protected int drawOffsetX;
    protected int drawOffsetY;
    protected float drawScale;
    public double getViewScale() {
        return 0;
    }
    public Image createImage(int w, int h) {
        return null;
    }
    public Graphics getImageGraphics(Image img) {
        return null;
    }
    public void releaseGraphics(Graphics g, Image img) {
    }
    protected EffectManager eventQueue;
    protected int currentStage;
    public int getStage() {
        return 0;
    }
    public void setStage(int stage) {
    }
    public String loadString(String key, String def) {
        return null;
    }
    public void saveString(String key, String value) {
    }
    public int loadInt(String key, int def) {
        return 0;
    }
    public void saveInt(String key, int value) {
    }
    public boolean loadBoolean(String key, boolean def) {
        return false;
    }
    public void saveBoolean(String key, boolean value) {
    }
    public double loadDouble(String key, double def) {
        return 0;
    }
    public void saveDouble(String key, double value) {
    }
    public void commitPreferences() {
    }
    public org.json.JSONArray loadJson(String assetName) {
        return null;
    }
    public void handleException(Exception e) {
    }
    public audio.SoundEffectPlayer getSoundPlayer() {
        return null;
    }
    public audio.MusicManager getBgmPlayer() {
        return null;
    }
    public void playSound(String key) {
    }
    public void reserveSound(String key) {
    }
    public void setTimeRag(int millis) {
    }
    public void startScreenShake(boolean on, int mode) {
    }
    public void setScreenShake(boolean on) {
    }
    public Camera getViewCamera() {
        return null;
    }
    public void setViewCamera(Camera cam) {
    }
    public boolean isJapanese() {
        return false;
    }
    public void reloadMode() {
    }
}
