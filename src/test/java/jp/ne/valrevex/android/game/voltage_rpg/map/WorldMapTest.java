/*
 * Tests the world map scene, reached by continuing save slot 0 from the title: fading in after a
 * clear, the zoom slider and its limits, entering stories and towns, town talk, dragging and
 * flinging, and the dialog back to the title. at turns a map point into a screen point using the
 * game's camera and map scale, tapAt and tapCentre tap there or at a component's centre, centre
 * does the reverse for the screen's middle, brightness samples the drawn centre pixel, and keys
 * lists the message keys of a talk. State lives in the Phone and the game it hosts and is read
 * through getters, or privately through Fields.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.character.editor.SkillType;
import app.engine.core.Component;
import app.engine.core.Graphics;
import app.engine.core.ServiceLocator;
import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;
import jp.ne.valrevex.util.andr_applet.game.Fields;
import jp.ne.valrevex.util.andr_applet.game.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// J13-J17: the world map, its zoom, entering stages, town talk and the way back to the title,
// reached by continuing a save slot from the title.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
public class WorldMapTest {
    /**
     * The camera asks for 900,700; toMap notes that it begins clamped at its limit.
     */
    private static final String SAVE = "{\"data_version\":1,\"mode\":0,\"cleared\":\"%s\",\"flags\":\"\","
            + "\"camera_x\":900,\"camera_y\":700,\"parties\":\"\",\"date\":\"2024/01/01 00:00\"}";
    /**
     * Only stage 1 is cleared.
     */
    private static final String ONE = "1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
    /**
     * Stages 1 and 2 are cleared.
     */
    private static final String TWO = "1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
    // Map positions of the towns used here (WorldMapScene.init's table).
    private static final int[] BROOKVALE = {980, 862};
    private static final int[] ELMSTEAD = {1082, 588};
    private static final int[] KINGSMOOR = {798, 426};
    private final Phone phone = new Phone();

    // Continues save slot 0 from the title and waits for the map to take taps. The camera starts
    // at its bottom-right limit (782.25, 685) at scale 0.8.
    private WorldMapScene toMap(String cleared) {
        phone.pref("save_data0", String.format(SAVE, cleared)).start();
        // The last 130 frames let the map fade in before taps are checked.
        phone.frames(60).tap(400, 250).frames(120).tap(480, 293).frames(60).tap(749, 75).frames(130);
        WorldMapScene map = (WorldMapScene) phone.top();
        // isMapMode must be true before the map takes taps.
        assertTrue(map.isMapMode());
        return map;
    }

    // Where a map point is on the screen: the map is drawn scaled and shifted by the camera.
    private double[] at(int[] p) {
        VoltageRpgApplet g = phone.game();
        double s = g.getMapScale();
        // Screen = (map + half the draw size - camera) × scale. For example, at scale 1 with the
        // camera at half the draw size, map point (0, 0) lands on screen point (0, 0).
        return new double[]{(p[0] + (g.getDrawWidth() >> 1) - g.getCameraX()) * s,
                (p[1] + (g.getDrawHeight() >> 1) - g.getCameraY()) * s};
    }

    private void tapAt(int[] p) {
        double[] q = at(p);
        phone.tap(q[0], q[1]);
    }

    private void tapCentre(Object component) {
        Component c = (Component) component;
        // Taps the middle of the component's bounds, which are already in screen units.
        phone.tap(c.getX() + c.getWidth() / 2.0, c.getY() + c.getHeight() / 2.0);
    }

    // The screen point the camera looks at, in map units (zooming keeps it in place).
    private double[] centre() {
        VoltageRpgApplet g = phone.game();
        int w2 = g.getDrawWidth() / 2;
        int h2 = g.getDrawHeight() / 2;
        double s = g.getMapScale();
        // Solves at for the middle of the screen: map x = camera x - w2 + w2 / scale, so at scale
        // 1 it is the camera itself.
        return new double[]{g.getCameraX() - w2 + w2 / s, g.getCameraY() - h2 + h2 / s};
    }

    private int brightness() {
        VoltageRpgApplet g = phone.game();
        Bitmap b = Bitmap.createBitmap(g.getDrawWidth(), g.getDrawHeight(), Bitmap.Config.ARGB_8888);
        phone.top().draw(new Graphics(new Canvas(b)));
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // The sum of the three channels of the middle pixel, from 0 to 765.
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    // The message keys of a town talk's script.
    private static List<String> keys(Object scriptWindow) throws JSONException {
        JSONArray a = (JSONArray) Fields.get(scriptWindow, "commands");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            // Commands without a key, such as wait, are skipped.
            if (a.getJSONObject(i).has("key")) {
                out.add(a.getJSONObject(i).getString("key"));
            }
        }
        return out;
    }

    @Test
    public void j13_afterAClearTheMapFadesInShowsTheNewSkillsThenTheMapWithItsButtons() throws Exception {
        WorldMapScene map = toMap(ONE);
        // As BattleScene does once battle 3 is won: story 4 clears stage 2.
        phone.game().setEvent(new StoryEvent(4));
        // Taps through story 4, with a cap of 40 rounds of 20 frames.
        for (int i = 0; i < 40 && !(phone.top() instanceof WorldMapScene); i++) {
            phone.tap(400, 250).frames(20);
        }
        WorldMapScene next = (WorldMapScene) phone.top();
        // The story hands on to a new map scene, not the one it came from.
        assertNotSame(map, next);
        // Taken while the new map is still dark from its fade.
        int dark = brightness();
        phone.sounds();
        phone.frames(80);
        // The new skill messages come before the map takes taps.
        assertFalse(next.isMapMode());
        assertEquals("New skill: " + ServiceLocator.getStrings().get(SkillType.CHARGE.getKey()),
                Fields.get(next, "message"));
        assertTrue(phone.sounds().contains("button26"));
        phone.tap(400, 250).frames(20);
        assertEquals("New skill: " + ServiceLocator.getStrings().get(SkillType.COUNTER.getKey()),
                Fields.get(next, "message"));
        phone.frames(130);
        assertTrue(next.isMapMode());
        // Once faded in, the middle is at least 100 brighter than it was.
        assertTrue(dark + 100 < brightness());
        // Roads out of stage 2 now show Elmstead, not yet cleared.
        Object[] nodes = (Object[]) Fields.get(next, "stageNodes");
        // Index i is stage i + 1, so nodes[4] is stage 5.
        assertTrue((Boolean) Fields.get(nodes[4], "visible"));
        assertFalse((Boolean) Fields.get(nodes[4], "canEnter"));

        // The toggle slides the buttons up out of sight; while they slide they take no tap.
        Component toTitle = (Component) Fields.get(next, "toTitleButton");
        int shownY = toTitle.getY();
        tapCentre(Fields.get(next, "mapToggle"));
        // Three frames in, the buttons are still sliding, so the tap below must open no dialog.
        phone.frames(3);
        tapCentre(toTitle);
        assertNull(phone.dialog());
        phone.frames(30);
        // Hidden buttons sit 50 px above where they were shown.
        assertEquals(shownY - 50, toTitle.getY());
        tapCentre(Fields.get(next, "mapToggle"));
        phone.frames(30);
        assertEquals(shownY, toTitle.getY());
    }

    @Test
    public void j14_theSliderZoomsAboutTheCentreAndTheScaleIsSaved() {
        WorldMapScene map = toMap(TWO);
        SliderBar slider = (SliderBar) Fields.get(map, "cursor");
        double[] before = centre();
        double y = slider.getY() + slider.getHeight() / 2.0;
        // Track 12..148 of the 160-wide slider maps to 0.6..1.0; x + 114 is 0.9.
        phone.drag(slider.getX() + (Integer) Fields.get(slider, "thumbX"), y, slider.getX() + 114, y);
        assertEquals(0.9, phone.game().getMapScale(), 1e-6);
        // The local two-point version, with a tolerance of 0.001.
        assertArrayEquals(before, centre());
        // Every new scene stores the scale.
        tapAt(BROOKVALE);
        assertTrue(phone.top() instanceof TownWindow);
        // The scale is stored as a string under map_scale.
        assertEquals(0.9, Double.parseDouble(RuntimeEnvironment.getApplication()
                .getSharedPreferences("voltage_rpg", Context.MODE_PRIVATE).getString("map_scale", "")), 1e-6);
    }

    /**
     * Compares the two coordinates of a point from centre() within 0.001.
     */
    private static void assertArrayEquals(double[] a, double[] b) {
        assertEquals(a[0], b[0], 1e-3);
        assertEquals(a[1], b[1], 1e-3);
    }

    @Test
    public void j15_aReachableUnclearedTownFadesOutIntoItsStory() {
        WorldMapScene map = toMap(TWO);
        // Elmstead can be entered but is not yet cleared.
        tapAt(ELMSTEAD);
        assertFalse(map.isMapMode());
        // A tap during the fade does nothing, not even on a cleared town.
        tapAt(BROOKVALE);
        phone.frames(40);
        assertSame(map, phone.top());
        // After 70 frames in all, the fade has handed on to story 9.
        phone.frames(30);
        assertEquals(9, Fields.get(phone.top(), "mStoryId"));
    }

    @Test
    public void j16_aClearedTownOpensWithThreeCitizensWhoTalkUntilYouGoOut() {
        WorldMapScene map = toMap(TWO);
        phone.sounds();
        tapAt(BROOKVALE);
        // A cleared town opens its window at once, without a fade.
        TownWindow town = (TownWindow) phone.top();
        assertTrue(phone.sounds().contains("kaidann"));
        FaceSprite[] citizens = (FaceSprite[]) Fields.get(town, "citizens");
        assertEquals(3, citizens.length);
        tapCentre(citizens[0]);
        phone.frames(60);
        Object talk = Fields.get(town, "dialog");
        assertNotNull(talk);
        // Two lines, then the window closes.
        phone.tap(400, 450).frames(60);
        assertSame(talk, Fields.get(town, "dialog"));
        phone.tap(400, 450).frames(60);
        // After the second line the window closes and dialog goes back to null.
        assertNull(Fields.get(town, "dialog"));
        tapCentre(Fields.get(town, "goOutButton"));
        assertTrue(phone.sounds().contains("kaidann"));
        phone.frames(2);
        // Going out returns to the same map instance.
        assertSame(map, phone.top());
        assertTrue(map.isMapMode());
    }

    @Test
    public void j17_toTitleAsksFirstCancelKeepsTheMapOkGoesToTheTitle() {
        WorldMapScene map = toMap(TWO);
        Object toTitle = Fields.get(map, "toTitleButton");
        tapCentre(toTitle);
        AlertDialog dialog = (AlertDialog) phone.dialog();
        // The negative button cancels.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.frames(2);
        assertNull(phone.dialog());
        assertSame(map, phone.top());
        assertTrue(map.isMapMode());
        tapCentre(toTitle);
        ((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.frames(2);
        assertTrue(phone.top() instanceof TitleScreen);
        // After returning to the title, the game no longer reports stage 1 as cleared.
        assertFalse(phone.game().isStageCleared(1));
    }

    @Test
    public void townsShowFromClearedStagesAndTheRoadsOutOfThem() {
        // Stages 1, 2 and 13 cleared.
        WorldMapScene map = toMap("1,1,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0");
        Object[] nodes = (Object[]) Fields.get(map, "stageNodes");
        List<Integer> shown = new ArrayList<>();
        List<Integer> enterable = new ArrayList<>();
        for (int i = 0; i < nodes.length; i++) {
            // Index i is stage i + 1.
            if ((Boolean) Fields.get(nodes[i], "visible")) {
                shown.add(i + 1);
            }
            if ((Boolean) Fields.get(nodes[i], "canEnter")) {
                enterable.add(i + 1);
            }
        }
        // Cleared stages below 13, and the ends of the roads out of 2 and 13.
        assertEquals(Arrays.asList(1, 2, 5, 7, 9, 14), shown);
        // Only cleared stages can be entered, even where a road end shows.
        assertEquals(Arrays.asList(1, 2, 13), enterable);
        // A hidden town takes no tap.
        tapAt(KINGSMOOR);
        assertTrue(map.isMapMode());
        assertSame(map, phone.top());
    }

    @Test
    public void aClearedCastleOpensNoTownWindow() {
        WorldMapScene map = toMap("1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0");
        // Dragging down 200 px scrolls the map so the castle is in reach.
        phone.drag(400, 100, 400, 300).frames(60);
        // Inside the castle icon of stages 14 to 17 but beside stage 18's smaller town icon.
        tapAt(new int[]{626 + 28, 322});
        phone.frames(2);
        assertSame(map, phone.top());
        assertTrue(map.isMapMode());
    }

    @Test
    public void zoomIsReadBackAndClampedToItsLimitsWithTheCameraKeptOnTheMap() {
        // Stored before start, so the map begins at 0.7.
        phone.pref("map_scale", "0.7");
        WorldMapScene map = toMap(TWO);
        VoltageRpgApplet g = phone.game();
        assertEquals(0.7, g.getMapScale(), 1e-6);
        SliderBar slider = (SliderBar) Fields.get(map, "cursor");
        double y = slider.getY() + slider.getHeight() / 2.0;
        // 1400 * 0.6 still covers the screen, so 0.6 is the lower limit.
        phone.drag(slider.getX() + (Integer) Fields.get(slider, "thumbX"), y, 0, y);
        assertEquals(0.6, g.getMapScale(), 1e-6);
        int w2 = g.getDrawWidth() / 2;
        // Zooming out from the right edge keeps the camera at that limit.
        assertEquals(1400 + w2 - g.getDrawWidth() / 0.6, g.getCameraX(), 1e-6);
        phone.drag(slider.getX() + (Integer) Fields.get(slider, "thumbX"), y, g.getDrawWidth() - 1, y);
        assertEquals(1.0, g.getMapScale(), 1e-6);
        // At scale 1 the camera stays between w2 and 1400 - w2.
        assertTrue(w2 <= g.getCameraX() && g.getCameraX() <= 1400 - w2);
    }

    @Test
    @Config(qualifiers = "w1000dp-h600dp-land-mdpi")
    public void onAWideScreenTheLowerZoomLimitFitsTheMapToTheScreen() {
        phone.pref("save_data0", String.format(SAVE, TWO)).start();
        int w = phone.game().getDrawWidth();
        // The title's buttons are laid out from the screen's middle, so continue is tapped at w /
        // 2 + 69.
        phone.frames(60).tap(400, 250).frames(120).tap(w / 2 + 69, 293).frames(60).tap(749, 75).frames(130);
        SliderBar slider = (SliderBar) Fields.get(phone.top(), "cursor");
        double y = slider.getY() + slider.getHeight() / 2.0;
        phone.drag(slider.getX() + (Integer) Fields.get(slider, "thumbX"), y, 0, y);
        // At this width, w / 1400 is above 0.6, so the limit is the scale at which the map's 1400
        // width just fills the screen.
        assertEquals(w / 1400.0, phone.game().getMapScale(), 1e-6);
    }

    @Test
    public void aDragScrollsAFlingSlowsDownAndAWobblyTapIsNoTownTap() {
        WorldMapScene map = toMap(TWO);
        VoltageRpgApplet g = phone.game();
        double x0 = g.getCameraX();
        // Ten moves of 11 px: each passes the 10 px start threshold, so the map follows the finger.
        phone.drag(200, 200, 310, 200);
        double x1 = g.getCameraX();
        // The camera moves against the finger, by the full 110 px.
        assertEquals(x0 - 110, x1, 1e-3);
        phone.frames(1);
        double x2 = g.getCameraX();
        phone.frames(1);
        double x3 = g.getCameraX();
        // The fling goes on after release, each frame moving less than the one before.
        assertTrue(x1 - x2 > x2 - x3 && x2 - x3 > 0);
        phone.frames(100);
        double x4 = g.getCameraX();
        phone.frames(5);
        // Within 100 frames the fling has stopped entirely.
        assertEquals(x4, g.getCameraX(), 1e-9);

        // 12 px in all is a wobble, not a tap; 8 px is a tap.
        double[] p = at(BROOKVALE);
        // A 12 px drag, starting on Brookvale, still leaves the map on top.
        phone.drag(p[0], p[1], p[0] + 12, p[1]);
        assertSame(map, phone.top());
        p = at(BROOKVALE);
        phone.drag(p[0], p[1], p[0] + 8, p[1]);
        assertTrue(phone.top() instanceof TownWindow);
    }

    @Test
    public void aTalkReadsTheLinesUpToTheFirstEmptyOneAndAnotherCitizenTakesOver() throws Exception {
        toMap(TWO);
        tapAt(BROOKVALE);
        TownWindow town = (TownWindow) phone.top();
        FaceSprite[] citizens = (FaceSprite[]) Fields.get(town, "citizens");
        tapCentre(citizens[0]);
        phone.frames(2);
        // The first citizen's talk holds two lines.
        assertEquals(Arrays.asList("town2_1_1", "town2_1_2"), keys(Fields.get(town, "dialog")));
        tapCentre(citizens[2]);
        phone.frames(2);
        assertEquals(Arrays.asList("town2_3_1", "town2_3_2"), keys(Fields.get(town, "dialog")));
        // selectedIndex follows the citizen last tapped.
        assertEquals(2, Fields.get(town, "selectedIndex"));
    }
}
