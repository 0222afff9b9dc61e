/*
 * Drives the game's ending from a continued save: toEnding writes a save built from SAVE into slot
 * 0, taps through the title to the map, then sets story 36 so the ending screen takes over. The
 * tests then move on by frame counts and taps at fixed points, and read the result from shared
 * preferences or by drawing the top scene into a bitmap and sampling its pixels. background
 * matches the sampled pixels against each epilogue picture, epilogues uses it to list the pictures
 * shown until the frame goes dark, and skipShown looks for the skip label's bright pixels. All
 * state lives in the one Phone, so toEnding must run before any of the other helpers.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import app.engine.core.Graphics;
import jp.ne.valrevex.util.andr_applet.game.Phone;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// J33: the ending (title scroll, epilogues, credits), reached from a save on the last stage.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
public class EndingTest {
    /**
     * String.format fills in the cleared list and the flags string; the camera sits at 0,0 and no
     * parties are stored.
     */
    private static final String SAVE = "{\"data_version\":1,\"mode\":0,\"cleared\":\"%s\",\"flags\":\"%s\","
            + "\"camera_x\":0,\"camera_y\":0,\"parties\":\"\",\"date\":\"2024/01/01 00:00\"}";
    /**
     * Eighteen stage entries with only the last one unset, so every stage but the final one counts
     * as cleared.
     */
    private static final String ALL_BUT_LAST = "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0";
    // Epilogue backgrounds of characters 8 to 14.
    private static final String[] BGS = {"bg_voltage.png", "bg_king_room.png", "bg1.png", "bg4.png",
            "bg5.png", "bg7.png", "bg8.png"};
    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh Phone.
     */
    private final Phone phone = new Phone();
    /**
     * The exact JSON that toEnding wrote, kept so a test can check that the ending left slot 0
     * unchanged.
     */
    private String save;

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("voltage_rpg", Context.MODE_PRIVATE);
    }

    // Continues save slot 0 from the title, then hands on from the map as BattleScene does once
    // battle 35 is won.
    private void toEnding(String cleared, String flags) {
        save = String.format(SAVE, cleared, flags);
        phone.pref("save_data0", save).start();
        // The frame waits let each screen finish its transition before the next tap, and the
        // points assume the 800 by 600 qualifiers on the class.
        phone.frames(60).tap(400, 250).frames(120).tap(480, 293).frames(60).tap(749, 75).frames(120);
        assertTrue(phone.top() instanceof WorldMapScene);
        // Story 36 has no script, so two frames are enough for it to end and hand on to the ending
        // screen.
        phone.game().setEvent(new StoryEvent(36));
        phone.frames(2);
        assertTrue(phone.top() instanceof EndingScreen);
    }

    private Bitmap drawTop() {
        // The top scene is drawn at the game's draw size into a fresh bitmap, so pixels can be
        // sampled without a display.
        Bitmap b = Bitmap.createBitmap(phone.game().getDrawWidth(), phone.game().getDrawHeight(),
                Bitmap.Config.ARGB_8888);
        phone.top().draw(new Graphics(new Canvas(b)));
        return b;
    }

    // The background in the epilogue's picture frame (BGS index), or -1 when the frame is dark.
    private int background() throws IOException {
        Bitmap shown = drawTop();
        // Four corners of the picture frame, spread out so that two different backgrounds are
        // unlikely to match at all of them.
        int[][] points = {{30, 110}, {410, 110}, {30, 390}, {410, 390}};
        int best = -1;
        // The threshold is a mean error of 40 per channel at each point: 3 × 40 × 40 × 4 = 19200.
        // A candidate must beat it, so -1 is returned both for a dark frame and when nothing
        // matches.
        long bestDist = 3 * 40 * 40 * points.length;
        // Index -1 stands for a black frame and the others for each picture. The lowest total
        // squared distance wins, and a tie keeps the earlier index.
        for (int i = -1; i < BGS.length; i++) {
            Bitmap bg = null;
            if (i >= 0) {
                // Each picture is decoded from the app's assets on every call, and
                // try-with-resources closes the stream.
                try (InputStream in = phone.activity().getAssets().open(BGS[i])) {
                    bg = BitmapFactory.decodeStream(in);
                }
            }
            long dist = 0;
            for (int[] p : points) {
                // The frame draws the picture at scale 2 from (-60, 40), at alpha 250.
                int want = bg == null ? Color.BLACK : bg.getPixel(p[0] / 2 + 60, p[1] / 2 - 40);
                int got = shown.getPixel(p[0], p[1]);
                // The expected channels are first scaled by the alpha, 250 / 255, with integer
                // division, so a channel of 255 is expected as 250.
                int[] d = {Color.red(want) * 250 / 255 - Color.red(got), Color.green(want) * 250 / 255
                        - Color.green(got), Color.blue(want) * 250 / 255 - Color.blue(got)};
                dist += d[0] * d[0] + d[1] * d[1] + d[2] * d[2];
            }
            if (dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }
        return best;
    }

    // Fast-forwards each epilogue page with a tap and lists the backgrounds shown, to the credits.
    private int[] epilogues() throws IOException {
        List<Integer> shown = new ArrayList<>();
        phone.frames(60).tap(400, 250).frames(90); // the heading
        while (true) {
            phone.frames(120);
            int bg = background();
            // A dark frame means the credits have begun, and it is the loop's only exit.
            if (bg == -1) {
                break;
            }
            shown.add(bg);
            phone.tap(400, 250).frames(90);
        }
        return shown.stream().mapToInt(Integer::intValue).toArray();
    }

    @Test
    public void endingRunsToResetAndTitle() throws IOException {
        // Flag 2 is set in the save and every stage but the last is cleared.
        toEnding(ALL_BUT_LAST, "2=1");
        // The ending stores cleared0 in preferences while the save string stays exactly as it was
        // loaded.
        assertTrue(prefs().getBoolean("cleared0", false));
        assertEquals(save, prefs().getString("save_data0", null)); // not saved
        for (int i = 0; i < 3; i++) { // the title scroll, three pages
            phone.frames(140).tap(400, 250).frames(135);
        }
        // Flag 2 brings character 9; every other one is unlocked by the cleared stages.
        assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6}, epilogues());
        phone.tap(400, 250).frames(90); // the credits' roles
        phone.frames(60).tap(400, 250).frames(90); // the thanks
        phone.frames(60);
        // The reset button sits 35 px in from the right edge of the drawn area, near the bottom.
        phone.tap(phone.game().getDrawWidth() - 35, 475).frames(5); // reset
        assertTrue(phone.top() instanceof TitleScreen);
    }

    @Test
    public void epiloguesFollowTheUnlockedCharacters() throws IOException {
        // Without flag 2 no 9; stages 1, 5 and 8 bring 10, 12 and 14 (8 always shows).
        toEnding("1,0,0,0,1,0,0,1,0,0,0,0,0,0,0,0,0,0", "");
        phone.tap(phone.game().getDrawWidth() - 30, 25).frames(5); // skip the title scroll
        // Index i is character i + 8, so 0, 2, 4 and 6 are characters 8, 10, 12 and 14.
        assertArrayEquals(new int[] {0, 2, 4, 6}, epilogues());
    }

    // Whether the skip button's white label shows in the top right corner.
    private boolean skipShown() {
        Bitmap b = drawTop();
        // Scans a strip 60 px wide at the right edge, rows 8 to 44. Any pixel whose red channel is
        // above 200 counts as the white label.
        for (int x = b.getWidth() - 60; x < b.getWidth(); x++) {
            for (int y = 8; y < 45; y++) {
                if (Color.red(b.getPixel(x, y)) > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void hiddenSkipFirstShowsThenSkips() throws IOException {
        toEnding(ALL_BUT_LAST, "");
        // 30 px in from the right edge, the same point used to skip in
        // epiloguesFollowTheUnlockedCharacters.
        int skipX = phone.game().getDrawWidth() - 30;
        assertTrue(skipShown());
        // 250 frames passes the 240 frames after which the label is hidden.
        phone.frames(250);
        assertFalse(skipShown()); // hidden after 240 frames
        phone.tap(skipX, 25).frames(100); // a tap on it only shows it again
        assertTrue(skipShown());
        phone.tap(skipX, 25).frames(500); // now it skips the title scroll: the heading, then Danish
        // Index 0 is the first picture, bg_voltage.png, so the skip landed on the first epilogue.
        assertEquals(0, background());
    }
}
