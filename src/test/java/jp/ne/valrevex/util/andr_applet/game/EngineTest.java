/*
 * Checks engine rules on the real game, started under Robolectric through Phone. Each test pushes
 * a Probe onto the event queue, steps frames or taps, and then reads what the engine did to it.
 * Probe records the last touch, counts phase changes and exposes the protected phase and count.
 * When its next field is set, its update pushes next and disposes itself. Each test builds its own
 * Phone, and the title scene is on top until a Probe is pushed.
 */
package jp.ne.valrevex.util.andr_applet.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;
import jp.ne.valrevex.android.game.voltage_rpg.map.TitleScreen;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The engine rules every scene rests on, on the running game.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
public class EngineTest {

    // An event that records what the engine does to it.
    static class Probe extends GameEvent {
        double touchX = -1;
        double touchY = -1;
        int phaseChanges;
        GameEvent next;

        @Override
        public boolean onTouch(double x, double y, int id) {
            touchX = x;
            touchY = y;
            return true;
        }

        @Override
        protected void update() {
            if (next != null) {
                game().setEvent(next);
                dispose();
            }
        }

        @Override
        protected void onPhaseChanged(int p) {
            phaseChanges++;
        }

        VoltageRpgApplet game() {
            return (VoltageRpgApplet) game;
        }

        int[] phaseAndCount() {
            return new int[]{phase, count};
        }
    }

    @Test
    public void touchesReachTheTopEventInLogicalCoordinates() {
        Phone phone = new Phone().start();
        Probe probe = new Probe();
        phone.game().setEvent(probe);
        // The check means something only on a scaled view, where a logical point and a pixel point
        // differ; at a scale of 1 the test could pass with no conversion at all.
        assertTrue(phone.game().drawScale != 1f);
        phone.tap(120, 340);
        // The tolerance of one point covers float rounding between the logical point and the pixel
        // point.
        assertEquals(120, probe.touchX, 1);
        assertEquals(340, probe.touchY, 1);
    }

    @Test
    public void aFinishedEventIsPoppedAndTheNextTakesItsPlace() {
        Phone phone = new Phone().start();
        GameEvent title = phone.top();
        Probe first = new Probe();
        phone.game().setEvent(first);
        phone.frames(1);
        assertSame(first, phone.top());
        // The usual hand-over from inside a step: push the next scene, then end this one.
        first.next = new Probe();
        phone.frames(1);
        assertSame(first.next, phone.top());
        ((Probe) first.next).dispose();
        phone.frames(1);
        // Disposing the second probe with no successor uncovers the title again, because the first
        // probe was already popped.
        assertSame(title, phone.top());
    }

    @Test
    public void aPhaseChangeRestartsTheFrameCount() {
        Phone phone = new Phone().start();
        Probe probe = new Probe();
        phone.game().setEvent(probe);
        phone.frames(5);
        assertEquals(5, probe.phaseAndCount()[1]);
        probe.setPhase(3);
        assertEquals(1, probe.phaseChanges);
        phone.frames(1);
        // After the change, one frame gives count 1, so the first frame of a new phase counts from
        // 1 rather than going on from 5.
        assertArrayEquals(new int[]{3, 1}, probe.phaseAndCount());
    }

    @Test
    public void aMissingJsonAssetReadsAsNull() {
        Phone phone = new Phone().start();
        // A missing asset must give null rather than throw, and the last check shows the failed
        // read left the title scene on top.
        assertNull(phone.game().loadJson("story999.json"));
        assertNotNull(phone.game().loadJson("story1.json"));
        assertTrue(phone.top() instanceof TitleScreen);
    }
}
