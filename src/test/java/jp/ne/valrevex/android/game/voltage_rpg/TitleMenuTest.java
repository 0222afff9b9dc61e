/*
 * Plays MainActivity through Phone to check the title screen's logo, opening, settings, help and
 * donation prompt, along with sound effects, music loading, pause and resume, and the ad banner.
 * The tests read private state by field name through Fields.get ("phase", "selectedIndex", "page",
 * "count", "answer"), so renaming those fields breaks these tests without a compile error. The
 * phases seen are 1 for the opening, 2 for the menu, 4 for settings, 5 while the language changes,
 * 6 for help and 7 for the donation prompt. Calling phone.sounds() before a step discards earlier
 * sounds so that step's sounds can be checked alone.
 */
package jp.ne.valrevex.android.game.voltage_rpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import app.engine.core.Component;
import app.engine.core.ServiceLocator;
import audio.MusicManager;
import com.google.android.gms.ads.AdView;
import jp.ne.valrevex.android.game.voltage_rpg.map.TitleScreen;
import jp.ne.valrevex.util.andr_applet.game.Fields;
import jp.ne.valrevex.util.andr_applet.game.Phone;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;
import jp.ne.valrevex.util.andr_applet.game.screen.DonationScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The title menu jobs (J1, J2, J6-J9) and the system jobs (J35-J37), played through MainActivity.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
public class TitleMenuTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with its own Phone.
     */
    private final Phone phone = new Phone();

    private TitleScreen title() {
        return (TitleScreen) phone.top();
    }

    private int phase() {
        // Throws a ClassCastException if the top screen's "phase" is not an Integer.
        return (Integer) Fields.get(phone.top(), "phase");
    }

    // Taps the centre of a component (a PageArrow is placed by its centre).
    private void tap(Object owner, String name) {
        tap((Component) Fields.get(owner, name));
    }

    private void tap(Component c) {
        // A PageArrow's x and y already give its centre, so they are used as they are; every other
        // component is tapped at getCenterX and getCenterY. The two frames let the tap be handled
        // before the caller checks anything.
        boolean centred = c.getClass().getSimpleName().equals("PageArrow");
        phone.tap(centred ? c.getX() : c.getCenterX(), centred ? c.getY() : c.getCenterY());
        phone.frames(2);
    }

    // The title menu, reached by tapping through the logo.
    private void menu() {
        // Asserting phase 2 here makes every menu test fail early if the tap does not skip the
        // logo.
        phone.start().frames(5).tap(400, 250).frames(2);
        assertEquals(2, phase());
    }

    private String lang() {
        return ServiceLocator.getCommonStrings().get("lang");
    }

    private HashMap<String, ?> prefs() {
        return new HashMap<>(RuntimeEnvironment.getApplication()
                .getSharedPreferences("voltage_rpg", Context.MODE_PRIVATE).getAll());
    }

    private boolean opening() {
        // The opening flag may be absent; Boolean.TRUE.equals treats that as not seen.
        return Boolean.TRUE.equals(phone.game().getPreferences().get("opening"));
    }

    // The brightest channel value on the game view.
    private int brightest() {
        View v = phone.game();
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        Bitmap b = phone.screen();
        int[] px = new int[v.getWidth() * v.getHeight()];
        // Copies only the game view's rectangle out of the screenshot, found from its location on
        // screen.
        b.getPixels(px, 0, v.getWidth(), at[0], at[1], v.getWidth(), v.getHeight());
        int max = 0;
        for (int p : px) {
            // Takes the largest of the blue, green and red bytes and ignores alpha, so an
            // all-black view gives 0.
            max = Math.max(max, Math.max(p & 0xff, Math.max((p >> 8) & 0xff, (p >> 16) & 0xff)));
        }
        return max;
    }

    @Test
    public void logoFadesThenOpeningThenMenuAndTapSkips() {
        phone.start().frames(20);
        // After 20 frames the logo has not begun to fade in.
        assertEquals(0, brightest());
        phone.frames(130);
        int shown = brightest();
        phone.frames(195);
        // The logo is bright at frame 150 and dimmer at frame 345.
        assertTrue(shown > 200 && brightest() < shown);
        phone.frames(10);
        // By frame 355 the opening (phase 1) is running; its flag is still unset at frame 405 and
        // set by frame 425.
        assertEquals(1, phase());
        phone.frames(50);
        assertFalse(opening());
        phone.frames(20);
        assertTrue(opening());
        phone.frames(1930);
        // The menu appears by frame 2355 without any tap.
        assertEquals(2, phase());
    }

    @Test
    public void tapDuringLogoSkipsToMenuAndMarksTheOpeningSeen() {
        phone.start().frames(20).tap(400, 250).frames(2);
        assertEquals(2, phase());
        // Skipping by tap also marks the opening as seen.
        assertTrue(opening());
    }

    @Test
    public void settingsPagesWrapAndBackReturns() {
        menu();
        TitleScreen t = title();
        tap(t, "settingsButton");
        assertEquals(4, phase());
        int first = (Integer) Fields.get(t, "selectedIndex");
        tap(t, "rightArrow");
        // There are two settings pages, so the index wraps mod 2: from 0, right gives 1, and right
        // again gives 0.
        assertEquals((first + 1) % 2, Fields.get(t, "selectedIndex"));
        tap(t, "rightArrow");
        assertEquals(first, Fields.get(t, "selectedIndex"));
        tap(t, "leftArrow");
        assertEquals((first + 1) % 2, Fields.get(t, "selectedIndex"));
        // secondPageScreen is shown at index 1, so the test moves there if it is at index 0.
        if ((Integer) Fields.get(t, "selectedIndex") == 0) {
            tap(t, "leftArrow");
        }
        // Page 2: switching sound effects off is stored under "sound" and silences the next beep.
        phone.sounds();
        tap(Fields.get(t, "secondPageScreen"), "soundButton");
        assertEquals(false, phone.game().getPreferences().get("sound"));
        tap(t, "backButton");
        assertEquals(2, phase());
        // With sound off, the back tap makes no sound.
        assertEquals(Collections.emptyList(), phone.sounds());
        tap(t, "settingsButton");
        tap(Fields.get(t, "secondPageScreen"), "soundButton");
        assertEquals(true, phone.game().getPreferences().get("sound"));
        tap(t, "leftArrow");
        tap(t, "backButton");
        // Sound is on again, so the back tap plays "set2".
        assertTrue(phone.sounds().contains("set2"));
    }

    @Test
    public void languageChangeShowsChangingThenNewTexts() {
        menu();
        TitleScreen t = title();
        tap(t, "settingsButton");
        // The language buttons are on firstPageScreen at index 0.
        if ((Integer) Fields.get(t, "selectedIndex") == 1) {
            tap(t, "rightArrow");
        }
        Object page = Fields.get(t, "firstPageScreen");
        // The current language picked again: back goes straight to the menu.
        tap(((Component[]) Fields.get(page, "langButtons"))[1]);
        tap(t, "backButton");
        assertEquals(2, phase());

        tap(t, "settingsButton");
        tap(((Component[]) Fields.get(page, "langButtons"))[0]);
        tap(t, "backButton");
        // Button 0 is a new language, so back enters phase 5, and the old language stays in force
        // until the change completes 45 frames later.
        assertEquals(5, phase());
        assertEquals("en", lang());
        phone.frames(45);
        assertEquals("ja", lang());
        assertEquals("ja", phone.game().getPreferences().get("lang"));
        assertEquals("Settings", ServiceLocator.getStrings().get("settings"));
        // A tap leaves phase 5 for the menu.
        phone.tap(400, 250).frames(2);
        assertEquals(2, phase());
        // "ja" is now the language in force, so choosing it again changes nothing.
        tap(t, "settingsButton");
        tap(t, "backButton");
        assertEquals(2, phase());
    }

    @Test
    public void helpPagesTurnAndBackLeaves() {
        menu();
        TitleScreen t = title();
        tap(t, "helpButton");
        assertEquals(6, phase());
        Object help = Fields.get(t, "helpScreen");
        tap(help, "rightArrow");
        // Help starts on page 0. Left from page 1 gives 0, and left again wraps to the last page,
        // 2.
        assertEquals(1, Fields.get(help, "page"));
        tap(help, "leftArrow");
        tap(help, "leftArrow");
        assertEquals(2, Fields.get(help, "page"));
        // A tap on the page text stays in the help.
        phone.tap(400, 200).frames(2);
        assertEquals(6, phase());
        tap(t, "backButton");
        assertEquals(2, phase());
    }

    @Test
    public void donationAnswersUnpaidAndUnlocksNothing() {
        menu();
        TitleScreen t = title();
        tap(t, "donationButton");
        assertEquals(7, phase());
        assertTrue(((Component) Fields.get(t, "backButton")).isVisible());
        DonationScreen d = (DonationScreen) Fields.get(t, "donationScreen");
        HashMap<String, ?> before = prefs();
        for (int i = 0; i < 3; i++) {
            // Taps the three rows, 88 apart from y 136; each gives the same unpaid answer.
            phone.tap(400, 136 + 88 * i).frames(2);
            assertEquals("The store is not available. Nothing was paid.", Fields.get(d, "answer"));
        }
        // The whole preferences map is compared, so nothing was stored by the taps.
        assertEquals(before, prefs());
        tap(t, "backButton");
        assertEquals(2, phase());

        // Stopping the app on the title opens the prompt by itself; its back returns to the menu.
        phone.pause().resume().frames(2);
        assertSame(d, phone.top());
        tap(t, "backButton");
        assertSame(t, phone.top());
        assertEquals(2, phase());
        // After leaving the prompt the back button is hidden again on the menu.
        assertFalse(((Component) Fields.get(t, "backButton")).isVisible());
    }

    @Test
    public void soundEffectsAndMusicPlayAndUnknownKeysAreIgnored() {
        menu();
        phone.sounds();
        tap(title(), "settingsButton");
        // The settings tap gives exactly one sound, "set2".
        assertEquals(List.of("set2"), phone.sounds());
        phone.game().playSound("no_such_sound");
        phone.game().getBgmPlayer().playLooping("no_such_music", true);
        phone.frames(2);
        // Unknown sound and music keys add no entries and do not throw.
        assertEquals(Collections.emptyList(), phone.sounds());
    }

    @Test
    public void musicStillLoadingObeysALaterPlayStopPauseAndResume() {
        menu();
        phone.sounds();
        MusicManager music = phone.game().getBgmPlayer();
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is queued instead of run, so a track finishes loading only when finish
        // runs the queue. finish copies the list before running it, then clears it and advances
        // one frame.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Runnable finish = () -> {
            new ArrayList<>(loads).forEach(Runnable::run);
            loads.clear();
            phone.frames(1);
        };
        // A second play before the first track is loaded: only the second one plays.
        music.playLooping("map", true);
        music.playLooping("win", false);
        finish.run();
        // Only the later request, "win", is heard.
        assertEquals(List.of("music:jingle04"), phone.sounds());
        // A stop, or a pause and a resume, while the track is still loading.
        music.playLooping("map", true);
        music.stop();
        finish.run();
        // A stop during loading means nothing plays when the load ends.
        assertEquals(Collections.emptyList(), phone.sounds());
        music.playLooping("map", true);
        music.pause();
        music.resume();
        finish.run();
        // A pause and resume during loading leave "map" to play once the load ends.
        assertEquals(List.of("music:nm99"), phone.sounds());
    }

    @Test
    public void pauseAndResumeKeepTheStoryAndItsMusic() {
        menu();
        tap(title(), "startNewButton");
        phone.frames(120);
        // About 120 frames after a new game, the story event is on top and its music has started.
        GameEvent story = phone.top();
        assertTrue(phone.sounds().contains("music:f18_oath"));
        int count = (Integer) Fields.get(story, "count");
        phone.pause();
        // Only the title opens the donation prompt on stop; the game is not started over. The music
        // is seen paused here, so it counts as started again on resume.
        assertSame(story, phone.top());
        // A pause keeps the same story on top and plays nothing.
        assertEquals(Collections.emptyList(), phone.sounds());
        phone.resume().frames(10);
        assertSame(story, phone.top());
        // After resume the same event keeps counting up, and its music is heard again.
        assertTrue((Integer) Fields.get(story, "count") > count);
        assertEquals(List.of("music:f18_oath"), phone.sounds());
    }

    @Test
    public void bannerSitsAboveTheGameAndItsFailureIsLogged() {
        menu();
        ViewGroup main = phone.activity().findViewById(R.id.main_layout);
        assertTrue(main.getChildAt(0) instanceof AdView);
        View game = phone.game();
        int[] ad = new int[2];
        int[] g = new int[2];
        main.getChildAt(0).getLocationOnScreen(ad);
        game.getLocationOnScreen(g);
        // The ad's bottom edge is at or above the game view's top edge.
        assertTrue(ad[1] + main.getChildAt(0).getHeight() <= g[1]);
        // A failed ad load is logged rather than stopping the game.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("receive ad failed")));
        int count = (Integer) Fields.get(phone.top(), "count");
        phone.frames(5);
        // The title keeps advancing its count while the ad has failed.
        assertNotSame(count, Fields.get(phone.top(), "count"));
    }
}
