/*
 * Drives the game through the Phone harness to check saving from the map, loading from the title,
 * auto saves after clearing stories and how unlocks are rebuilt. Each test seeds slots in the
 * "voltage_rpg" preferences with Phone.pref before start, reaches the title with title(), then
 * taps logical points or calls the applet directly. stored() reads the same preferences back so a
 * test can parse what the game wrote as JSON. The helpers must run in order: title() first, and
 * load() expects the continue tap to open a SaveLoadWindow.
 */
package jp.ne.valrevex.android.game.voltage_rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.character.editor.CharacterClass;
import app.character.editor.SkillType;
import jp.ne.valrevex.android.game.voltage_rpg.map.SaveLoadWindow;
import jp.ne.valrevex.android.game.voltage_rpg.map.StoryEvent;
import jp.ne.valrevex.android.game.voltage_rpg.map.TitleScreen;
import jp.ne.valrevex.android.game.voltage_rpg.map.WorldMapScene;
import jp.ne.valrevex.util.andr_applet.game.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 7: saving and loading games, auto save and unlocks (J5, J18, J19, J34). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
public class SaveLoadTest {
    // Stages 1 and 2 cleared, flag 1 set, red faces, one unique party in slot 3.
    private static final String SAVE = "{\"data_version\":1,\"mode\":0,\"cleared\":\"" + cleared(1, 2) + "\","
            + "\"flags\":\"1=1\",\"camera_x\":600,\"camera_y\":500,\"vol_face_color\":16711680,"
            + "\"vol_body_color\":16777215,\"vol_eye_color\":65793,"
            + "\"parties\":\"3+memo+Team+FIGHTER_M,Al,false,DOUBLE_ATTACK,,,0,0\",\"date\":\"2024/01/01 10:00\"}";
    /**
     * OLD has stage 1 only, no colour fields and no parties; one test compares it verbatim to
     * prove a cancelled overwrite left the slot alone.
     */
    private static final String OLD = "{\"data_version\":1,\"mode\":0,\"cleared\":\"" + cleared(1) + "\","
            + "\"flags\":\"\",\"camera_x\":600,\"camera_y\":500,\"parties\":\"\",\"date\":\"2023/05/05 09:00\"}";
    // Logical points: the title's continue, a row's button (row r of the list), the map's save, close.
    private static final int CONTINUE_X = 480, CONTINUE_Y = 293, ROW_X = 749, SAVE_X = 725, SAVE_Y = 20;
    /**
     * CANCEL_X and OK_X share DIALOG_Y, so only the x picks which dialog button is hit.
     */
    private static final int CLOSE_X = 795, CLOSE_Y = 471, CANCEL_X = 318, OK_X = 391, DIALOG_Y = 33;

    /**
     * Builds the 18-entry "cleared" string: each stage s sets index s-1 to 1, so cleared(1, 2)
     * gives "1,1" followed by sixteen ",0". A stage outside 1 to 18 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String cleared(int... stages) {
        int[] c = new int[18];
        for (int s : stages) {
            c[s - 1] = 1;
        }
        // Arrays.toString gives "[1, 1, 0, ...]"; the regex strips the brackets and spaces,
        // leaving only digits and commas.
        return java.util.Arrays.toString(c).replaceAll("[\\[\\] ]", "");
    }

    /**
     * Centre of a row's button: the list begins at 26, rows are 100 apart and 50 reaches the
     * middle, so row 0 is y 76 and row 1 is y 176.
     */
    private static int rowY(int row) {
        return 26 + 100 * row + 50;
    }

    /**
     * Returns null when the key is absent, which the auto save test uses to show nothing was
     * written.
     */
    private static String stored(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("voltage_rpg", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    // Starts the game and taps the logo away to the title menu.
    private static Phone title(Phone p) {
        // A tap at the logo skips it; the 120 frames let the title menu settle before the continue
        // point is tapped.
        return p.start().frames(60).tap(400, 250).frames(120);
    }

    // Continue, then load on the given row of the list; the map is interactive afterwards.
    private static Phone load(Phone p, int row) {
        p.tap(CONTINUE_X, CONTINUE_Y).frames(40);
        assertTrue(p.top() instanceof SaveLoadWindow);
        // The 320 frames cover the load transition so the map takes input afterwards.
        return p.tap(ROW_X, rowY(row)).frames(320);
    }

    // Plays a clearing story as a won battle starts it, tapping (on the first choice, if one is
    // asked) until the map is shown.
    private static void playStory(Phone p, int id) {
        // The story is set directly rather than reached through a battle. The loop allows at most
        // 60 rounds of 30 frames and a tap, stopping as soon as the map is on top; the assert
        // after it fails if the story never ends.
        p.game().setEvent(new StoryEvent(id));
        for (int i = 0; i < 60 && !(p.top() instanceof WorldMapScene); i++) {
            p.frames(30).tap(346, 464);
        }
        assertTrue(p.top() instanceof WorldMapScene);
    }

    // J5 and J18: load the auto save, save it from the map (an empty slot at once, an occupied one
    // after OK, never after cancel) and load that slot in a new activity.
    @Test
    public void saveFromMapThenLoadInNewActivity() throws Exception {
        // Slot 0, the auto save slot, holds SAVE and slot 1 holds OLD; every other slot is empty.
        Phone p = title(new Phone().pref("save_data0", SAVE).pref("save_data1", OLD));
        load(p, 0);
        VoltageRpgApplet g = p.game();
        assertTrue(p.top() instanceof WorldMapScene);
        assertEquals(0, g.getLoadedSaveDataIndex());
        // These values all come from SAVE: stages 1 and 2, flag 1, camera_x 600 and the party
        // stored for slot 3.
        assertTrue(g.isStageCleared(1) && g.isStageCleared(2) && !g.isStageCleared(3));
        assertTrue(g.isUnlocked(1));
        assertEquals(600, g.getCameraX(), 0);
        assertNotNull(g.getUniquePartyManager().getParty(3));
        assertTrue(p.sounds().contains("button26"));

        p.tap(SAVE_X, SAVE_Y).frames(40);
        assertTrue(p.top() instanceof SaveLoadWindow);
        // The map's list starts at slot 1, so row 1 is the empty slot 2 and is written at once
        // with no dialog.
        p.tap(ROW_X, rowY(1)).frames(5);
        assertTrue(p.sounds().contains("button26"));
        JSONObject slot2 = new JSONObject(stored("save_data2"));
        assertEquals(cleared(1, 2), slot2.getString("cleared"));
        assertEquals(16711680, slot2.getInt("vol_face_color"));
        assertEquals("1=1", slot2.getString("flags"));

        // Row 0 is slot 1, which holds OLD, so a confirmation dialog opens first.
        p.tap(ROW_X, rowY(0)).frames(5);
        assertNotNull(p.dialog());
        p.tap(CANCEL_X, DIALOG_Y).frames(5);
        assertNull(p.dialog());
        assertEquals(OLD, stored("save_data1"));
        p.tap(ROW_X, rowY(0)).frames(5).tap(OK_X, DIALOG_Y).frames(5);
        assertEquals(cleared(1, 2), new JSONObject(stored("save_data1")).getString("cleared"));
        p.tap(CLOSE_X, CLOSE_Y).frames(40);
        assertTrue(p.top() instanceof WorldMapScene);

        // The second Phone seeds nothing; row 2 finds slot 2 because it was written to the
        // application's preferences above.
        Phone q = title(new Phone());
        load(q, 2);
        assertEquals(2, q.game().getLoadedSaveDataIndex());
        assertTrue(q.game().isStageCleared(2) && !q.game().isStageCleared(3));
    }

    // J5 rules: close returns to the title, an empty slot's load does nothing, a drag scrolls the
    // list (moves under 5 do not), and a slot missing fields or absent fails to load.
    @Test
    public void loadListRefusesEmptySlotsAndScrolls() {
        // Slot 0 is empty and slot 3 has only a "cleared" field, so neither can be loaded.
        Phone p = title(new Phone().pref("save_data1", OLD).pref("save_data3", "{\"cleared\":\"1,1\"}"));
        p.tap(CONTINUE_X, CONTINUE_Y).frames(40).tap(CLOSE_X, CLOSE_Y).frames(10);
        assertTrue(p.top() instanceof TitleScreen);
        p.tap(CONTINUE_X, CONTINUE_Y).frames(40);
        SaveLoadWindow list = (SaveLoadWindow) p.top();
        // The tap on empty row 0 leaves the same window on top.
        p.tap(ROW_X, rowY(0)).frames(10);
        assertEquals(list, p.top());
        // Ten moves of 4 leave the list; ten moves of 6 scroll it by twice 60, under slot 1's button.
        p.drag(400, 300, 400, 260).drag(400, 300, 400, 240);
        p.tap(ROW_X, rowY(1) - 120).frames(10);
        assertTrue(p.top() instanceof WorldMapScene);
        VoltageRpgApplet g = p.game();
        assertEquals(1, g.getLoadedSaveDataIndex());
        // Slot 3 lacks fields and slot 4 is absent; both loads fail and keep slot 1 as the loaded
        // index.
        assertFalse(g.loadSaveData(3));
        assertFalse(g.loadSaveData(4));
        assertEquals(1, g.getLoadedSaveDataIndex());
    }

    // J19: a clearing story saves to slot 0 (story 28 for stage 14 too); before any load,
    // saveLoadedSlot writes nothing, after one it writes the loaded slot.
    @Test
    public void clearingStorySavesToSlotZero() throws Exception {
        Phone p = title(new Phone());
        VoltageRpgApplet g = p.game();
        // No slot has been loaded yet, so there is no target and save_data0 stays unwritten.
        assertFalse(g.saveLoadedSlot());
        assertNull(stored("save_data0"));
        playStory(p, 28);
        // Story 28 clears stage 14 only, so index 13 is the only set flag.
        assertEquals(cleared(14), new JSONObject(stored("save_data0")).getString("cleared"));
        // Loading slot 0 makes it the loaded slot; story 4 then adds stage 2 while stage 14 is
        // kept.
        assertTrue(g.loadSaveData(0));
        playStory(p, 4);
        assertEquals(cleared(2, 14), new JSONObject(stored("save_data0")).getString("cleared"));
        assertTrue(g.saveLoadedSlot());
    }

    // J34: clearing stage 1 shows the class and skill banners on the map, once.
    @Test
    public void clearingStageShowsUnlockBanners() {
        Phone p = title(new Phone());
        VoltageRpgApplet g = p.game();
        playStory(p, 2);
        // Stage 1 queues one new class and one new skill.
        assertEquals(1, g.getNewVolClasses().size());
        assertEquals(1, g.getNewSkills().size());
        // Drops the sounds gathered so far, so the later check sees only sounds from the banner
        // frames.
        p.sounds();
        p.frames(400);
        assertTrue(p.sounds().contains("button26"));
        assertTrue(g.getEnabledVolClasses().contains(CharacterClass.KNIGHT_F));
        assertTrue(g.getEnabledSkills().contains(SkillType.SEARCH));
        // Once shown, the banners have emptied both queues.
        assertEquals(0, g.getNewVolClasses().size() + g.getNewSkills().size());
        // Clearing stage 1 again, or clearing stage 14, queues nothing new.
        g.setCleared(1);
        g.setCleared(14);
        assertEquals(0, g.getNewVolClasses().size() + g.getNewSkills().size());
    }

    // J34 rules: loading rebuilds unlocks from the cleared stages per UnlockTable; mode 1 enables
    // all, including skills the table never grants.
    @Test
    public void loadRebuildsUnlocksPerMode() {
        // Slot 1 is SAVE with stages 7, 14 and 16 cleared instead; slot 2 is OLD switched to mode
        // 1.
        Phone p = title(new Phone().pref("save_data1", SAVE.replace(cleared(1, 2), cleared(7, 14, 16)))
                .pref("save_data2", OLD.replace("\"mode\":0", "\"mode\":1")));
        VoltageRpgApplet g = p.game();
        assertTrue(g.loadSaveData(1));
        // Those three stages give four classes and three skills, and a load queues no banners for
        // them.
        assertEquals(4, g.getEnabledVolClasses().size());
        assertTrue(g.getEnabledVolClasses().contains(CharacterClass.ARCHER_M));
        assertEquals(3, g.getEnabledSkills().size());
        assertTrue(g.getEnabledSkills().contains(SkillType.DEPUTY) && g.getEnabledSkills().contains(SkillType.SEARCH));
        assertEquals(0, g.getNewVolClasses().size() + g.getNewSkills().size());
        assertTrue(g.loadSaveData(2));
        // Mode 1 enables every CharacterClass and also HP_TWICE.
        assertEquals(CharacterClass.values().length, g.getEnabledVolClasses().size());
        assertTrue(g.getEnabledSkills().contains(SkillType.HP_TWICE));
    }
}
