// Start driver: a stand-in for the phone and its player. It starts MainActivity under Robolectric in
// native graphics mode and plays the commands of the file named by -Dplay.file, one a line:
//   pref KEY VALUE (before the first other command), tap X Y, drag X1 Y1 X2 Y2 (logical 800x500
//   coordinates), frames N, type TEXT, pause, resume, shot NAME (target/screens/NAME.png).
// After each command it prints the command, the top scene's class and the sounds and music started
// since the line before. Run it with the Maven profile "play" (see README.md).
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
public class PlayDriver {
    private static final long FRAME_MS = 16;
    private ActivityController<MainActivity> controller;
    private final List<MediaPlayer> players = new ArrayList<>();
    private final Map<MediaPlayer, Boolean> playing = new HashMap<>();
    private final Map<Integer, Integer> soundCounts = new HashMap<>();
    private final Map<Integer, String> rawNames = new HashMap<>();

    @Test
    public void play() throws Exception {
        for (Field f : R.raw.class.getFields()) {
            rawNames.put(f.getInt(null), f.getName());
        }
        // Music resources are tiny silent WAVs; Robolectric's player needs to be told their length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The music players load on AsyncTasks; run them at once so the run follows the looper's clock.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            synchronized (players) {
                players.add(player);
            }
        });
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("play.file")), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+");
            if (w[0].equals("pref") && controller == null) {
                putPreference(w[1], line.substring(line.indexOf(w[1]) + w[1].length()).trim());
                System.out.println(line + " | -");
                continue;
            }
            if (controller == null) {
                controller = Robolectric.buildActivity(MainActivity.class).setup();
                idle(0);
            }
            run(w, line);
            System.out.println(abbreviate(line) + " | " + topScene() + " | " + started());
        }
        System.out.flush();
    }

    private void run(String[] w, String line) throws Exception {
        switch (w[0]) {
            case "tap":
                touch(MotionEvent.ACTION_DOWN, num(w[1]), num(w[2]));
                idle(FRAME_MS);
                touch(MotionEvent.ACTION_UP, num(w[1]), num(w[2]));
                idle(0);
                break;
            case "drag": {
                double x1 = num(w[1]), y1 = num(w[2]), x2 = num(w[3]), y2 = num(w[4]);
                touch(MotionEvent.ACTION_DOWN, x1, y1);
                for (int i = 1; i <= 10; i++) {
                    idle(FRAME_MS);
                    touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
                }
                touch(MotionEvent.ACTION_UP, x2, y2);
                idle(0);
                break;
            }
            case "frames":
                idle(FRAME_MS * Integer.parseInt(w[1]));
                break;
            case "type": {
                View focus = controller.get().getCurrentFocus();
                if (focus instanceof EditText) {
                    ((EditText) focus).append(line.substring(line.indexOf(' ') + 1));
                } else {
                    System.out.println("(no focused text field)");
                }
                idle(0);
                break;
            }
            case "pause":
                controller.pause().stop();
                idle(0);
                break;
            case "resume":
                controller.restart().start().resume();
                idle(0);
                break;
            case "shot":
                shot(w[1]);
                break;
            default:
                System.out.println("(unknown command)");
        }
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    private void putPreference(String key, String value) {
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
    }

    private void idle(long ms) {
        if (ms > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private GameApplet applet() {
        return ServiceLocator.getApplet();
    }

    // A touch goes where a finger would land: on a dialog if one is showing, else on the activity's
    // window, so native fields over the game take it as on a phone.
    private void touch(int action, double lx, double ly) {
        GameApplet a = applet();
        int[] loc = new int[2];
        a.getLocationOnScreen(loc);
        float sx = (float) (loc[0] + a.drawOffsetX + lx * a.drawScale);
        float sy = (float) (loc[1] + a.drawOffsetY + ly * a.drawScale);
        View target = controller.get().getWindow().getDecorView();
        Dialog dialog = showingDialog();
        if (dialog != null) {
            target = dialog.getWindow().getDecorView();
        }
        int[] t = new int[2];
        target.getLocationOnScreen(t);
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, sx - t[0], sy - t[1], 0);
        target.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static Dialog showingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private void shot(String name) throws Exception {
        View decor = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            int[] t = new int[2];
            d.getLocationOnScreen(t);
            canvas.save();
            canvas.translate(t[0], t[1]);
            d.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private String topScene() {
        Object top = applet().getEventQueue().getCurrent();
        String s = top == null ? "(none)" : top.getClass().getSimpleName();
        return showingDialog() != null ? s + " + dialog" : s;
    }

    // Sounds played through the SoundPool and music players started since the last call, by raw
    // resource name.
    private String started() throws Exception {
        List<String> out = new ArrayList<>();
        SoundPool pool = (SoundPool) find(applet().getSoundPlayer(), SoundPool.class, 3);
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
        return out.isEmpty() ? "-" : String.join(" ", out);
    }

    // The first field value of the given type reachable from o (the players keep their pools private).
    private static Object find(Object o, Class<?> type, int depth) throws Exception {
        if (o == null || depth < 0) {
            return null;
        }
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
        return null;
    }

    private static String abbreviate(String line) {
        return line.length() > 60 ? line.substring(0, 57) + "..." : line;
    }
}
