// The phone and its player, for the start driver (PlayDriver) and the tests: starts MainActivity under
// Robolectric, sends real MotionEvents at logical 800x500 points, steps the main looper frame by frame,
// types into the focused field, pauses and resumes the activity, saves screenshots, and tells which
// sounds and music started. Not part of the game.
package jp.ne.valrevex.util.andr_applet.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.engine.core.ServiceLocator;
import jp.ne.valrevex.android.game.voltage_rpg.MainActivity;
import jp.ne.valrevex.android.game.voltage_rpg.R;
import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class Phone {
    public static final long FRAME_MS = 16;
    private ActivityController<MainActivity> controller;
    private final List<MediaPlayer> players = new ArrayList<>();
    private final Map<MediaPlayer, Boolean> playing = new HashMap<>();
    private final Map<Integer, Integer> soundCounts = new HashMap<>();
    private final Map<Integer, String> rawNames = new HashMap<>();

    public Phone() {
        try {
            for (Field f : R.raw.class.getFields()) {
                rawNames.put(f.getInt(null), f.getName());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Music resources are tiny silent WAVs; Robolectric's player needs to be told their length.
        // An hour, as long as any play: the shadow doubles its pending events at each loop of a
        // looping track, which floods the main looper within a minute of a one-second track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The music players load on AsyncTasks; run them at once so the run follows the looper's clock.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            synchronized (players) {
                players.add(player);
            }
        });
    }

    // A preference as the game stores it: true/false a boolean, an integer an int, else a string.
    public Phone pref(String key, String value) {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences("voltage_rpg", Context.MODE_PRIVATE).edit();
        if (value.equals("true") || value.equals("false")) {
            e.putBoolean(key, Boolean.parseBoolean(value));
        } else if (value.matches("-?\\d{1,9}")) {
            e.putInt(key, Integer.parseInt(value));
        } else {
            e.putString(key, value);
        }
        e.commit();
        return this;
    }

    public Phone start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        return this;
    }

    public boolean started() {
        return controller != null;
    }

    public MainActivity activity() {
        return controller.get();
    }

    public VoltageRpgApplet game() {
        return (VoltageRpgApplet) ServiceLocator.getApplet();
    }

    public GameEvent top() {
        return game().getEventQueue().getCurrent();
    }

    public Phone frames(int n) {
        idle(FRAME_MS * n);
        return this;
    }

    public Phone tap(double x, double y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        idle(FRAME_MS);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(0);
        return this;
    }

    public Phone drag(double x1, double y1, double x2, double y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            idle(FRAME_MS);
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        idle(0);
        return this;
    }

    // Appends text to the focused text field; false if none has the focus.
    public boolean type(String text) {
        // Robolectric's activity does not report a focus taken by a tap; the window's views do.
        View focus = activity().getWindow().getDecorView().findFocus();
        if (!(focus instanceof EditText)) {
            return false;
        }
        ((EditText) focus).append(text);
        idle(0);
        return true;
    }

    public Phone pause() {
        controller.pause().stop();
        idle(0);
        return this;
    }

    public Phone resume() {
        controller.restart().start().resume();
        idle(0);
        return this;
    }

    // Time passes a frame at a time, and after each frame the display draws the game view if it
    // asked for it, as a phone's screen refresh does (the game moves some things while drawing,
    // e.g. a falling unit in battle, and waits for them).
    public void idle(long ms) {
        for (long left = ms; left > 0; left -= FRAME_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, FRAME_MS)));
            refresh();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Canvas display;

    private void refresh() {
        GameApplet view = controller == null ? null : game();
        if (view == null || !view.isDirty() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        if (display == null || display.getWidth() != view.getWidth() || display.getHeight() != view.getHeight()) {
            display = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        }
        view.draw(display);
    }

    // The window the current gesture began in.
    private View gestureTarget;

    // A touch goes where a finger would land: on a dialog if one is showing, else on the activity's
    // window, so native fields over the game take it as on a phone. As on a phone, the moves and the
    // release go to the window the press went to, even if a dialog opened meanwhile.
    private void touch(int action, double lx, double ly) {
        GameApplet a = game();
        int[] loc = new int[2];
        a.getLocationOnScreen(loc);
        float sx = (float) (loc[0] + a.drawOffsetX + lx * a.drawScale);
        float sy = (float) (loc[1] + a.drawOffsetY + ly * a.drawScale);
        View target = activity().getWindow().getDecorView();
        Dialog dialog = dialog();
        if (dialog != null) {
            target = dialog.getWindow().getDecorView();
        }
        if (action == MotionEvent.ACTION_DOWN || gestureTarget == null) {
            gestureTarget = target;
        } else {
            target = gestureTarget;
        }
        int[] t = new int[2];
        target.getLocationOnScreen(t);
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, sx - t[0], sy - t[1], 0);
        target.dispatchTouchEvent(ev);
        ev.recycle();
    }

    // The dialog on screen, or null.
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    public Bitmap screen() {
        View decor = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            int[] t = new int[2];
            d.getLocationOnScreen(t);
            canvas.save();
            canvas.translate(t[0], t[1]);
            d.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    public void shot(String name) throws IOException {
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // Raw resource names of the sounds played and the music started since the last call.
    public List<String> sounds() {
        List<String> out = new ArrayList<>();
        SoundPool pool = (SoundPool) find(game().getSoundPlayer(), SoundPool.class, 3);
        if (pool != null) {
            for (Map.Entry<Integer, String> e : rawNames.entrySet()) {
                int n = shadowOf(pool).getResourcePlaybacks(e.getKey()).size();
                Integer before = soundCounts.put(e.getKey(), n);
                if (n > (before == null ? 0 : before)) {
                    out.add(e.getValue());
                }
            }
        }
        synchronized (players) {
            for (MediaPlayer p : players) {
                ShadowMediaPlayer s = shadowOf(p);
                boolean now = s.getState() == ShadowMediaPlayer.State.STARTED;
                Boolean before = playing.put(p, now);
                if (now && !Boolean.TRUE.equals(before)) {
                    out.add("music:" + rawNames.get(s.getSourceResId()));
                }
            }
        }
        return out;
    }

    // The first field value of the given type reachable from o (the players keep their pools private).
    private static Object find(Object o, Class<?> type, int depth) {
        if (o == null || depth < 0) {
            return null;
        }
        try {
            for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object v = f.get(o);
                    if (type.isInstance(v)) {
                        return v;
                    }
                    if (v != null && f.getType().getName().startsWith("audio.")) {
                        Object r = find(v, type, depth - 1);
                        if (r != null) {
                            return r;
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
