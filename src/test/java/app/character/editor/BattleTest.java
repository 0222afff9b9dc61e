/*
 * Tests battle rules in two ways that share one Phone and the scene and field fields. The first
 * way builds a stage-1 BattleScene directly, fixes its random seed and plays single SkillActions
 * to the end. Its command hook is overridden, so nothing the computer chooses is played and the
 * test decides every step. The second way drives the game with taps and frames through the title,
 * story, party editor and world map into real battles, and collects every sound heard on the way.
 * battle() or fight() must run before a(), b(), act() or playOut(), because those helpers only
 * read the field that battle() or fight() stored.
 */
package app.character.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import android.app.AlertDialog;

import app.battle.action.SkillAction;
import app.chat.message.ui.CommandButton;
import app.chat.screen.ChatDialog;
import app.engine.core.Component;
import app.engine.core.Graphics;
import app.engine.core.Point;
import app.volunteer.view.PartyMenu;
import jp.ne.valrevex.android.game.voltage_rpg.map.GameOverScreen;
import jp.ne.valrevex.android.game.voltage_rpg.map.StoryEvent;
import jp.ne.valrevex.android.game.voltage_rpg.map.TitleScreen;
import jp.ne.valrevex.android.game.voltage_rpg.map.WorldMapScene;
import jp.ne.valrevex.util.andr_applet.game.Fields;
import jp.ne.valrevex.util.andr_applet.game.Phone;
import jp.ne.valrevex.util.andr_applet.game.scene.EffectManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// J28-J32: battles played through the game, and the battle rules through BattleScene and SkillAction.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
public class BattleTest {
    /**
     * Two %s slots take the cleared list and the flags; camera and parties are fixed. enterStage
     * formats it and stores the result as the save_data0 preference before the game starts.
     */
    private static final String SAVE = "{\"data_version\":1,\"mode\":0,\"cleared\":\"%s\",\"flags\":\"%s\","
            + "\"camera_x\":900,\"camera_y\":700,\"parties\":\"\",\"date\":\"2024/01/01 00:00\"}";
    private final Phone phone = new Phone();
    /**
     * Every sound the phone reports after each batch of frames is appended here, and nothing is
     * removed, so tests can only ask whether a sound was heard at some point, not in what order.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Filled only by the overridden issueCommand in battle(), as "unit skill [targets]", for
     * example "2 heal [3]", so a test can compare the computer's choices as plain strings.
     */
    private final List<String> issued = new ArrayList<>();
    /**
     * Replaced by battle(), fight() and each knockout round; a() and b() always read the field of
     * the battle set most recently.
     */
    private BattleScene scene;
    private BattleField field;

    // ---- the rules: stage 1's opponents (0 knight and 1 fighter in the front row, 2 a healer in
    // the back, 3 a fighter) against the given player units, "CLASS,name,leader,skill,skill,,x,y"
    // joined by ':' as a saved party. Commands the AI issues are recorded, not played.
    private void battle(String units) {
        // winLoseAndDraw calls battle() four times on one phone, so the phone is started only on
        // the first call.
        if (!phone.started()) {
            phone.start();
        }
        // The override records what the computer decides instead of playing it. Turns therefore
        // move only through act(), nextTurn() or setThinking(), never on their own.
        scene = new BattleScene(1, null, true) {
            @Override
            public void issueCommand(int unit, boolean playerSide, String skill, int[] targets) {
                issued.add(unit + " " + skill + " " + Arrays.toString(targets));
            }
        };
        // The given units become side A, and the stage's own party becomes side B.
        scene.onPartySelected(new Party(true, "", "", units), -1);
        field = scene.getBattleField();
        // A fixed seed makes the random outcomes repeat from run to run; reflectionAndCounter
        // depends on seed 7 giving an answered hit.
        field.setSeed(7);
        // as BattleScene starts a battle: the opponent's colours, then the round
        Party enemy = field.getSideB();
        SpriteCache.recolorSprites(enemy.getFaceColor(), enemy.getBodyColor(), enemy.getEyeColor(), false);
        field.startRound(1);
    }

    /**
     * Player unit i, the same index the target arrays of act() and findTargets use for side A; b()
     * is its opponent counterpart.
     */
    private Actor a(int i) {
        return field.getUnit(i, true);
    }

    private Actor b(int i) {
        return field.getUnit(i, false);
    }

    // Plays one command to its end as BattleScene's effect queue does, drawing every frame.
    private void act(boolean playerSide, int unit, String skill, int... targets) {
        // Each command draws onto its own 800 by 500 bitmap, so the drawing code of every skill
        // runs alongside its logic, and a crash in either fails the test.
        Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888)));
        SkillAction action = new SkillAction(scene, playerSide, unit, skill, targets);
        // The 3000-step cap stops a skill that never finishes from hanging the run; the assertion
        // after the loop then fails and names that skill.
        for (int i = 0; i < 3000 && !action.isFinished(); i++) {
            action.step();
            action.draw(g);
        }
        assertTrue(skill + " ends", action.isFinished());
    }

    // Every gauge empty but a(0)'s, which is one step from its turn.
    private void nearlyDue() {
        // endTurn on every unit of both sides empties all gauges, so the tempo checks that follow
        // start from the same value and only the skill under test changes them.
        for (Actor unit : field.getSideA().getMembers()) {
            unit.endTurn();
        }
        for (Actor unit : field.getSideB().getMembers()) {
            unit.endTurn();
        }
        a(0).addTempo(499);
    }

    /**
     * The tolerance is a tenth of the expected value, rounded down, plus one. For example,
     * expected 50 accepts 44 to 56, expected 5 accepts 4 to 6, and expected 0 accepts -1 to 1.
     */
    private static void assertAbout(int expected, int actual) {
        assertTrue(expected + " ~ " + actual, Math.abs(actual - expected) <= Math.abs(expected) / 10 + 1);
    }

    @Test
    public void damageGuardAndDeath() {
        battle("FIGHTER_M,,false,,,,0,0:FIGHTER_F,,false,,,,1,0");
        // A plain sword hit should take about the attacker's power from b(1).
        int hp = b(1).getHp();
        act(true, 0, "sword", 1);
        assertAbout(a(0).getPower(), hp - b(1).getHp());
        // guard halves the next hit; any other command drops the guard
        act(false, 0, "guard", 0);
        assertTrue(b(0).isGuarding());
        hp = b(0).getHp();
        act(true, 1, "sword", 0);
        // b(0) guarded in its last command, so a(1)'s hit lands at about half of a(1)'s power.
        assertAbout(a(1).getPower() / 2, hp - b(0).getHp());
        // HP stops at zero and the unit falls
        a(0).addAttack(5000);
        act(true, 0, "sword", 1);
        assertEquals(0, b(1).getHp());
        assertTrue(b(1).isDead());
        act(false, 0, "sword", 0);
        assertFalse(b(0).isGuarding());
    }

    @Test
    public void skillsChangeTheField() {
        // Every unit is a leader, so each can hold the two skills listed after its leader field.
        battle("HEALER_F,,true,CHARGE,HP_CHANGE,,0,0:CHEER_F,,true,HIGH_TEMPO,SWITCH,,1,0"
                + ":ARCHER_F,,true,SKIP,REMOVE_SKILL,,2,0:FIGHTER_F,,true,DOUBLE_KILL,REBIRTH,,3,0");
        // Taking 100 HP gives heal something to restore; the assertion then requires heal to fill
        // a(3) to its maximum, not just to add a fixed amount.
        a(3).addHp(-100);
        act(true, 0, "heal", 3);
        assertEquals(a(3).getMaxHp(), a(3).getHp());
        int power = a(3).getPower();
        act(true, 1, "cheer", 3);
        // Cheer adds seven tenths of the cheerer's power. For example, a cheerer with 40 power
        // raises the target by 40*7/10 = 28.
        assertAbout(power + a(1).getPower() * 7 / 10, a(3).getPower());
        power = a(0).getPower();
        act(true, 0, "CHARGE", 0);
        assertEquals(power * 2, a(0).getPower());
        // a(0)'s HP is set to exactly 100 (addHp by the difference), so its value differs from
        // b(1)'s and the swap by HP_CHANGE can be seen.
        a(0).addHp(100 - a(0).getHp());
        int mine = a(0).getHp();
        int theirs = b(1).getHp();
        act(true, 0, "HP_CHANGE", 1);
        assertEquals(theirs, a(0).getHp());
        assertEquals(mine, b(1).getHp());
        // tempo: after each command the next turn adds one round of speed (a(0) is due)
        nearlyDue();
        act(true, 1, "HIGH_TEMPO", 3);
        assertTrue(a(3).getTempo() > a(3).getSpeed());
        // SKIP costs a fifth of the caster's HP and empties the target's gauge
        nearlyDue();
        // b(0) gets 400 tempo, so emptying its gauge is visible. The gauge is emptied and then
        // gains one round of speed, which is why it ends up equal to its speed.
        b(0).addTempo(400);
        int hp = a(2).getHp();
        act(true, 2, "SKIP", 0);
        assertEquals(b(0).getSpeed(), b(0).getTempo());
        // The cost is a fifth of max HP rounded up. With max HP 101 it is (101+4)/5 = 21; with max
        // HP 100 it is 104/5 = 20.
        assertEquals(hp - (a(2).getMaxHp() + 4) / 5, a(2).getHp());
        act(true, 2, "REMOVE_SKILL", 2);
        // b(2), the stage's healer, holds SEARCH beforehand; REMOVE_SKILL on it takes that skill
        // away.
        assertFalse(b(2).hasSkill(SkillType.SEARCH));
        // SWITCH swaps the opponents' front and back rows
        act(true, 1, "SWITCH", 0, 1, 2, 3);
        // Targets 0 to 3 are every opponent; after the swap the front unit b(0) sits in row 2 and
        // the back unit b(2) in row 0.
        assertEquals(2, b(0).getGridY());
        assertEquals(0, b(2).getGridY());
        // REBIRTH brings a fallen unit back once; DOUBLE_KILL takes the target and the caster
        b(0).addAttack(5000);
        act(false, 0, "sword", 3);
        assertEquals(a(3).getMaxHp(), a(3).getHp());
        assertTrue(a(3).isRebirthUsed());
        // Since a(3)'s REBIRTH is already spent, DOUBLE_KILL leaves it dead; the skill is also
        // removed from the caster.
        act(true, 3, "DOUBLE_KILL", 0);
        assertTrue(b(0).isDead());
        assertTrue(a(3).isDead());
        assertFalse(a(3).hasSkill(SkillType.DOUBLE_KILL));
    }

    @Test
    public void attacksAndTricks() {
        battle("ARCHER_F,,true,ROUND_BOW,,,0,1:ARCHER_M,,false,,,,1,1:SORCERER_F,,true,MAGIC_FOCUS,POWER_CHANGE,,2,2"
                + ":FIGHTER_F,,true,DOUBLE_ATTACK,TRUE_CRITICAL,,3,0:HEALER_M,,true,ANTI_HEALING,DEPUTY,,4,2");
        // the player's turn offers the class attack, guard and the unit's skills
        nearlyDue();
        // a(0) is the only unit one step from its turn, so nextTurn makes it active, and
        // setThinking(true) fills the command buttons for it.
        field.nextTurn();
        scene.setThinking(true);
        CommandButton[] buttons = (CommandButton[]) Fields.get(scene, "commandButtons");
        // An archer leader with one skill leaves its second skill slot empty, so the fourth button
        // is hidden; the ternary reports a hidden button as null.
        assertEquals(Arrays.asList("bow", "guard", "ROUND_BOW", null), Arrays.asList(buttons[0].getTag(),
                buttons[1].getTag(), buttons[2].getTag(), buttons[3].isVisible() ? buttons[3].getTag() : null));
        int[] hp = new int[4];
        for (int i = 0; i < 4; i++) {
            hp[i] = b(i).getHp();
        }
        // Magic hits all four opponents, each by about the caster's power; hp[] is refreshed after
        // each check so the next skill's damage is measured alone.
        act(true, 2, "magic", 0, 1, 2, 3);
        for (int i = 0; i < 4; i++) {
            assertAbout(a(2).getPower(), hp[i] - b(i).getHp());
            hp[i] = b(i).getHp();
        }
        // MAGIC_FOCUS doubles the damage on the first listed target only; the other targets take
        // normal damage.
        act(true, 2, "MAGIC_FOCUS", 0, 1, 2, 3);
        assertAbout(a(2).getPower() * 2, hp[0] - b(0).getHp());
        assertAbout(a(2).getPower(), hp[1] - b(1).getHp());
        hp[0] = b(0).getHp();
        act(true, 3, "DOUBLE_ATTACK", 0);
        assertAbout(a(3).getPower() * 2, hp[0] - b(0).getHp());
        // ROUND_BOW: every archer of the side shoots the one target
        b(0).addHp(10000);
        hp[0] = b(0).getHp();
        act(true, 0, "ROUND_BOW", 0);
        assertAbout(a(0).getPower() + a(1).getPower(), hp[0] - b(0).getHp());
        hp[1] = b(1).getHp();
        act(true, 4, "ANTI_HEALING", 1);
        assertAbout(a(4).getPower(), hp[1] - b(1).getHp());
        // POWER_CHANGE exchanges the caster's and the target's power exactly; both values are read
        // before the skill.
        int mine = a(2).getPower();
        int theirs = b(0).getPower();
        act(true, 2, "POWER_CHANGE", 0);
        assertEquals(theirs, a(2).getPower());
        assertEquals(mine, b(0).getPower());
        // DEPUTY: the target loses its gauge, the caster moves two steps on
        nearlyDue();
        // b(1) gets 400 tempo so the emptying is visible, and it ends at one round of speed, as
        // with SKIP. The caster starts from an empty gauge after nearlyDue and must end at three
        // rounds of speed.
        b(1).addTempo(400);
        act(true, 4, "DEPUTY", 1);
        assertEquals(b(1).getSpeed(), b(1).getTempo());
        assertEquals(a(4).getSpeed() * 3, a(4).getTempo());
        // TRUE_CRITICAL kills one of the two; a surviving caster hits double from then on
        act(true, 3, "TRUE_CRITICAL", 3);
        // != acts as exclusive or: exactly one of target and caster dies. The caster turns
        // critical exactly when the target is the one that fell.
        assertTrue(b(3).isDead() != a(3).isDead());
        assertEquals(b(3).isDead(), a(3).isCritical());
        // REBIRTH brings back every fallen target of one skill
        b(0).getData().addSkill(SkillType.REBIRTH);
        b(1).getData().addSkill(SkillType.REBIRTH);
        a(2).addAttack(5000);
        act(true, 2, "magic", 0, 1);
        assertEquals(b(0).getMaxHp(), b(0).getHp());
        assertEquals(b(1).getMaxHp(), b(1).getHp());
    }

    @Test
    public void reflectionAndCounter() {
        battle("FIGHTER_M,,false,,,,0,0:FIGHTER_F,,false,,,,1,0");
        // The skills are added to the opponents' data after battle() has set up the field.
        b(1).getData().addSkill(SkillType.REFLECTION_SWORD);
        b(3).getData().addSkill(SkillType.COUNTER);
        // each answers nine hits in ten; seed 7 gives an answered hit here
        int hp = a(0).getHp();
        int theirs = b(1).getHp();
        act(true, 0, "sword", 1);
        // Reflection leaves b(1) untouched and sends about the attacker's own power back to a(0).
        assertEquals(theirs, b(1).getHp());
        assertAbout(a(0).getPower(), hp - a(0).getHp());
        hp = a(1).getHp();
        theirs = b(3).getHp();
        act(true, 1, "sword", 3);
        // Counter lets the hit land in full on b(3), then takes about half of a(1)'s power from
        // a(1).
        assertAbout(a(1).getPower(), theirs - b(3).getHp());
        assertAbout(a(1).getPower() / 2, hp - a(1).getHp());
    }

    @Test
    public void targetsAndTheComputersChoice() {
        // Both units stand in lane 0, the fighter at row 0 and the healer at row 2, so a sword
        // from b(0) reaches only the fighter until the fighter falls.
        battle("FIGHTER_M,,false,,,,0,0:HEALER_F,,false,,,,0,2");
        // a sword reaches the front unit of each lane, magic everyone, heal one's own side
        assertArrayEquals(new int[]{0}, field.findTargets("sword", b(0)));
        assertArrayEquals(new int[]{0, 1}, field.findTargets("magic", b(0)));
        assertArrayEquals(new int[]{0, 1}, field.findTargets("heal", a(1)));
        assertArrayEquals(new int[]{0}, field.findTargets("cheer", a(1)));
        // A 10000 loss fells a(0); sword and heal then skip it and reach only a(1).
        a(0).addHp(-10000);
        assertArrayEquals(new int[]{1}, field.findTargets("sword", b(0)));
        assertArrayEquals(new int[]{1}, field.findTargets("heal", a(1)));
        // the opponent's healer heals its most hurt unit, and guards when nobody is hurt
        b(2).addTempo(10000);
        field.nextTurn();
        assertEquals(b(2), field.getActiveUnit());
        // b(0) loses more HP than b(3), yet the recorded choice is "2 heal [3]", so the healer
        // does not choose its target by HP lost alone.
        b(3).addHp(-20);
        b(0).addHp(-30);
        scene.setThinking(false);
        // Both opponents are healed back up, so on b(2)'s next turn nobody is hurt and it guards
        // itself, as "2 guard [2]".
        b(0).addHp(1000);
        b(3).addHp(1000);
        b(2).addTempo(10000);
        field.nextTurn();
        scene.setThinking(false);
        assertEquals(Arrays.asList("2 heal [3]", "2 guard [2]"), issued);
    }

    @Test
    public void winLoseAndDraw() {
        battle("FIGHTER_M,,false,,,,0,0");
        // b(1) to b(3) are felled directly, so one sword on b(0) ends the battle as a win.
        for (int i = 1; i < 4; i++) {
            b(i).addHp(-10000);
        }
        a(0).addAttack(5000);
        act(true, 0, "sword", 0);
        assertTrue(BattleField.isWin(field.getResult()));
        assertFalse(BattleField.isDraw(field.getResult()));
        // battle() builds a new scene and field on the same started phone, so each case starts
        // fresh.
        battle("FIGHTER_M,,false,,,,0,0");
        b(0).addAttack(5000);
        act(false, 0, "sword", 0);
        assertTrue(BattleField.isLose(field.getResult()));
        // a side left with only healers and cheerers cannot win: the other side does
        battle("CHEER_F,,false,,,,0,0");
        act(true, 0, "guard", 0);
        assertTrue(BattleField.isLose(field.getResult()));
        assertTrue(BattleField.hasFlag(field.getResult(), 2));
        // after 200 commands the battle is drawn
        battle("FIGHTER_M,,false,,,,0,0");
        // 199 recorded commands plus the guard played by act() make 200, the count at which the
        // result turns into a draw with flag 1.
        for (int i = 0; i < 199; i++) {
            field.recordAction(true, 0, "guard", new int[]{0});
        }
        act(true, 0, "guard", 0);
        assertTrue(BattleField.isDraw(field.getResult()));
        assertTrue(BattleField.hasFlag(field.getResult(), 1));
    }

    // ---- the jobs, played with taps

    private void frames(int n) {
        // Sounds are collected after every batch, so any helper that plays frames through this
        // method also fills heard.
        phone.frames(n);
        heard.addAll(phone.sounds());
    }

    /**
     * One frame after the tap lets the game handle the touch before the next step.
     */
    private void tap(double x, double y) {
        phone.tap(x, y);
        frames(1);
    }

    /**
     * Accepts Object so results of Fields.get can be passed in directly.
     */
    private void tapCentre(Object component) {
        Component c = (Component) component;
        tap(c.getCenterX(), c.getCenterY());
    }

    // In the party editor: two fighters into the front row, the first made leader, then "start fight".
    private BattleScene fight() {
        phone.drag(34, 63, 226, 78);
        frames(10);
        phone.drag(85, 63, 226, 160);
        frames(10);
        tap(532, 191);
        frames(10);
        tap(643, 13);
        frames(10);
        // The battle opened by the start tap is now on top; storing its field lets b(),
        // waitingForCommand and playOut read this battle.
        BattleScene battle = (BattleScene) phone.top();
        field = battle.getBattleField();
        return battle;
    }

    // New game, story 1 and the party editor's tutorial skipped: the first battle.
    private BattleScene firstBattle() {
        phone.start();
        frames(60);
        tap(400, 250);
        frames(120);
        tap(349, 293);
        frames(200);
        // Taps the screen every 60 frames, at most 30 times, until the party menu is on top, so
        // story text of any length is paged through.
        for (int i = 0; i < 30 && !(phone.top() instanceof PartyMenu); i++) {
            tap(400, 400);
            frames(60);
        }
        tap(756, 16);
        frames(30);
        return fight();
    }

    // Continues a save from the title and enters a stage from the map as its node does.
    private void enterStage(String cleared, String flags, int node) {
        // The save is stored before start() so the game finds it when it boots; the title taps
        // then continue that save to the world map.
        phone.pref("save_data0", String.format(SAVE, cleared, flags)).start();
        frames(60);
        tap(400, 250);
        frames(120);
        tap(480, 293);
        frames(60);
        tap(749, 75);
        frames(130);
        ((WorldMapScene) phone.top()).selectStage(node);
        for (int i = 0; i < 60 && !(phone.top() instanceof PartyMenu); i++) {
            tap(400, 400);
            frames(30);
        }
    }

    /**
     * playOut taps only while all three conditions hold: the state value 512, the player's turn
     * and an empty effect queue. Otherwise taps could be sent during the opponent's turn or while
     * effects are still playing.
     */
    private boolean waitingForCommand(BattleScene battle) {
        EffectManager effects = (EffectManager) Fields.get(battle, "effects");
        return field.getState() == 512 && field.isPlayerTurn() && !effects.hasEvents();
    }

    // Plays the battle with the class attack on the first framed target until the scene ends.
    private void playOut(BattleScene battle) {
        // At most 500 rounds of 10 frames; the loop ends early once the battle scene is no longer
        // on top. On each player turn it checks the buttons, then taps the class attack and the
        // first target that findTargets returns.
        CommandButton[] buttons = (CommandButton[]) Fields.get(battle, "commandButtons");
        for (int i = 0; i < 500 && phone.top() == battle; i++) {
            frames(10);
            if (waitingForCommand(battle)) {
                Actor unit = field.getActiveUnit();
                assertEquals(unit.getWeapon(), buttons[0].getTag());
                assertEquals("guard", buttons[1].getTag());
                tapCentre(buttons[0]);
                Point p = Layout.getPositionFor(field.getUnit(field.findTargets(unit.getWeapon(), unit)[0], false));
                tap(p.getX(), p.getY());
            }
        }
    }

    @Test
    public void stageBattleIsPlayedToTheNextStory() {
        BattleScene battle = firstBattle();
        assertTrue(heard.contains("music:battle01"));
        frames(100);
        assertTrue(waitingForCommand(battle));
        // a command frames its valid targets in yellow
        CommandButton[] buttons = (CommandButton[]) Fields.get(battle, "commandButtons");
        tapCentre(buttons[0]);
        // The bitmap is as wide as the game's drawing area, so the unit positions from Layout fall
        // inside it.
        Bitmap shown = Bitmap.createBitmap(phone.game().getDrawWidth(), 500, Bitmap.Config.ARGB_8888);
        battle.draw(new Graphics(new Canvas(shown)));
        for (int i : field.findTargets("sword", field.getActiveUnit())) {
            Point p = Layout.getPositionFor(b(i));
            // The pixel at 29 left and 24 above each valid target's position must carry the frame
            // colour 0xFFFFFF64.
            assertEquals(0xFFFFFF64, shown.getPixel(p.getX() - 29, p.getY() - 24));
        }
        Point p = Layout.getPositionFor(b(0));
        int hp = b(0).getHp();
        tap(p.getX(), p.getY());
        // 150 frames let the sword animation finish before the HP and the hit sound are checked.
        frames(150);
        assertTrue(b(0).getHp() < hp);
        assertTrue(heard.contains("hit43_a"));
        playOut(battle);
        assertTrue(BattleField.isWin(field.getResult()));
        assertTrue(heard.contains("music:jingle04"));
        assertTrue(phone.top() instanceof StoryEvent);
    }

    @Test
    public void givingUpAsksFirst() {
        BattleScene battle = firstBattle();
        frames(100);
        // The first dialog is declined, so the battle must stay on top; the second is accepted,
        // which ends the game.
        tapCentre(Fields.get(battle, "cancelButton"));
        ((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        frames(10);
        assertSame(battle, phone.top());
        tapCentre(Fields.get(battle, "cancelButton"));
        ((AlertDialog) phone.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frames(10);
        assertTrue(phone.top() instanceof GameOverScreen);
        // game over at stage 1 offers only "to title"
        frames(100);
        // At stage 1 the retry button does nothing when tapped; only the title button leaves the
        // game over screen.
        Component retry = (Component) Fields.get(phone.top(), "retryButton");
        tapCentre(retry);
        assertTrue(phone.top() instanceof GameOverScreen);
        tapCentre(Fields.get(phone.top(), "toTitleButton"));
        frames(5);
        assertTrue(phone.top() instanceof TitleScreen);
    }

    /**
     * Converts a point inside the game view to screenshot coordinates by subtracting the window's
     * origin from the view's. For example, a view at (0,24) and a window at (0,0) put local
     * (400,10) at (400,34). Only red, green and blue are returned; alpha is dropped.
     */
    private int[] pixel(int lx, int ly) {
        Bitmap screen = phone.screen();
        int[] view = new int[2];
        phone.game().getLocationOnScreen(view);
        int[] decor = new int[2];
        phone.activity().getWindow().getDecorView().getLocationOnScreen(decor);
        int c = screen.getPixel(view[0] - decor[0] + lx, view[1] - decor[1] + ly);
        return new int[]{(c >> 16) & 255, (c >> 8) & 255, c & 255};
    }

    /**
     * Copies the game's SelectableList into a java.util list so that indexOf, equals and HashSet
     * can be used on it.
     */
    private static List<Integer> list(app.engine.core.SelectableList<Integer> l) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < l.size(); i++) {
            out.add(l.get(i));
        }
        return out;
    }

    /**
     * Fourteen 1s followed by four 0s, the cleared list for enterStage.
     */
    private static final String TO_14 = "1,1,1,1,1,1,1,1,1,1,1,1,1,1,0,0,0,0";

    @Test
    public void bossBattleThenDefeatAndRetry() {
        enterStage(TO_14, "", 15);
        BattleScene battle = fight();
        assertTrue(heard.contains("music:boss01"));
        frames(100);
        // the bg_voltage picture behind the battle
        int[] bg = pixel(phone.game().getWidth() / 2, 10);
        // The top-centre pixel must lie within a summed channel distance of 12 from (70,60,110).
        assertTrue(Arrays.toString(bg), Math.abs(bg[0] - 70) + Math.abs(bg[1] - 60) + Math.abs(bg[2] - 110) < 12);
        // units one hit from falling: the battle is lost and the game is over
        for (Actor unit : field.getSideA().getMembers()) {
            // addHp(1 - hp) sets every player unit to exactly 1 HP, so any hit fells it and
            // playOut ends in a loss.
            unit.addHp(1 - unit.getHp());
        }
        playOut(battle);
        assertTrue(BattleField.isLose(field.getResult()));
        assertTrue(heard.contains("music:tr07_b_requiem"));
        assertTrue(phone.top() instanceof GameOverScreen);
        frames(100);
        tapCentre(Fields.get(phone.top(), "retryButton"));
        frames(5);
        assertTrue(phone.top() instanceof WorldMapScene);
    }

    @Test
    public void lastBattleIntroIsSkippedByATap() {
        enterStage("1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0", "1=1", 18);
        fight();
        frames(40);
        // The phase must stay at 256 until the tap and become 512 right after it.
        assertEquals(256, field.getPhase());
        tap(400, 200);
        frames(10);
        assertEquals(512, field.getPhase());
        assertTrue(heard.contains("music:circenses"));
        // flag 1 halves the player's units
        assertTrue(a(0).getMaxHp() < a(0).getCharacterClass().getHealth());
    }

    @Test
    public void knockoutOrderFollowsTheBracket() {
        phone.start();
        for (int n = 0; n < 30; n++) {
            // Each draw is checked 30 times because the bracket is drawn at random.
            phone.game().generateKnockoutStage();
            List<Integer> slots = list(phone.game().getKnockoutStageOrders());
            List<Integer> drawn = list(phone.game().getKnockoutStageEnemies());
            assertEquals(8, new java.util.HashSet<>(slots).size());
            // Entry 0 is the player's slot. For example, with the player at slot 5: the first
            // opponent sits at 5^1 = 4; the second in pair 2^1 = 3, that is slot 6 or 7; the third
            // in quarter 1^1 = 0, that is slots 0 to 3.
            int me = slots.indexOf(0);
            // first the pair partner, then one of the neighbouring pair, then one of the other half
            assertEquals(me ^ 1, slots.indexOf(drawn.get(0)));
            assertEquals(me / 2 ^ 1, slots.indexOf(drawn.get(1)) / 2);
            assertEquals(me / 4 ^ 1, slots.indexOf(drawn.get(2)) / 4);
        }
    }

    @Test
    public void knockoutTournamentIsThreeBattles() {
        enterStage("1,1,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0", "", 14);
        // The three opponents are read once, before any fight, and each round's b(0) name is
        // checked against them in order.
        List<Integer> drawn = list(phone.game().getKnockoutStageEnemies());
        for (int round = 0; round < 3; round++) {
            BattleScene battle;
            if (round == 0) {
                battle = fight();
            } else {
                // Rounds after the first skip the editing and tap the start position directly,
                // taking the battle that opens as the new field.
                tap(643, 13);
                frames(10);
                battle = (BattleScene) phone.top();
                field = battle.getBattleField();
            }
            frames(100);
            assertEquals(app.engine.core.ServiceLocator.getStrings().get("character14_" + drawn.get(round)),
                    b(0).getData().getName());
            // strong enough to win each round whatever the draw
            for (Actor unit : field.getSideA().getMembers()) {
                // Huge attack and health make every round a win, whatever opponent was drawn.
                unit.addAttack(100000);
                unit.addHealth(1000000);
            }
            playOut(battle);
            assertTrue(BattleField.isWin(field.getResult()));
            // After each win, the screen is tapped until the party menu for the next round or,
            // after the last round, the world map is on top.
            for (int i = 0; i < 60 && !(phone.top() instanceof PartyMenu || phone.top() instanceof WorldMapScene); i++) {
                tap(400, 400);
                frames(30);
            }
        }
        assertTrue(phone.top() instanceof WorldMapScene);
        assertTrue(phone.game().isStageCleared(14));
    }
}
