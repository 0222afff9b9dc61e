/*
 * Runs one battle between two parties. It stores the parties, picks who acts next by building up
 * tempo, works out which party indices a command may aim at, and decides after each command
 * whether the battle has ended. A caller sets both parties, then calls startRound, which resets
 * and places every unit and picks the first activeUnit through nextTurn. recordAction raises
 * commandCount, and updateState reads it alongside the living members and the attackers to set
 * state and result. Result codes are bit sets, so isWin, isLose, isDraw and hasFlag test them with
 * masks.
 */
package app.character.editor;

import app.engine.core.Image;
import app.engine.core.Point;
import app.engine.core.RandomSource;
import app.engine.core.SelectableList;

/**
 * The battle model: side A is the player's party (right), side B the opponent (left). It keeps
 * the turn order, the seeded random source, the phase and the result. Draws nothing.
 * Phase and state: 256 no battle yet, 512 running; a finished state is a result code, WIN, LOSE or
 * DRAW plus the reason flags FLAG_COMMAND_MAX and FLAG_NO_ATTACKERS.
 */
public class BattleField {
    /**
     * The phase and result values are separate bits, and the reason flags use the low bits, so a
     * finished code such as WIN | FLAG_NO_ATTACKERS (1026) never equals WAITING or RUNNING.
     */
    public static final int WAITING = 256;
    public static final int RUNNING = 512;
    private static final int WIN = 1024;
    private static final int LOSE = 2048;
    private static final int DRAW = 4096;
    public static final int FLAG_COMMAND_MAX = 1;
    public static final int FLAG_NO_ATTACKERS = 2;
    // commands both sides may issue before the battle is drawn
    private static final int COMMAND_LIMIT = 200;
    // tempo a unit needs to act
    private static final int TURN_TEMPO = 500;

    /**
     * Side A holds the battle's own clone of the player party, and side B holds the caller's
     * object itself.
     */
    private Party sideA;
    private Party sideB;
    /**
     * Stays null until nextTurn picks a unit, and both reset and startRound clear it.
     */
    private Actor activeUnit;
    private RandomSource random = new RandomSource();
    /**
     * Only setPhase and startRound change phase, and reset leaves it as it is, while state returns
     * to WAITING.
     */
    private int phase = WAITING;
    private int state = WAITING;
    /**
     * 0 while the battle runs; otherwise it holds the same code as state.
     */
    private int result;
    private int commandCount;
    /**
     * Decides which party comes first in nextTurn's scan order, and so which side wins tempo ties.
     */
    private boolean playerFirst = true;

    public BattleField() {
    }

    public Party getSideA() {
        return sideA;
    }

    public Party getSideB() {
        return sideB;
    }

    /**
     * Stores a copy, so the battle never changes the editor's units. null clears the side.
     */
    public void setPlayerParty(Party p) {
        sideA = p == null ? null : p.clone();
    }

    // Kept as is: the AI holds the same object.
    public void setOpponentParty(Party p) {
        sideB = p;
    }

    public boolean isSideAReady() {
        // A party that is set but has no members does not count as ready.
        return sideA != null && sideA.getMembers().length != 0;
    }

    public boolean isSideBReady() {
        return sideB != null && sideB.getMembers().length != 0;
    }

    // Both sides are set and every unit has a cell.
    public boolean isFormationSet() {
        if (sideA == null || sideB == null) {
            return false;
        }
        Actor[][] sides = { sideA.getMembers(), sideB.getMembers() };
        for (Actor[] members : sides) {
            for (int i = 0; i < members.length; i++) {
                // One unit without a cell in either party is enough to fail the check.
                if (!members[i].isOnGrid()) {
                    return false;
                }
            }
        }
        return true;
    }

    public Actor getActiveUnit() {
        return activeUnit;
    }

    public Actor getUnit(int index, boolean playerSide) {
        // The chosen side must already be set, or the dereference throws.
        return (playerSide ? sideA : sideB).getMember(index);
    }

    public int getUnitIndex(Actor a, boolean playerSide) {
        return (playerSide ? sideA : sideB).indexOfMember(a);
    }

    public boolean isPlayerTurn() {
        // Units on the right side belong to side A, the player's party.
        return activeUnit != null && activeUnit.isRightSide();
    }

    /**
     * Party indices a command may aim at, in the party targetsAllies picks (seen from the caster):
     * sword and DOUBLE_ATTACK reach the front-most living opponent of each lane; SWITCH the living
     * opponents outside the middle rank; heal any living ally; cheer and HIGH_TEMPO a living ally
     * other than the caster (the caster when alone); guard and CHARGE the caster; every other
     * command any living opponent.
     */
    public int[] findTargets(String skill, Actor caster) {
        // The caster's own party comes from isRightSide: right means side A, left means side B.
        Party own = caster.isRightSide() ? sideA : sideB;
        Party other = caster.isRightSide() ? sideB : sideA;
        if (skill.equals("guard") || skill.equals(SkillType.CHARGE.toString())) {
            // Returns the caster's own index in its party, whatever state it is in.
            return new int[] { own.indexOfMember(caster) };
        }
        if (skill.equals("heal")) {
            return own.getLivingIndices();
        }
        if (skill.equals("cheer") || skill.equals(SkillType.HIGH_TEMPO.toString())) {
            int[] others = own.getIndicesExcept(caster);
            // For example, in a three-unit party the caster at index 1 gets the other two indices;
            // a caster alone in its party gets its own index.
            return others.length != 0 ? others : new int[] { own.indexOfMember(caster) };
        }
        // Targets are indices into the full member array, dead units included, so they line up
        // with getUnit and getUnitIndex.
        Actor[] members = other.getMembers();
        SelectableList<Integer> list = new SelectableList<>();
        if (skill.equals("sword") || skill.equals(SkillType.DOUBLE_ATTACK.toString())) {
            for (int i = 0; i < members.length; i++) {
                // For example, if a lane has a dead unit at gridY 0 and a living one at gridY 1,
                // the living one counts as the front because isFrontOfLane ignores dead units.
                if (!members[i].isDead() && isFrontOfLane(members, members[i])) {
                    list.add(i);
                }
            }
        } else {
            boolean switching = skill.equals(SkillType.SWITCH.toString());
            for (int i = 0; i < members.length; i++) {
                if (!members[i].isDead() && !(switching && members[i].getGridY() == 1)) {
                    list.add(i);
                }
            }
        }
        // Copies the boxed list into a primitive array, keeping the order of the scan.
        int[] targets = new int[list.size()];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = list.get(i);
        }
        return targets;
    }

    // No living unit of the same lane stands in front of a.
    private static boolean isFrontOfLane(Actor[] members, Actor a) {
        for (int i = 0; i < members.length; i++) {
            // A smaller gridY is further forward. The unit itself never blocks, because its gridY
            // is not smaller than its own.
            if (!members[i].isDead() && members[i].getGridX() == a.getGridX()
                    && members[i].getGridY() < a.getGridY()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Commands aimed at the caster's own party (seen from the player: side A).
     */
    public static boolean targetsAllies(String skill) {
        return skill.equals("heal") || skill.equals("cheer") || skill.equals("guard")
                || skill.equals(SkillType.CHARGE.toString()) || skill.equals(SkillType.HIGH_TEMPO.toString());
    }

    /**
     * Attacks that COUNTER and the REFLECTION skills can answer.
     */
    public static boolean isReflectable(String skill) {
        return skill.equals("sword") || skill.equals("bow") || skill.equals("magic")
                || skill.equals(SkillType.DOUBLE_ATTACK.toString()) || skill.equals(SkillType.ROUND_BOW.toString())
                || skill.equals(SkillType.MAGIC_FOCUS.toString()) || skill.equals(SkillType.ANTI_HEALING.toString());
    }

    // The six pose frames of a's class in its side's colours.
    public Image[] getSprites(Actor a) {
        // The sprite set is chosen by class index and by side, so the two sides' colours differ.
        return SpriteCache.getRecoloredSprites(a.getCharacterClass().getIndex(), a.isRightSide());
    }

    public RandomSource getRandom() {
        return random;
    }

    public void setSeed(int seed) {
        random.setSeed(seed);
    }

    /**
     * Clears the parties and the turn bookkeeping. The seed, phase and playerFirst survive.
     */
    public void reset() {
        sideA = null;
        sideB = null;
        activeUnit = null;
        commandCount = 0;
        result = 0;
        state = WAITING;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int p) {
        phase = p;
    }

    // The side that wins tempo ties.
    public void setFirstPlayer(boolean playerFirst) {
        this.playerFirst = playerFirst;
    }

    /**
     * Starts the battle: the opponent's stage bonus, fresh per-battle state and screen positions
     * for every unit, then the first turn.
     */
    public void startRound(int enemyId) {
        // Both parties must be set. Side B receives the stage bonus before any unit's per-battle
        // state is reset.
        sideB.applyStageBonus(enemyId);
        Actor[][] sides = { sideA.getMembers(), sideB.getMembers() };
        for (Actor[] members : sides) {
            for (int i = 0; i < members.length; i++) {
                members[i].resetState();
                Point p = Layout.getPositionFor(members[i]);
                members[i].setX(p.getX());
                members[i].setY(p.getY());
            }
        }
        // Masking is derived before the first turn, so overlays are already hidden as the battle
        // opens.
        updateSkills();
        phase = RUNNING;
        state = RUNNING;
        result = 0;
        commandCount = 0;
        // activeUnit is cleared before nextTurn so that nothing from an earlier battle remains.
        activeUnit = null;
        nextTurn();
    }

    public int getState() {
        return state;
    }

    // Counts the command towards the command limit.
    public void recordAction(boolean playerSide, int unitIndex, String skill, int[] targets) {
        commandCount++;
    }

    /**
     * Every living unit gains its speed in tempo until one reaches TURN_TEMPO; the one with the
     * most tempo acts (ties: the first player's side, then party order) and pays TURN_TEMPO.
     */
    public void nextTurn() {
        Party first = playerFirst ? sideA : sideB;
        Party second = playerFirst ? sideB : sideA;
        // The scan order is the first party's living units, then the other's, each kept in party
        // order.
        Actor[] order = concat(first.getLivingMembers(), second.getLivingMembers());
        Actor best = null;
        while (true) {
            for (int i = 0; i < order.length; i++) {
                // Strict comparison keeps the earliest unit among equal tempos. For example, with
                // playerFirst set, an A unit and a B unit both at 520 leave the A unit as best.
                if (order[i].getTempo() >= TURN_TEMPO && (best == null || order[i].getTempo() > best.getTempo())) {
                    best = order[i];
                }
            }
            if (best != null) {
                break;
            }
            // Every living unit advances once per pass, and moving records whether any unit has a
            // positive speed, since without one no tempo would ever reach TURN_TEMPO.
            boolean moving = false;
            for (int i = 0; i < order.length; i++) {
                order[i].advanceAction();
                moving |= order[i].getSpeed() > 0;
            }
            // Nobody can gain tempo: the fullest unit acts anyway.
            if (!moving) {
                for (int i = 0; i < order.length; i++) {
                    if (best == null || order[i].getTempo() > best.getTempo()) {
                        best = order[i];
                    }
                }
                break;
            }
        }
        // The surplus carries over: a unit at 530 keeps 30. In the stalled case it can go
        // negative, for example 200 becomes -300.
        best.addTempo(-TURN_TEMPO);
        activeUnit = best;
    }

    private static Actor[] concat(Actor[] a, Actor[] b) {
        Actor[] all = new Actor[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * Re-derives the skill-dependent flags: a party holding MASK hides its units' overlays.
     */
    public void updateSkills() {
        // Both parties must be set. Each party is judged on its own.
        Party[] sides = { sideA, sideB };
        for (Party side : sides) {
            Actor[] members = side.getMembers();
            boolean masked = false;
            for (int i = 0; i < members.length; i++) {
                // A single MASK holder masks every member of its party, dead ones included.
                masked |= members[i].hasSkill(SkillType.MASK);
            }
            for (int i = 0; i < members.length; i++) {
                members[i].setMasked(masked);
            }
        }
    }

    /**
     * After each command: a side with no living unit loses (both: draw); else a side left without
     * a unit able to deal damage loses (FLAG_NO_ATTACKERS); else the command limit draws
     * (FLAG_COMMAND_MAX); else the battle runs on.
     */
    public void updateState() {
        // Wiping out a party is checked first, so a killing blow on the 200th command still yields
        // WIN or LOSE rather than the command-limit draw.
        boolean aDown = sideA.getLivingMembers().length == 0;
        boolean bDown = sideB.getLivingMembers().length == 0;
        int code = RUNNING;
        if (aDown || bDown) {
            // Both sides down gives DRAW, only B down gives WIN, and only A down gives LOSE.
            code = aDown && bDown ? DRAW : bDown ? WIN : LOSE;
        } else {
            boolean aArmed = sideA.hasAttacker();
            boolean bArmed = sideB.hasAttacker();
            if (!aArmed || !bArmed) {
                // For example, if A still has an attacker and B has none, the code is WIN |
                // FLAG_NO_ATTACKERS, which is 1026.
                code = (!aArmed && !bArmed ? DRAW : !bArmed ? WIN : LOSE) | FLAG_NO_ATTACKERS;
            } else if (commandCount >= COMMAND_LIMIT) {
                // Checked only while both sides are alive and armed. At 200 counted commands the
                // result is DRAW | FLAG_COMMAND_MAX, which is 4097.
                code = DRAW | FLAG_COMMAND_MAX;
            }
        }
        state = code;
        result = code == RUNNING ? 0 : code;
    }

    public int getResult() {
        return result;
    }

    public static boolean isWin(int code) {
        // A mask test ignores the reason flags, so isWin(1025) is true.
        return (code & WIN) != 0;
    }

    public static boolean isLose(int code) {
        return (code & LOSE) != 0;
    }

    // true for a draw (BattleScene drops the snowflakes then)
    public static boolean isDraw(int code) {
        return (code & DRAW) != 0;
    }

    public static boolean hasFlag(int code, int flag) {
        return (code & flag) != 0;
    }
}
