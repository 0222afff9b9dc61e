/*
 * Plays the story system through a simulated phone: new game and mode choice from the title,
 * scripted story events started directly with setEvent, choices and flags, skipping, the rule
 * scroll, message layout and the sleep command. The helpers read private state through Fields.
 * event finds a component of a given class in the running StoryEvent's mEvents list, shown walks
 * back from commandIndex to the last message command for its key, and next keeps tapping and
 * stepping frames until a new key shows or the story hands on. rows and row build a MessageLayout
 * on its own and inspect the rows it lays out. Each test builds its own Phone, so no state carries
 * over between tests.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.character.editor.CharacterClass;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.volunteer.view.PartyMenu;
import jp.ne.valrevex.util.andr_applet.game.Fields;
import jp.ne.valrevex.util.andr_applet.game.Phone;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// New game, game modes and story events (jobs J3, J4, J10, J11, J12), played through MainActivity.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
public class StoryTest {

    // The title menu, after the logo is tapped away.
    private static Phone title(Phone p) {
        // The waits cover the logo and the menu's entrance, so later taps land on the menu's
        // buttons.
        return p.start().frames(60).tap(400, 250).frames(120);
    }

    // The first event of that type the story on top is running, or null.
    private static <T> T event(Phone p, Class<T> type) {
        // Any other scene on top, such as the map or a menu, gives null instead of a failed cast.
        if (!(p.top() instanceof StoryEvent)) {
            return null;
        }
        // The list is scanned in order, so when several components share the type the first one
        // wins.
        SelectableList<?> events = (SelectableList<?>) Fields.get(p.top(), "mEvents");
        for (int i = 0; i < events.size(); i++) {
            if (type.isInstance(events.get(i))) {
                return type.cast(events.get(i));
            }
        }
        return null;
    }

    // The key of the message the story's window shows, or null.
    private static String shown(Phone p) throws JSONException {
        ScriptWindow w = event(p, ScriptWindow.class);
        // No window, or a window with no message yet, such as one held by a sleep, gives null.
        if (w == null || Fields.get(w, "message") == null) {
            return null;
        }
        JSONArray commands = (JSONArray) Fields.get(w, "commands");
        // commandIndex is already past the running command, so the scan starts one before it and
        // walks back to the latest message command. For example, with [sleep, message s1_3, wait]
        // and commandIndex 3, index 2 is wait and index 1 gives s1_3.
        for (int i = (Integer) Fields.get(w, "commandIndex") - 1; i >= 0; i--) {
            JSONObject c = commands.getJSONObject(i);
            if (c.getString("command").equals("message")) {
                return c.getString("key");
            }
        }
        return null;
    }

    // Plays on, tapping the window to reveal and go on, until a message other than `after` shows;
    // null once the story has handed on.
    private static String next(Phone p, String after) throws JSONException {
        // The loop runs at most 1500 frames in steps of 5, which is 300 rounds, and stops early
        // once the top scene is no longer a StoryEvent.
        for (int f = 0; f < 1500 && p.top() instanceof StoryEvent; f += 5) {
            String key = shown(p);
            // A key equal to after is the message already reported, so it is tapped past instead
            // of returned.
            if (key != null && !key.equals(after)) {
                return key;
            }
            // The window is tapped only while a message shows; otherwise frames just run so that
            // effects and sleeps can finish.
            if (key != null) {
                p.tap(400, 450);
            }
            p.frames(5);
        }
        // Reaching this point with the story still on top means the frame budget ran out, and the
        // test fails with this message.
        assertFalse("story stalled", p.top() instanceof StoryEvent);
        return null;
    }

    // The rows a message lays out from x 10, y 20 up to rightEdge in the 18 size font.
    private static SelectableList<?> rows(String text, int rightEdge, boolean kinsoku) {
        // The layout is built directly and its private rows list holds the result; no scene needs
        // to be running.
        return (SelectableList<?>) Fields.get(new MessageLayout(text, 10, 20, rightEdge, 0,
                Color.DEFAULT, new Font(18), kinsoku), "rows");
    }

    // A field of row i.
    private static Object row(SelectableList<?> rows, int i, String field) {
        return Fields.get(rows.get(i), field);
    }

    @Test
    public void newGameStartsModeZeroWithStoryOne() throws Exception {
        Phone p = title(new Phone());
        p.tap(348, 293);
        assertTrue(p.top() instanceof StoryEvent);
        assertTrue(p.sounds().contains("button26"));
        assertEquals(0, p.game().getMode());
        // Starting a new game sets mode 0 and opens story 1, whose first message is s1_1.
        assertEquals("s1_1", next(p, null));
        assertTrue(p.sounds().contains("music:f18_oath"));
    }

    @Test
    public void modeScreenWrapsGoesBackAndStartsTheChosenMode() {
        // With cleared0 and cleared2 stored before start, the mode screen offers more than mode 0.
        Phone p = title(new Phone().pref("cleared0", "true").pref("cleared2", "true"));
        p.tap(348, 293).frames(5);
        // Modes 0, 2, 1: three times right wraps to mode 0, once more is mode 2.
        for (int i = 0; i < 4; i++) {
            p.tap(559, 275);
        }
        p.tap(460, 440).frames(5);
        // Back on the title menu the start button is gone, so this tap starts nothing.
        p.tap(362, 440).frames(5);
        assertTrue(p.top() instanceof TitleScreen);
        // Reopening the mode screen and starting at once gives mode 2, so the choice made before
        // going back is kept.
        p.tap(348, 293).frames(5).tap(362, 440).frames(2);
        assertTrue(p.top() instanceof StoryEvent);
        assertEquals(2, p.game().getMode());
        assertTrue(p.game().isUnlocked(2));

        // Back to the title, as its menu does; left on the first mode wraps to mode 1.
        p.game().resetGame();
        p.frames(60).tap(400, 250).frames(120).tap(348, 293).frames(5);
        // One tap on the left arrow, then start, with no frame between the two taps.
        p.tap(303, 275).tap(362, 440).frames(2);
        assertEquals(1, p.game().getMode());
        assertFalse(p.game().isUnlocked(2));
        // Mode 1 enables every CharacterClass.
        assertEquals(CharacterClass.values().length, p.game().getEnabledVolClasses().size());
    }

    @Test
    public void storyFromTheMapPlaysItsEffectsAndHandsOnToTheBattle() throws Exception {
        Phone p = title(new Phone().pref("save_data0", "{\"data_version\":1,\"mode\":0,"
                + "\"cleared\":\"1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0\",\"flags\":\"\","
                + "\"camera_x\":900,\"camera_y\":700,\"parties\":\"\",\"date\":\"2024/01/01 00:00\"}"));
        // Continues slot 0, waits for the map, then taps a town on it, which opens a story.
        p.tap(480, 293).frames(60).tap(749, 75).frames(240).tap(487, 348).frames(60);
        assertTrue(p.top() instanceof StoryEvent);
        String key = null;
        int messages = 0;
        // next returns null once the story has handed on, so this counts each distinct message
        // exactly once.
        while ((key = next(p, key)) != null) {
            messages++;
        }
        assertEquals(3, messages);
        // The arrow (vol_bow, vol_dead) and the volt ball (vol_fire) of story 3.
        assertTrue(p.sounds().containsAll(Arrays.asList("swing30_a", "hit81", "honoo")));
        assertTrue(p.top() instanceof PartyMenu);
        // The story hands on to the party menu, with stage 2 as the current stage.
        assertEquals(2, p.game().getStage());
    }

    // Story 2's choice sets flag 1; what follows in it, and the gates of stories 34 (ifs/not_ifs)
    // and 35 (if/not_if on commands and inside the window), read it.
    @Test
    public void choiceSetsTheFlagThatLaterGatesRead() throws Exception {
        Phone p = new Phone().start();
        // One Phone runs both passes, so pass 2 begins with flag 1 already set by pass 1; its
        // check that the flag is false shows that choosing no clears it.
        for (int option = 1; option <= 2; option++) {
            boolean yes = option == 1;
            p.game().setEvent(new StoryEvent(2));
            String key = null;
            // Steps message by message until s2_3, the message that carries the choice.
            while (!"s2_3".equals(key)) {
                key = next(p, key);
            }
            assertTrue(event(p, ScriptWindow.class).hasOptions());
            // The yes and no buttons sit side by side on the same row.
            p.tap(yes ? 346 : 476, 464);
            assertEquals(yes, p.game().isUnlocked(1));
            key = next(p, "s2_3");
            assertEquals(yes ? "s2_4" : "s2_5", key);
            // Plays to the end of story 2, which hands on to the map.
            while (key != null) {
                key = next(p, key);
            }
            assertTrue(p.top() instanceof WorldMapScene);

            p.game().setEvent(new StoryEvent(34));
            assertEquals("s34_1", next(p, null));
            assertEquals(yes ? "s34_2" : "s34_3", next(p, "s34_1"));

            p.game().setEvent(new StoryEvent(35));
            p.sounds();
            assertEquals("s35_1", next(p, null));
            assertTrue(p.sounds().contains(yes ? "music:nm88" : "music:tr37_nil"));
            assertEquals(yes ? "s35_2" : "s35_3", next(p, "s35_1"));
        }
    }

    @Test
    public void skipStopsAfterSkipToIsRefusedOverChoicesAndEndsWithoutOne() throws Exception {
        Phone p = new Phone().start();
        p.game().setEvent(new StoryEvent(2));
        assertEquals("s2_1", next(p, null));
        // The skip button shows for its first 240 frames: one tap skips past skip_to.
        p.tap(795, 25).frames(250);
        assertEquals("s2_2", shown(p));
        assertEquals("s2_3", next(p, "s2_2"));
        // Now hidden: a tap would show it and a second skip, but not over open options.
        p.tap(795, 25).tap(795, 25).frames(5);
        assertTrue(event(p, ScriptWindow.class).hasOptions());
        p.tap(346, 464);
        assertEquals("s2_4", next(p, "s2_3"));
        // With no skip_to left the story ends, and stage 1 is cleared on the map.
        p.tap(795, 25).tap(795, 25).frames(100);
        assertTrue(p.top() instanceof WorldMapScene);
        assertTrue(p.game().isStageCleared(1));
    }

    @Test
    public void rulesScrollRollsUpOnATapOrAfterItsTime() throws Exception {
        Phone p = new Phone().start();
        p.game().setEvent(new StoryEvent(27));
        String key = next(p, null);
        // Taps past each message until the rule scroll appears; there is no frame cap here.
        while (event(p, RuleScroll.class) == null) {
            if (key.equals(shown(p))) {
                p.tap(400, 450);
            }
            p.frames(5);
        }
        RuleScroll scroll = event(p, RuleScroll.class);
        // 400 frames alone do not finish the scroll.
        p.frames(400);
        assertFalse(scroll.isFinished());
        p.tap(400, 300).frames(400);
        assertTrue(scroll.isFinished());
        assertNull(event(p, RuleScroll.class));
        assertNotNull(event(p, BracketScene.class));

        // Untouched: 300 frames to unroll, 800 of text, then it rolls up and closes.
        RuleScroll alone = new RuleScroll();
        int frames = 0;
        while (!alone.isFinished() && frames < 2000) {
            alone.step();
            frames++;
        }
        // 300 frames to unroll plus 800 of text is 1100; the rolling up must end before 1500.
        assertTrue(String.valueOf(frames), frames > 1100 && frames < 1500);
    }

    @Test
    public void storyWithoutScriptEndsAtOnce() {
        Phone p = new Phone().start();
        p.game().setEvent(new StoryEvent(36));
        p.frames(2);
        assertTrue(p.top() instanceof EndingScreen);
        assertTrue(p.game().isStageCleared(18));
    }

    @Test
    public void messageMarkupReferencesAndLineEndsLayOut() {
        new Phone().start();
        // Measures "ab" with the shared Graphics in the same 18 size font the layout uses, so the
        // row x positions can be compared exactly.
        Graphics g = ServiceLocator.getGraphics();
        g.setFont(new Font(18));
        int ab = g.stringWidth("ab");
        // A referenced text with a dollar sign, and a reference after colour markup.
        SelectableList<?> rows = rows("Got $message(get_new_skill)", 700, false);
        // The referenced text contains a dollar sign, and it is kept as plain text instead of
        // being read as markup.
        assertEquals("$s", row(rows, rows.size() - 1, "text"));
        rows = rows("$color(255,0,0)Hi $message(s1_3)", 700, false);
        assertEquals("me?", row(rows, rows.size() - 1, "text"));
        rows = rows("$color(0,0,255,128)ab", 700, false);
        assertEquals(128, ((Color) row(rows, 0, "color")).getAlpha());
        // Markup inside unspaced text: the text before it keeps its colour and font, and the text
        // after it follows on.
        rows = rows("ab$color(255,0,0)cd", 700, false);
        assertEquals(Color.DEFAULT, row(rows, 0, "color"));
        // The second row starts straight after "ab", with no space between them.
        assertEquals(10 + ab, row(rows, 1, "x"));
        rows = rows("ab$font(30)cd", 700, false);
        assertEquals(18, ((Font) row(rows, 0, "font")).getSize());
        assertEquals(10 + ab, row(rows, 1, "x"));
        // Wrapping every character: a line starting with "「" is not indented, the others are.
        rows = rows("a「", 10, true);
        assertEquals(2, rows.size());
        assertTrue((Integer) row(rows, 0, "x") > 10);
        assertEquals(10, row(rows, 1, "x"));
        rows = rows("aa 「b c", 10, true);
        assertEquals(10, row(rows, 1, "x"));
        // Text ending on a newline, unspaced and spaced.
        assertEquals(1, rows("ab\n", 700, true).size());
        assertEquals(2, rows("a b\n", 700, true).size());
    }

    // "sleep" holds the script.
    @Test
    public void scriptWindowSleeps() throws Exception {
        Phone p = new Phone().start();
        // Sleeps for 1 unit, then shows s1_3 and waits; the window is built without any scene.
        ScriptWindow w = new ScriptWindow(new JSONArray("[{\"command\":\"sleep\",\"n\":1},"
                + "{\"command\":\"message\",\"key\":\"s1_3\"},{\"command\":\"wait\"}]"), p.game());
        for (int i = 0; i < 10; i++) {
            w.step();
        }
        assertFalse(w.isFinished());
        assertNull(Fields.get(w, "message"));
        // The wait is in real time: ten steps were not enough for the sleep to end, but after 1.1
        // seconds thirty steps are.
        Thread.sleep(1100);
        for (int i = 0; i < 30; i++) {
            w.step();
        }
        assertNotNull(Fields.get(w, "message"));
    }
}
