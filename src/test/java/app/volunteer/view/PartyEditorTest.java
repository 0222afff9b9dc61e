/*
 * Drives the party editor, its skill panel, party slots, tutorial and colour editor through the
 * same tap-and-frame Phone used in BattleTest. Private widgets and state are read by name through
 * Fields.get reflection. place() and select() turn grid rows and columns into screen points, and
 * the results are checked through the party's members, the sounds heard, alert messages and the
 * preferences the game writes. The last test calls Party, CharacterData and the game's unlock
 * rules directly, with a save loaded but no screens involved. Each test builds its own screens
 * from a start, so no state is carried between tests.
 */
package app.volunteer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import app.character.editor.Actor;
import app.character.editor.BattleScene;
import app.character.editor.CharacterClass;
import app.character.editor.CharacterData;
import app.character.editor.ColorEditScene;
import app.character.editor.Party;
import app.character.editor.PartySelectScene;
import app.character.editor.SkillType;
import app.character.editor.SpriteCache;
import app.engine.core.Component;
import app.engine.core.Graphics;
import app.engine.core.SelectableList;
import app.engine.core.TextInputComponent;
import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;
import jp.ne.valrevex.android.game.voltage_rpg.map.WorldMapScene;
import jp.ne.valrevex.util.andr_applet.game.Fields;
import jp.ne.valrevex.util.andr_applet.game.Phone;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// J20-J27: the party editor, its volunteers, skills, party slots, named characters, tutorial and the
// colour editor, played from a continued save's world map or from a new game's first battle.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
public class PartyEditorTest {
    /**
     * A single %s takes the cleared list; flags and parties stay empty.
     */
    private static final String SAVE = "{\"data_version\":1,\"mode\":0,\"cleared\":\"%s\",\"flags\":\"\","
            + "\"camera_x\":0,\"camera_y\":0,\"parties\":\"\",\"date\":\"2024/01/01 00:00\"}";
    // Stages 1 and 2 cleared: fighters and knights; Double Attack, Search, Charge and Counter.
    private static final String TWO = "1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
    private final Phone phone = new Phone();

    /**
     * Looks up the named component on its owner by reflection, then taps its centre and plays one
     * frame.
     */
    private void tap(Object owner, String name) {
        tap((Component) Fields.get(owner, name));
    }

    private void tap(Component c) {
        phone.tap(c.getCenterX(), c.getCenterY()).frames(1);
    }

    /**
     * The same private preference file the game writes, so saves, party slots and colours can be
     * read back after the game's screens store them.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("voltage_rpg", Context.MODE_PRIVATE);
    }

    // A continued save's world map, then its button ("partyButton" or "colorButton").
    private GameEvent fromMap(String cleared, String button) {
        phone.pref("save_data0", String.format(SAVE, cleared)).start();
        phone.frames(60).tap(400, 250).frames(120).tap(480, 293).frames(60).tap(749, 75).frames(200);
        assertTrue(phone.top() instanceof WorldMapScene);
        tap(phone.top(), button);
        phone.frames(70);
        return phone.top();
    }

    // A new game up to the party menu of battle 1, where the tutorial opens.
    private TutorialScene newGame() {
        phone.start().frames(60).tap(400, 250).frames(120);
        tap(phone.top(), "startNewButton");
        // Seven taps, 120 frames apart, page through the opening story; the cast fails if the
        // tutorial is not on top afterwards.
        for (int i = 0; i < 7; i++) {
            phone.frames(120).tap(400, 300);
        }
        phone.frames(200);
        return (TutorialScene) phone.top();
    }

    // Drags class slot i (two columns of 52 px) onto the field cell of row r, column c.
    private void place(int i, int r, int c) {
        // For example, place(3, 1, 2) drags from (86,116) in the second column and row of class
        // slots onto the field cell at (426,160).
        phone.drag(34 + 52 * (i % 2), 64 + 52 * (i / 2), 226 + 100 * c, 80 + 80 * r);
    }

    private void select(int r, int c) {
        phone.tap(226 + 100 * c, 80 + 80 * r);
    }

    private static Actor[] members(PartyMenu menu) {
        return menu.getParty().getMembers();
    }

    private void name(PartyMenu menu, String text) {
        // The name field sits inside the member panel; type() must report that the text was
        // accepted.
        tap(Fields.get(menu, "memberList"), "nameField");
        assertTrue(phone.type(text));
    }

    // The alert's message; OK closes it.
    private String alert() {
        AlertDialog d = (AlertDialog) phone.dialog();
        // The message is read through Robolectric's shadow before OK closes the dialog.
        String message = shadowOf(d).getMessage().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.frames(1);
        return message;
    }

    private static String text(String key) {
        // Looks up the string resource by key name at run time, so the expected texts follow the
        // app's resources in the test's locale.
        return RuntimeEnvironment.getApplication().getString(RuntimeEnvironment.getApplication()
                .getResources().getIdentifier(key, "string", RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void mapPartyMenuPlacesSwapsRemovesAndRefusesASixth() throws Exception {
        PartyMenu menu = (PartyMenu) fromMap(TWO, "partyButton");
        // Preparation only: no start, a finish, no tutorial.
        assertFalse(((List<?>) Fields.get(menu, "components")).contains(Fields.get(menu, "startButton")));
        assertNull(menu.getEvent());
        place(0, 0, 0);
        place(1, 0, 1);
        place(0, 0, 2);
        place(2, 1, 0);
        place(3, 1, 1);
        // Clears the sounds collected so far, so that only the refused sixth drop is heard, as a
        // single beep.
        phone.sounds();
        place(0, 1, 2);
        assertEquals(List.of("beep"), phone.sounds());
        assertEquals(5, members(menu).length);
        // A placed unit dropped on another unit swaps with it; dropped off the field it leaves.
        phone.drag(326, 80, 326, 160);
        assertEquals(CharacterClass.KNIGHT_F, members(menu)[1].getCharacterClass());
        assertEquals(CharacterClass.FIGHTER_F, members(menu)[4].getCharacterClass());
        phone.drag(226, 80, 650, 300);
        assertEquals(4, members(menu).length);
        // Compared as a set, because the order of the place and remove sounds is not checked.
        assertEquals(new HashSet<>(List.of("set2", "cancel2")), new HashSet<>(phone.sounds()));
        // The status cards change to skill rows when the display choice says so.
        ViewGroup layout = phone.game().getLayout();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof Spinner) {
                ((Spinner) layout.getChildAt(i)).setSelection(2);
            }
        }
        phone.frames(2);
        // currentMode is a static field, so it is read with a null instance after the spinner's
        // third choice takes effect.
        Field mode = UnitCard.class.getDeclaredField("currentMode");
        mode.setAccessible(true);
        assertEquals(InfoMode.SKILL, mode.get(null));
        tap(menu, "initButton");
        assertEquals(0, members(menu).length);
        tap(menu, "finishButton");
        phone.frames(70);
        assertTrue(phone.top() instanceof WorldMapScene);
    }

    @Test
    public void startFightChecksMembersLeaderAndAttackersThenHandsThePartyToTheBattle() {
        // The two cleared flags are stored before start so the new-game screen offers the modes
        // the existing comment relies on.
        phone.pref("cleared0", "true").pref("cleared2", "true");
        phone.start().frames(60).tap(400, 250).frames(120);
        tap(phone.top(), "startNewButton");
        phone.frames(5);
        // Modes 0, 2 and 1: one step back is the complete mode, where every class is enabled.
        tap(phone.top(), "modePrevArrow");
        tap(phone.top(), "startButton");
        for (int i = 0; i < 8; i++) {
            phone.frames(120).tap(400, 300);
        }
        phone.frames(200);
        tap(phone.top(), "skipButton");
        phone.frames(2);
        PartyMenu menu = (PartyMenu) phone.top();
        assertNull(menu.getEvent());
        tap(menu, "startButton");
        // Each start attempt must fail on the first missing rule, in this order: no members, then
        // no leader, then no attackers.
        assertEquals(text("vol_ERROR_NO_MEMBER"), alert());
        // Class slot 8 alone gives a member that is not an attacker, so the third error appears
        // once it is made leader.
        place(8, 0, 0);
        tap(menu, "startButton");
        assertEquals(text("vol_ERROR_LEADER_NOT_EXIST"), alert());
        select(0, 0);
        tap(Fields.get(menu, "memberList"), "leaderButton");
        tap(menu, "startButton");
        assertEquals(text("vol_ERROR_NO_ATTACKERS"), alert());
        assertTrue(phone.top() instanceof PartyMenu);
        // Adding the fighter from slot 0 satisfies the last rule; the start then hands over to a
        // BattleScene and finishes the menu.
        place(0, 0, 1);
        tap(menu, "startButton");
        phone.frames(2);
        assertTrue(phone.top() instanceof BattleScene);
        assertTrue(menu.isFinished());
    }

    @Test
    public void unitPanelNamesCutsFiltersAndMovesTheLeader() {
        PartyMenu menu = (PartyMenu) fromMap(TWO, "partyButton");
        place(0, 0, 0);
        place(0, 0, 1);
        select(0, 0);
        // The field takes 16 characters; the separators of the save format are filtered out.
        name(menu, "Alex:ander the Great");
        tap(Fields.get(menu, "memberList"), "leaderButton");
        assertTrue(members(menu)[0].isLeader());
        assertTrue(members(menu)[0].getHpBonus() > members(menu)[1].getHpBonus());
        select(0, 1);
        // The field keeps the first 16 characters, "Alex:ander the G"; dropping the colon leaves
        // the 15 that are stored.
        assertEquals("Alexander the G", members(menu)[0].getData().getName());
        // The leader button on the second member moves the leadership: the first member loses it.
        tap(Fields.get(menu, "memberList"), "leaderButton");
        assertFalse(members(menu)[0].isLeader());
        assertTrue(members(menu)[1].isLeader());
        // A leader shows two skill rows, anyone else one.
        assertEquals(2, ((SelectableList<?>) Fields.get(Fields.get(menu, "memberList"), "skillLabels")).size());
        select(0, 0);
        // The buttons are captured while a member is shown, so their old positions can be tapped
        // after the panel has changed.
        Component leader = (Component) Fields.get(Fields.get(menu, "memberList"), "leaderButton");
        Component skills = (Component) Fields.get(Fields.get(menu, "memberList"), "settingButton");
        // A class let go off the field shows that class, a member dragged off shows none; taps where
        // the member's buttons were do nothing.
        phone.drag(34, 64, 650, 300);
        tap(leader);
        assertTrue(members(menu)[1].isLeader());
        phone.drag(226, 80, 650, 300);
        tap(skills);
        assertTrue(phone.top() instanceof PartyMenu);
    }

    @Test
    public void skillPanelTicksReplacesUnticksAndDescribes() {
        PartyMenu menu = (PartyMenu) fromMap("1,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0", "partyButton");
        place(0, 0, 0);
        select(0, 0);
        tap(Fields.get(menu, "memberList"), "leaderButton");
        tap(Fields.get(menu, "memberList"), "settingButton");
        SkillPanel panel = (SkillPanel) phone.top();
        CursorPanel[] buttons = (CursorPanel[]) Fields.get(panel, "skillButtons");
        assertEquals(SkillType.values().length, buttons.length);
        // Each button starts at or after the previous one's right edge, or further left on a new
        // row, so no two neighbours overlap.
        for (int i = 1; i < buttons.length; i++) {
            Component a = buttons[i - 1];
            assertTrue(buttons[i].getX() < a.getX() || a.getX() + a.getWidth() <= buttons[i].getX());
        }
        // Skip is locked, High Tempo (unlocked by stage 3) is excluded for fighters.
        assertFalse((Boolean) Fields.get(buttons[SkillType.SKIP.ordinal()], "enabled"));
        assertFalse((Boolean) Fields.get(buttons[SkillType.HIGH_TEMPO.ordinal()], "enabled"));
        // Tapping the disabled High Tempo changes nothing. A leader holds two skills, so Search
        // pushes out Charge, the last one added, leaving Double Attack and Search.
        tap(buttons[SkillType.HIGH_TEMPO.ordinal()]);
        tap(buttons[SkillType.DOUBLE_ATTACK.ordinal()]);
        tap(buttons[SkillType.CHARGE.ordinal()]);
        tap(buttons[SkillType.SEARCH.ordinal()]);
        Actor hero = members(menu)[0];
        assertEquals(Arrays.asList(SkillType.DOUBLE_ATTACK, SkillType.SEARCH), Arrays.asList(hero.getSkills()));
        assertFalse(buttons[SkillType.CHARGE.ordinal()].isChecked());
        // Tapping a ticked skill again unticks it and removes it from the unit.
        tap(buttons[SkillType.SEARCH.ordinal()]);
        assertEquals(Arrays.asList(SkillType.DOUBLE_ATTACK), Arrays.asList(hero.getSkills()));
        Object view = Fields.get(panel, "expInfo");
        // The description area must be taller than 100, and the skill's entry is looked up in the
        // last HTML loaded into its WebView.
        assertTrue(((View) Fields.get(view, "scrollView")).getLayoutParams().height > 100);
        String html = shadowOf((WebView) Fields.get(view, "webView")).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("[" + text("vol_skill_double_attack") + "] " + text("vol_active_skill")));
        tap(panel, "finishButton");
        assertTrue(phone.top() instanceof PartyMenu);
    }

    @Test
    public void partySlotsSaveAStrippedMemoAndLoadOnlyFittingParties() {
        // One common party already exists before the game starts, so the common list holds a
        // stored row alongside the new one.
        phone.pref("common_parties", "3+2024/01/01 00:00+archers+ARCHER_M,Bob,true,,,,0,0");
        PartyMenu menu = (PartyMenu) fromMap(TWO, "partyButton");
        place(0, 2, 1);
        select(2, 1);
        tap(Fields.get(menu, "memberList"), "leaderButton");
        tap(menu, "memoField");
        // The separators , + : ; and the tab are dropped, leaving 31 characters, of which the
        // first 25, "abcdef0123456789012345678", are kept as the memo.
        phone.type("a,b+c:d;e\tf0123456789012345678901234");
        tap(menu, "saveButton");
        PartySelectScene list = (PartySelectScene) phone.top();
        // The unique tab goes into the loaded save; the common tab into its own preference.
        tap(((SelectableList<?>) Fields.get(list, "uniqueList")).get(0), "actionButton");
        assertTrue(prefs().getString("save_data0", "").contains("+abcdef0123456789012345678+FIGHTER_M,,true,,,,2,1"));
        tap(list, "commonTab");
        tap(((SelectableList<?>) Fields.get(list, "commonList")).get(0), "actionButton");
        // The new party is written first in the common preference, and choosing the common tab is
        // remembered.
        assertTrue(prefs().getString("common_parties", "").startsWith("0+"));
        assertTrue(prefs().getString("common_parties", "").contains(
                "+abcdef0123456789012345678+FIGHTER_M,,true,,,,2,1"));
        assertEquals("common", prefs().getString("selected_party_type", ""));
        tap(list, "compactView");
        assertTrue(prefs().getBoolean("compact_party_mode", false));
        // saving again over a compact row leaves the class icons it shares drawable
        tap(((SelectableList<?>) Fields.get(list, "commonList")).get(0), "actionButton");
        tap(list, "closeButton");
        tap(menu, "initButton");
        tap(menu, "loadButton");
        list = (PartySelectScene) phone.top();
        SelectableList<?> rows = (SelectableList<?>) Fields.get(list, "commonList");
        // Row 3 does not fit the unlocked rules, so it is marked unavailable and has no action
        // button; row 1 also hides its button.
        assertFalse((Boolean) Fields.get(rows.get(3), "available"));
        assertFalse(((Component) Fields.get(rows.get(3), "actionButton")).isVisible());
        assertFalse(((Component) Fields.get(rows.get(1), "actionButton")).isVisible());
        // Loading row 0 restores the single leader saved earlier and its memo into the menu.
        tap(rows.get(0), "actionButton");
        assertTrue(phone.top() instanceof PartyMenu);
        assertEquals(1, members(menu).length);
        assertTrue(members(menu)[0].isLeader());
        assertEquals("abcdef0123456789012345678", ((TextInputComponent) Fields.get(menu, "memoField")).getText());
    }

    @Test
    public void volunteerNamedAfterAStoryCharacterBecomesItOnlyWhenUnlocked() {
        PartyMenu menu = (PartyMenu) fromMap("1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0", "partyButton");
        place(0, 0, 0);
        place(0, 0, 1);
        place(0, 0, 2);
        place(2, 1, 0);
        String[] names = {"danish", "Galette", "Danish", "Bannock"};
        int[][] cells = {{0, 0}, {0, 1}, {0, 2}, {1, 0}};
        for (int i = 0; i < names.length; i++) {
            select(cells[i][0], cells[i][1]);
            name(menu, names[i]);
        }
        // Selecting another cell commits the last typed name before the ids are read.
        select(0, 0);
        // Danish is always allowed, Galette needs another mode, a second Danish stays a volunteer,
        // Bannock needs stage 1 and the knight.
        int[] ids = new int[4];
        for (int i = 0; i < 4; i++) {
            ids[i] = members(menu)[i].getData().getCharacterId();
        }
        // -1 marks a plain volunteer. Lower-case "danish" still becomes character 8, so the name
        // match ignores case, and the second "Danish" stays a volunteer because 8 is already
        // taken.
        assertEquals("[8, -1, -1, 10]", Arrays.toString(ids));
    }

    @Test
    public void tutorialLeadsThroughItsStepsAndItsGatesRefuseTheRest() {
        TutorialScene tutorial = newGame();
        PartyMenu menu = (PartyMenu) Fields.get(tutorial, "owner");
        for (int i = 0; i < 6; i++) {
            // Six panel taps step through the opening explanations and leave the party menu on
            // top.
            tap(tutorial, "tutorialPanel");
        }
        assertTrue(phone.top() instanceof PartyMenu);
        phone.sounds();
        // While the tutorial waits for the first placement, any class other than slot 0 is refused
        // with a beep, and start opens no dialog.
        place(1, 0, 0);
        assertEquals(List.of("beep"), phone.sounds());
        assertEquals(0, members(menu).length);
        tap(menu, "startButton");
        assertNull(phone.dialog());
        place(0, 0, 0);
        phone.frames(12);
        assertEquals(7, Fields.get(tutorial, "phase"));
        tap(tutorial, "tutorialPanel");
        for (int c = 1; c < 5; c++) {
            // The loop fills row 0, columns 1 and 2, then row 1, columns 0 and 1; only the first
            // of these uses slot 1, the others slot 0.
            place(c == 1 ? 1 : 0, c / 3, c % 3);
        }
        phone.frames(12);
        tap(tutorial, "tutorialPanel");
        select(0, 0);
        phone.frames(12);
        tap(tutorial, "tutorialPanel");
        tap(Fields.get(menu, "memberList"), "leaderButton");
        phone.frames(12);
        tap(tutorial, "tutorialPanel");
        tap(tutorial, "tutorialPanel");
        assertEquals(15, Fields.get(tutorial, "phase"));
        tap(Fields.get(menu, "memberList"), "settingButton");
        SkillPanel panel = (SkillPanel) phone.top();
        tap(panel, "finishButton");
        // The skill panel will not close until the tutorial's Double Attack has been chosen.
        assertTrue(phone.top() instanceof SkillPanel);
        tap((Component) Fields.get(panel, "doubleAttackButton"));
        tap(panel, "finishButton");
        phone.frames(12);
        assertEquals(16, Fields.get(tutorial, "phase"));
        tap(tutorial, "tutorialPanel");
        phone.frames(2);
        // Once the tutorial ends, the menu has no event left and the start button is enabled, with
        // the five units and the leader's skill in place.
        assertNull(menu.getEvent());
        assertTrue((Boolean) Fields.get(Fields.get(menu, "startButton"), "enabled"));
        assertEquals(5, members(menu).length);
        assertEquals(CharacterClass.FIGHTER_F, members(menu)[1].getCharacterClass());
        assertEquals(SkillType.DOUBLE_ATTACK, members(menu)[0].getSkills()[0]);
    }

    @Test
    public void colourEditorClampsRepeatsStoresAndRecoloursOnDecideOnly() throws Exception {
        ColorEditScene scene = (ColorEditScene) fromMap(TWO, "colorButton");
        // The stored face colour is read first, so cancelling can be shown to leave it unchanged.
        int before = prefs().getInt("vol_face_color", 0);
        Object[] swatches = (Object[]) Fields.get(scene, "swatches");
        int[] face = (int[]) Fields.get(scene, "faceRgb");
        // White, then red past 255 stays 255; black, then red below 0 stays 0.
        tap((Component) swatches[1]);
        tap(scene, "redUpButton");
        assertEquals(255, face[0]);
        tap((Component) swatches[2]);
        tap(scene, "redDownButton");
        assertEquals(0, face[0]);
        // Held past half a second (on the wall clock), a button repeats by 5 every other frame.
        Component up = (Component) Fields.get(scene, "greenUpButton");
        // The wall-clock sleep passes the repeat delay. Starting from the black swatch, the press
        // adds 1 and every repeat adds 5, so green reads 6, 11, 16 and so on.
        scene.onTouch(up.getCenterX(), up.getCenterY(), 0);
        Thread.sleep(600);
        phone.frames(40);
        scene.onTouchUp(up.getCenterX(), up.getCenterY(), 0);
        assertTrue(face[1] >= 6 && face[1] % 5 == 1);
        tap(scene, "cancelButton");
        phone.frames(80);
        assertEquals(before, prefs().getInt("vol_face_color", 0));
        tap(phone.top(), "colorButton");
        phone.frames(70);
        scene = (ColorEditScene) phone.top();
        // The arrows show light on the darkened screen.
        Bitmap shown = Bitmap.createBitmap(phone.game().getDrawWidth(), 500, Bitmap.Config.ARGB_8888);
        scene.draw(new Graphics(new Canvas(shown)));
        Component arrow = (Component) Fields.get(scene, "prevPartButton");
        // The lowest byte is the blue channel of the pixel under the arrow, which must be above
        // 128.
        assertTrue((shown.getPixel(arrow.getCenterX(), arrow.getCenterY()) & 0xFF) > 128);
        tap(scene, "prevPartButton");
        // Stepping back from the current part gives part 2; the next arrow then returns to the
        // starting part before swatch 7 is chosen.
        assertEquals(2, Fields.get(scene, "selectedPart"));
        tap(scene, "nextPartButton");
        tap((Component) ((Object[]) Fields.get(scene, "swatches"))[7]);
        tap(scene, "decideButton");
        // Only the decide button stores the colour, and it also recolours the cached sprites, so a
        // pixel of exactly that colour must appear in the first one.
        assertEquals(0xFFB95078, prefs().getInt("vol_face_color", 0));
        Bitmap sprite = SpriteCache.getRecoloredSprites(0, true)[0].getBitmap();
        boolean recoloured = false;
        for (int y = 0; y < sprite.getHeight() && !recoloured; y++) {
            for (int x = 0; x < sprite.getWidth(); x++) {
                recoloured |= sprite.getPixel(x, y) == 0xFFB95078;
            }
        }
        assertTrue(recoloured);
    }

    @Test
    public void partyRulesValidityAndSkillCapacity() {
        phone.pref("save_data0", String.format(SAVE, TWO)).start();
        VoltageRpgApplet game = phone.game();
        // Loading the save directly applies the cleared stages 1 and 2 without any screens.
        game.loadSaveData(0);
        String leader = "FIGHTER_M,,true,DOUBLE_ATTACK,SEARCH,,0,0";
        String member = "KNIGHT_F,,false,CHARGE,,,1,0";
        // In order: a valid leader and member; no leader; two leaders; a non-leader with two
        // skills; an archer, a class that is still locked; the locked Skip; and seven members.
        String[] parties = {leader + ":" + member, member, leader + ":" + leader,
            leader + ":KNIGHT_F,,false,CHARGE,COUNTER,,1,0", leader + ":ARCHER_M,,false,,,,1,0",
            leader + ":KNIGHT_F,,false,SKIP,,,1,0", leader + ":" + member + ":" + member + ":" + member + ":" + member
                + ":" + member};
        StringBuilder valid = new StringBuilder();
        for (String p : parties) {
            valid.append(game.isValidParty(new Party(true, "", "", p)) ? 'y' : 'n');
        }
        assertEquals("ynnnnnn", valid.toString());
        // Attackers: a healer heals, a cheer cheers; a fighter attacks.
        assertFalse(new Party(true, "", "", "HEALER_M,,true,,,,0,0:CHEER_F,,false,,,,1,0").hasAttacker());
        assertTrue(new Party(true, "", "", "HEALER_M,,true,,,,0,0:FIGHTER_F,,false,,,,1,0").hasAttacker());
        // One skill unless leader, two for a leader; the last one held gives way; unmarking the
        // leader keeps only its first skill.
        CharacterData data = new CharacterData(CharacterClass.FIGHTER_M);
        // addSkill returns the skill pushed out, or null when there is room. A non-leader holding
        // Charge loses it to Search. As leader, Counter fits beside Search, and Double Attack then
        // pushes out Counter.
        data.addSkill(SkillType.CHARGE);
        assertEquals(SkillType.CHARGE, data.addSkill(SkillType.SEARCH));
        data.setLeader(true);
        assertNull(data.addSkill(SkillType.COUNTER));
        assertEquals(SkillType.COUNTER, data.addSkill(SkillType.DOUBLE_ATTACK));
        assertEquals(Arrays.asList(SkillType.SEARCH, SkillType.DOUBLE_ATTACK), Arrays.asList(data.getSkills()));
        data.setLeader(false);
        assertEquals(Arrays.asList(SkillType.SEARCH), Arrays.asList(data.getSkills()));
        // Named characters by id: 11 to 14 need stages 3, 5, 7 and 8; 9 needs another mode at
        // stage 18; mode 1 allows all.
        StringBuilder unlocked = new StringBuilder();
        // Ids 8 to 14 before any change give "ynynnnn". Clearing stages 3 and 8 unlocks 11 and 14,
        // and mode 1 unlocks 9.
        for (int id = 8; id <= 14; id++) {
            unlocked.append(game.isPartySlotUnlocked(id, true) ? 'y' : 'n');
        }
        game.setCleared(3);
        game.setCleared(8);
        unlocked.append(game.isPartySlotUnlocked(11, true) ? 'y' : 'n');
        unlocked.append(game.isPartySlotUnlocked(14, true) ? 'y' : 'n');
        game.setMode(1);
        unlocked.append(game.isPartySlotUnlocked(9, true) ? 'y' : 'n');
        assertEquals("ynynnnnyyy", unlocked.toString());
    }
}
