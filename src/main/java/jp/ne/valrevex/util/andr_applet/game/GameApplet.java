/*
 * The Android View that runs the game. A Handler on the main looper calls runFrame about fps times
 * a second. runFrame plays a reserved sound and steps the current event unless a time lag is
 * active, then advances the screen shake and asks for a redraw. onDraw paints the event queue
 * scaled from the logical base size into the view, and touches are mapped back into logical
 * coordinates and sent to the top event. The activity must forward its lifecycle calls:
 * onActivityFirstResume sets everything up and starts the loop, pause stops the loop and saves
 * preferences, and destroy releases events and audio.
 */
package jp.ne.valrevex.util.andr_applet.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;

import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.ServiceLocator;
import app.engine.core.Storage;
import audio.MusicManager;
import audio.SoundEffectPlayer;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;
import jp.ne.valrevex.util.andr_applet.game.scene.EffectManager;

// The game's View: a logical drawing area (base 800x500) scaled onto the view, a loop on the main
// looper, the event stack, preferences, sounds, language, screen shake and stage counters.
public abstract class GameApplet extends android.view.View {
    private static final String TAG = "GameApplet";
    // Preference keys of the engine's own settings.
    private static final String KEY_LANGUAGE = "lang";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_MUSIC = "music";

    private final Activity activity;
    private final int baseWidth;
    private final int baseHeight;
    private int drawWidth;
    private int drawHeight;
    /**
     * With 1, onSizeChanged lets the logical width grow to fill a wider view; any other value
     * keeps the base size.
     */
    private int viewType;
    /**
     * The loop delay is 1000 / fps in whole milliseconds, so 30 gives 33 ms.
     */
    private int fps = 30;
    private String[] supportedLangs = new String[]{"en"};
    /**
     * Names the preferences file; it defaults to the package name.
     */
    private String appId;
    private Storage preferences;
    private RelativeLayout layout;
    private String language = "en";
    private int phase;
    private final SoundEffectPlayer soundPlayer;
    private final MusicManager bgmPlayer;
    private Graphics screenGraphics;
    private Camera viewCamera;

    // The loop: a Handler on the main looper that posts itself every 1000 / fps ms.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    /**
     * Checks running first, so a frame already queued when stopLoop ran does nothing. It reposts
     * itself only after runFrame returns, so a slow frame delays the next one instead of letting
     * frames pile up.
     */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            runFrame();
            handler.postDelayed(this, 1000 / fps);
        }
    };
    // Until this uptime the loop neither steps events nor takes input (setTimeLag).
    private long lagUntil;
    /**
     * One sound to play on the next frame past the lag; a second reserveSound before then replaces
     * the first.
     */
    private String reservedSound;

    // Screen shake: mode, frames since the start, and the current offset in logical pixels.
    private boolean shaking;
    private int shakeMode;
    /**
     * Counts updates since shaking started; it drives both the decay and the sine phase.
     */
    private int shakeCount;
    private double shakeX;
    private double shakeY;

    protected GameApplet(android.app.Activity activity, int baseWidth, int baseHeight) {
        super(activity);
        this.activity = activity;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        // Until onSizeChanged runs, the logical size equals the base size at scale 1.
        drawWidth = baseWidth;
        drawHeight = baseHeight;
        drawScale = 1;
        appId = activity.getPackageName();
        // Registers before the event queue and the players exist, so the ServiceLocator getters
        // for them return null during construction.
        ServiceLocator.register(this);
        eventQueue = new EffectManager();
        soundPlayer = new SoundEffectPlayer(activity);
        bgmPlayer = new MusicManager(activity);
    }
    public void setRunFps(int fps) {
        this.fps = fps;
    }
    // Hover has no meaning on a touch screen; the pressed look is the buttons' own.
    public void setButtonMouseOverEnabled(boolean b) {
    }
    // The game turns the paused overlay off; nothing else asks for it.
    public void setShowFocusLost(boolean b) {
    }
    public void setViewType(int type) {
        viewType = type;
    }
    // The game turns the engine pause button off; nothing else asks for it.
    public void setUsePauseButton(boolean b) {
    }
    public void setSupportedLangs(String[] langs) {
        supportedLangs = langs;
    }
    public String[] getSupportedLangs() {
        return supportedLangs;
    }
    protected void setAppId(String id) {
        appId = id;
        // Reopened on the next use, under the new name.
        preferences = null;
    }
    protected void setMaxStage(int n) {
        maxStage = n;
    }
    protected int maxStage;
    public int getMaxStage() {
        return maxStage;
    }
    public void setLayout(android.widget.RelativeLayout container) {
        layout = container;
    }
    public RelativeLayout getLayout() {
        return layout;
    }
    public android.app.Activity getActivity() {
        return activity;
    }
    /**
     * The order matters. A setAppId made in initialize is in place before onLoad reads the sound
     * settings. The language comes from the stored value, or else from the device, and setLanguage
     * writes it back. resetGame empties the events before the loop starts.
     */
    public void onActivityFirstResume() {
        initialize();
        loadSounds();
        onLoad();
        setLanguage(loadString(KEY_LANGUAGE, deviceLanguage()));
        resetGame();
        startLoop();
    }
    public void onActivityResume() {
        // startLoop does nothing when the loop is already running, so repeated resumes never
        // double the frame rate.
        startLoop();
    }
    public void onActivityResumed() {
        bgmPlayer.resume();
        // requestLayout makes the view measure again, which can lead to onSizeChanged with a new
        // size.
        requestLayout();
    }
    public void onActivityPause() {
        stopLoop();
        bgmPlayer.pause();
        soundPlayer.stopAll();
        commitPreferences();
        onStop();
    }
    public void onActivityDestroy() {
        stopLoop();
        // Events are disposed and removed one by one before the audio is released.
        disposeEvents();
        bgmPlayer.release();
        soundPlayer.finalize();
    }
    public java.util.Locale getLocale() {
        // "zh_TW" -> language zh, country TW.
        String[] parts = language.split("_");
        // A code without an underscore, such as "ja", gives a Locale with only a language.
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
    public String getLanguage() {
        return language;
    }
    protected void initialize() {
    }
    protected void loadSounds() {
    }
    public void onLoad() {
        soundPlayer.setEnabled(loadBoolean(KEY_SOUND, true));
        bgmPlayer.setEnabled(loadBoolean(KEY_MUSIC, true));
    }
    public void setLanguage(String lang) {
        // ServiceLocator remakes its string tables when it sees the new language.
        language = lang;
        // Stored at once, so the next start restores this language.
        saveString(KEY_LANGUAGE, lang);
    }
    public void resetGame() {
        disposeEvents();
        eventQueue.clear();
        // The stage counter returns to 0 along with the emptied queue.
        currentStage = 0;
    }
    protected void setPhase(int phase) {
        this.phase = phase;
        // The phase is stored first, so an override of onPhaseChange already sees the new value.
        onPhaseChange(phase);
    }
    protected void onPhaseChange(int phase) {
    }
    protected boolean onPointerPressed(double x, double y, int id) {
        GameEvent top = eventQueue.getCurrent();
        // Only the top event gets the touch, in logical coordinates. The result tells whether it
        // used the touch, and it is false when the queue is empty.
        return top != null && top.onTouch(toLogicalX(x), toLogicalY(y), id);
    }
    public double screenToMapX(double screenX, Camera cam) {
        double x = toLogicalX(screenX);
        // Example: draw width 800, camera x 1000 and logical x 0 give map x 600; with no camera
        // the logical value is returned as it is.
        return cam == null ? x : cam.getX() - getDrawWidth() / 2 + x;
    }
    public double screenToMapY(double screenY, Camera cam) {
        double y = toLogicalY(screenY);
        return cam == null ? y : cam.getY() - getDrawHeight() / 2 + y;
    }
    public void onStop() {
    }
    protected void updateEventQueue() {
        if (eventQueue.hasEvents()) {
            // Only the current event runs in each frame. Once it is finished it is removed, and
            // the next event is updated from the following frame.
            eventQueue.updateCurrent();
            if (eventQueue.isCurrentFinished()) {
                eventQueue.removeCurrent();
            }
        }
    }
    /**
     * A hook that onDraw calls with the full view size, before the logical transform; it does
     * nothing here.
     */
    protected void dispatchEvent(Graphics g, int x, int y, int width, int height) {
    }
    public int getDrawWidth() {
        return drawWidth;
    }
    public int getDrawHeight() {
        return drawHeight;
    }
    public int getBaseDrawWidth() {
        return baseWidth;
    }
    public int getBaseDrawHeight() {
        return baseHeight;
    }
    /**
     * Set by onSizeChanged: where the logical area starts in the view, and how many view pixels
     * one logical pixel takes.
     */
    protected int drawOffsetX;
    protected int drawOffsetY;
    protected float drawScale;
    public double getViewScale() {
        return drawScale;
    }
    public Image createImage(int w, int h) {
        try {
            // Any failure, including running out of memory, is logged and returns null, so callers
            // must check the result.
            return new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        } catch (RuntimeException | OutOfMemoryError e) {
            Log.w(TAG, "createImage " + w + "x" + h + " failed", e);
            return null;
        }
    }
    public Graphics getImageGraphics(Image img) {
        return new Graphics(new Canvas(img.getBitmap()));
    }
    // A Canvas over a bitmap holds nothing to release.
    public void releaseGraphics(Graphics g, Image img) {
    }
    // A Graphics over a small bitmap, for setting a font and measuring text outside drawing.
    public Graphics getScreenGraphics() {
        if (screenGraphics == null) {
            // Made once and then kept; text measured through it uses whatever font was set on it
            // last.
            screenGraphics = new Graphics(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        return screenGraphics;
    }
    protected EffectManager eventQueue;
    public EffectManager getEventQueue() {
        return eventQueue;
    }
    protected int currentStage;
    public int getStage() {
        return currentStage;
    }
    public void setStage(int stage) {
        currentStage = stage;
    }

    // Preferences: one SharedPreferences file named by setAppId, opened on first use.
    public Storage getPreferences() {
        if (preferences == null) {
            preferences = new Storage(getContext().getSharedPreferences(appId, Context.MODE_PRIVATE));
        }
        return preferences;
    }
    public String loadString(String key, String def) {
        return getPreferences().getString(key, def);
    }
    public void saveString(String key, String value) {
        getPreferences().putString(key, value);
    }
    public int loadInt(String key, int def) {
        Object v = getPreferences().get(key);
        // Any stored number type is accepted; a missing key, or one holding another type, gives
        // def.
        return v instanceof Number ? ((Number) v).intValue() : def;
    }
    public void saveInt(String key, int value) {
        getPreferences().putInt(key, value);
    }
    public boolean loadBoolean(String key, boolean def) {
        Object v = getPreferences().get(key);
        return v instanceof Boolean ? (Boolean) v : def;
    }
    public void saveBoolean(String key, boolean value) {
        getPreferences().putBoolean(key, value);
    }
    // Doubles are stored as strings; a stored number is accepted too.
    public double loadDouble(String key, double def) {
        Object v = getPreferences().get(key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String) {
            try {
                // Example: a stored "1.5" returns 1.5, while "abc" returns def.
                return Double.parseDouble((String) v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }
    public void saveDouble(String key, double value) {
        getPreferences().putString(key, Double.toString(value));
    }
    public void commitPreferences() {
        getPreferences().commit();
    }
    public org.json.JSONArray loadJson(String assetName) {
        // Reads the whole asset into memory and parses it as one UTF-8 JSON array. A missing
        // asset, an I/O error, bad JSON or a top-level object are all logged and return null.
        try (InputStream in = getContext().getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(TAG, "loadJson " + assetName + ": " + e);
            return null;
        }
    }
    public void handleException(Exception e) {
        Log.w(TAG, "caught", e);
    }
    public audio.SoundEffectPlayer getSoundPlayer() {
        return soundPlayer;
    }
    public audio.MusicManager getBgmPlayer() {
        return bgmPlayer;
    }
    // The effect player skips the sound itself when effects are off.
    public void playSound(String key) {
        soundPlayer.playOnce(key);
    }
    public void reserveSound(String key) {
        reservedSound = key;
    }
    public void setTimeLag(int millis) {
        // Based on uptime, so a change of the wall clock does not move the end of the lag. During
        // the lag, drawing and the shake go on, but events and touches wait.
        lagUntil = SystemClock.uptimeMillis() + millis;
    }
    public void startScreenShake(boolean on, int mode) {
        shakeMode = mode;
        // The mode is set first; setScreenShake then resets the counter and the offset, so the new
        // mode starts from frame 0.
        setScreenShake(on);
    }
    public void setScreenShake(boolean on) {
        shaking = on;
        shakeCount = 0;
        shakeX = 0;
        shakeY = 0;
    }
    public Camera getViewCamera() {
        return viewCamera;
    }
    public void setViewCamera(Camera cam) {
        viewCamera = cam;
    }
    public boolean isJapanese() {
        return "ja".equals(language);
    }
    // Nothing to do: setMode has already set the mode's classes and skills, and the face colours
    // in use are always the stored ones (boot, a loaded slot and the colour editor apply them).
    public void reloadMode() {
    }

    // ---- loop, drawing, size and input

    private void startLoop() {
        if (!running) {
            running = true;
            // The first frame runs one period after the start, not at once.
            handler.postDelayed(frame, 1000 / fps);
        }
    }
    private void stopLoop() {
        running = false;
        // Clearing running and removing the queued callback together stop the loop, even when a
        // frame is already posted.
        handler.removeCallbacks(frame);
    }
    private void runFrame() {
        // Sounds and events wait for the lag to end, but the shake and the redraw request run
        // every frame.
        if (SystemClock.uptimeMillis() >= lagUntil) {
            if (reservedSound != null) {
                playSound(reservedSound);
                reservedSound = null;
            }
            updateEventQueue();
        }
        if (shaking) {
            updateShake();
        }
        invalidate();
    }
    // Modes: 4 vertical, 1 vertical damped, 3 horizontal, 0 horizontal damped. A damped shake
    // stops by itself; the others run until setScreenShake(false).
    private void updateShake() {
        shakeCount++;
        boolean damped = shakeMode == 0 || shakeMode == 1;
        // The damped amplitude is 12 * 0.93 = 11.16 on the first frame and falls below 0.5 on
        // frame 44, which ends the shake; the undamped amplitude stays at 8.
        double amplitude = damped ? 12 * Math.pow(0.93, shakeCount) : 8;
        // The sine repeats every 5 frames, so the offset swings both ways within each cycle.
        double offset = amplitude * Math.sin(shakeCount * Math.PI / 2.5);
        // Modes other than 0, 1, 3 and 4 are treated as horizontal and undamped, like mode 3.
        boolean vertical = shakeMode == 4 || shakeMode == 1;
        shakeX = vertical ? 0 : offset;
        shakeY = vertical ? offset : 0;
        if (damped && amplitude < 0.5) {
            setScreenShake(false);
        }
    }
    private void disposeEvents() {
        // Each pass disposes and removes the current event, and the loop ends once the queue is
        // empty.
        while (eventQueue.hasEvents()) {
            GameEvent e = eventQueue.getCurrent();
            e.dispose();
            eventQueue.removeEvent(e);
        }
    }
    private String deviceLanguage() {
        Locale d = Locale.getDefault();
        // Example: a device set to zh_TW, with "zh_TW" supported, returns at once. ja_JP with only
        // "ja" supported gives "ja". With no match the result is "en", whether or not "en" is
        // listed.
        String full = d.getLanguage() + "_" + d.getCountry();
        String found = "en";
        for (int i = 0; i < supportedLangs.length; i++) {
            if (supportedLangs[i].equals(full)) {
                return full;
            }
            if (supportedLangs[i].equals(d.getLanguage())) {
                found = d.getLanguage();
            }
        }
        return found;
    }
    private double toLogicalX(double viewX) {
        // The inverse of the drawing transform: with offset 80 and scale 1.8, view x 260 gives
        // logical x 100.
        return (viewX - drawOffsetX) / drawScale;
    }
    private double toLogicalY(double viewY) {
        return (viewY - drawOffsetY) / drawScale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fill the space given.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // When the parent sets no limit, the base size is used instead.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            w = baseWidth;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            h = baseHeight;
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero or negative size keeps the previous scale and offsets.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Fits the whole base area in the view. Example: a 1600x900 view with an 800x500 base
        // gives min(2, 1.8) = 1.8.
        drawScale = Math.min(w / (float) baseWidth, h / (float) baseHeight);
        drawWidth = baseWidth;
        drawHeight = baseHeight;
        if (viewType == 1) {
            // Keep the base height and widen the logical width to the view's aspect.
            drawWidth = Math.max(baseWidth, (int) (w / drawScale));
        }
        // Centres the logical area. With viewType 0 the example gives offsetX round((1600 - 1440)
        // / 2) = 80 and offsetY 0; with viewType 1 it gives offsetX round(0.8) = 1.
        drawOffsetX = Math.round((w - drawWidth * drawScale) / 2);
        drawOffsetY = Math.round((h - drawHeight * drawScale) / 2);
        GameEvent top = eventQueue.getCurrent();
        if (top != null) {
            // Only the top event is told the new logical size.
            top.onSizeChanged(drawWidth, drawHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(android.graphics.Color.BLACK);
        Graphics g = new Graphics(canvas);
        // dispatchEvent gets view pixels before any transform, so it can paint outside the logical
        // area.
        dispatchEvent(g, 0, 0, getWidth(), getHeight());
        g.save();
        g.translate(drawOffsetX, drawOffsetY);
        g.scale(drawScale);
        // The shake is applied after scaling, so its offset is in logical pixels and grows with
        // the view.
        g.translate(shakeX, shakeY);
        eventQueue.draw(g);
        g.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // No input during the time lag.
        if (SystemClock.uptimeMillis() < lagUntil) {
            // Returning true still consumes the gesture, so its later moves and ups keep arriving;
            // they are dropped too while the lag lasts.
            return true;
        }
        int index = ev.getActionIndex();
        GameEvent top;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // For down and up, the action index picks the pointer that changed, and its id
                // lets the event tell fingers apart.
                onPointerPressed(ev.getX(index), ev.getY(index), ev.getPointerId(index));
                break;
            case MotionEvent.ACTION_MOVE:
                top = eventQueue.getCurrent();
                if (top != null) {
                    // A move reports only the first pointer, and without an id.
                    top.onTouchMove(toLogicalX(ev.getX()), toLogicalY(ev.getY()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                top = eventQueue.getCurrent();
                if (top != null) {
                    top.onTouchUp(toLogicalX(ev.getX(index)), toLogicalY(ev.getY(index)), ev.getPointerId(index));
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the view receives the whole gesture; ACTION_CANCEL and other
        // actions are ignored.
        return true;
    }
}
