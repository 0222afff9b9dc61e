/*
 * Keeps a party of Actors, builds it from a colon-separated string of CharacterData entries, and
 * writes it back to that same string. refreshStats resets each member and rebuilds its stats in a
 * fixed order: leader, class, skill, cheer, assassin, leader's class, small-party, same-row
 * formation, a stage-18 halving for right-side members, and then clearing of masked, locked or
 * duplicate character ids. applyStageBonus relies on refreshStats having run first, because for
 * stages below 10 it subtracts the small-party bonus that refreshStats added. The query methods
 * return positions into the members array, or the first matching living member.
 */
package app.character.editor;

import app.engine.core.Color;
import app.engine.core.MathUtil;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.TextBuilder;
import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;

// パーティデータ
public class Party implements Cloneable {

    /**
     * Never null after either constructor; the string constructor turns a null name into an empty
     * string.
     */
    private String name;
    /**
     * Starts empty so the query loops and refreshStats work before any members are set; the query
     * methods return indices into this array.
     */
    private Actor[] members = new Actor[0];
    /**
     * Stored as given, so it may be null; the default constructor never sets it.
     */
    private String memo;

    /**
     * Drawing colors for the party, set to defaults by initResources and only changed through the
     * setters.
     */
    private Color faceColor;
    private Color bodyColor;
    private Color eyeColor;

    /**
     * Leaves the party with no members and a null memo, and skips refreshStats because there is
     * nothing to recompute.
     */
    public Party() {
        name = "";
        initResources();
    }

    /**
     * An empty str gives a party with no members. Otherwise each colon-separated token becomes one
     * Actor through CharacterData, so "a:b:c" gives three members. String.split drops trailing
     * empty tokens, so "a:b:" still gives two. Unlike setMembers, this path does not limit the
     * party to five members.
     */
    public Party(boolean isPlayer, String memo, String name, String str) {
        String[] nameArray = str.length() == 0 ? new String[0] : str.split(":");
        members = new Actor[nameArray.length];
        for (int i = 0; i < members.length; i++) {
            CharacterData data = new CharacterData(nameArray[i]);
            members[i] = new Actor(isPlayer, data);
        }
        this.memo = memo;
        if (name != null) {
            this.name = name;
        } else {
            this.name = "";
        }
        initResources();
        // Must follow filling members, because the stat rebuild reads every member.
        refreshStats();
    }

    private final void initResources() {
        faceColor = Palette.YELLOW;
        bodyColor = new Color(0xFFFF6600);
        eyeColor = Palette.NEAR_BLACK;
    }

    /**
     * Leaves out cheer members, healers without ANTI_HEALING, and dead members, and keeps the
     * order of the members array. For example, with [archer, cheer, healer without ANTI_HEALING,
     * dead sword user], the result is [0]. This filter differs from hasAttacker, which asks each
     * member's canAttack.
     */
    public int[] getAttackerIndices() {
        SelectableList<Integer> indices = new SelectableList<>();
        for (int i = 0; i < members.length; i++) {
            CharacterClass job = members[i].getCharacterClass();
            if (job == CharacterClass.CHEER_F || job == CharacterClass.CHEER_M) {
                //応援系は攻撃できない
                continue;
            }
            if (job == CharacterClass.HEALER_F || job == CharacterClass.HEALER_M) {
                //ヒーラーは回復スキップが付いている人のみOK
                if (!members[i].hasSkill(SkillType.ANTI_HEALING)) {
                    continue;
                }
            }
            if (members[i].isDead()) {
                //死者はOUT
                continue;
            }
            indices.add(i);
        }
        // SelectableList holds boxed Integers, so the values are copied one by one into a
        // primitive array.
        int[] array = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            array[i] = indices.get(i);
        }
        return array;
    }

    public int[] getLivingIndices() {
        SelectableList<Integer> indices = new SelectableList<>();
        for (int i = 0; i < members.length; i++) {
            if (members[i].isDead()) {
                continue;
            }
            indices.add(i);
        }
        int[] array = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            array[i] = indices.get(i);
        }
        return array;
    }

    /**
     * Matches exceptTarget by reference, not by equals, and leaves out dead members as well. A
     * null exceptTarget excludes nobody.
     */
    public int[] getIndicesExcept(Actor exceptTarget) {
        SelectableList<Integer> indices = new SelectableList<>();
        for (int i = 0; i < members.length; i++) {
            if (members[i].isDead()) {
                continue;
            }
            if (members[i] == exceptTarget) {
                continue;
            }
            indices.add(i);
        }
        int[] array = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            array[i] = indices.get(i);
        }
        return array;
    }

    public Actor[] getLivingMembers() {
        SelectableList<Actor> list = new SelectableList<>();
        for (int i = 0; i < members.length; i++) {
            if (members[i].isDead()) {
                continue;
            }
            list.add(members[i]);
        }
        return CollectionUtil.toUnitArray(list);
    }

    //同じ列に同じ兵科が複数いる場合、補正をかける
    private final void arrangeFormation() {
        // One list is reused for all three rows. This is safe because the while loop below empties
        // it before the next row starts.
        SelectableList<Actor> list = new SelectableList<>();
        for (int row = 0; row < 3; row++) {
            for (int i = 0; i < members.length; i++) {
                // Only rows 0 to 2 are scanned, so a member with any other getGridY value never
                // gets the formation bonus.
                if (members[i].getGridY() == row) {
                    list.add(members[i]);
                }
            }
            // Each pass takes the first remaining member and counts how many members in this row
            // share its class. For example, with row 0 = [archer, archer, healer], the first pass
            // counts 2, so both archers get +20 HP, +10 attack and +10 speed and are removed. The
            // next pass finds the healer alone, so it is dropped with no bonus.
            while (list.size() != 0) {
                CharacterClass first = list.get(0).getCharacterClass();
                int sameJobCount = 1;
                for (int i = 1; i < list.size(); i++) {
                    Actor c = list.get(i);
                    if (first.isSameClass(c.getCharacterClass())) {
                        sameJobCount++;
                    }
                }
                // A member with no same-class partner is dropped, so the loop keeps shrinking the
                // list until it ends.
                if (sameJobCount == 1) {
                    list.remove(0);
                    continue;
                }
                Actor[] array = CollectionUtil.toUnitArray(list);
                // Walks backward so that removing entry i from the list leaves the lower indices
                // still lined up with the array snapshot.
                for (int i = array.length - 1; i >= 0; i--) {
                    Actor c = array[i];
                    if (first.isSameClass(c.getCharacterClass())) {
                        c.addHealth(20);
                        c.addAttack(10);
                        c.addSpeed(10);
                        list.remove(i);//補正済みのメンバーは除外
                    }
                }
            }
        }

    }

    /**
     * Assassins get +10 speed on any row. The listed support and ranged classes get the full
     * bonus on row 0, half on row 1 and nothing further back.
     */
    private final void applyJobBonus(Actor cc) {
        CharacterClass job = cc.getCharacterClass();
        int position = cc.getGridY();
        // Classes with no case here, and the listed support or ranged classes on rows past 1,
        // receive nothing from this method.
        switch (job) {
            case ASSASSIN_F:
            case ASSASSIN_M:
                cc.addSpeed(10);
                break;
            case ARCHER_F:
            case ARCHER_M:
            case HEALER_F:
            case HEALER_M:
            case CHEER_F:
            case CHEER_M:
                if (position == 0) {
                    cc.addHealth(40);
                    cc.addAttack(20);
                    cc.addSpeed(20);
                } else if (position == 1) {
                    cc.addHealth(20);
                    cc.addAttack(10);
                    cc.addSpeed(10);
                }
                break;
        }
    }

    private final void applyAbilityBonus(Actor cc) {
        CharacterData data = cc.getData();
        // A member whose ability bonus is disabled gets the same flat +20 HP, +10 attack and +10
        // speed that the formation bonus gives, and its skills are not read.
        if (!cc.isAbilityEnabled()) {
            //能力補正の対象外は一律補正
            cc.addHealth(20);
            cc.addAttack(10);
            cc.addSpeed(10);
            return;
        }
        CharacterClass job = data.getJob();
        SkillType[] skills = cc.getSkills();
        // Each doubling skill adds one more copy of the job's base value to one stat and takes
        // away half of a base value from another. For example, with base speed 60 and base health
        // 300, SPEED_TWICE gives +60 speed and −150 HP. A skill listed twice is applied twice; any
        // skill not matched here adds nothing.
        for (int i = 0; i < skills.length; i++) {
            switch (skills[i]) {
                case SPEED_TWICE:
                    cc.addSpeed(job.getSpeed());
                    cc.addHealth(-MathUtil.round(job.getHealth() / 2));
                    break;
                case POWER_TWICE:
                    cc.addAttack(job.getAttack());
                    cc.addSpeed(-MathUtil.round(job.getSpeed() / 2));
                    break;
                case HP_TWICE:
                    cc.addHealth(job.getHealth());
                    cc.addAttack(-MathUtil.round(job.getAttack() / 2));
                    break;
            }
        }
    }

    /**
     * Uses exact equality, so the F and M variants must be counted separately and summed, as
     * refreshStats does.
     */
    private final int countJob(CharacterClass findJob) {
        int count = 0;
        for (int i = 0; i < members.length; i++) {
            if (members[i].getCharacterClass() == findJob) {
                count++;
            }
        }
        return count;
    }

    /**
     * Skips null entries and keeps at most the first five non-null Actors. The caller's array is
     * not kept, so later changes to that array do not affect the party.
     */
    public void setMembers(Actor[] members) {
        SelectableList<Actor> list = new SelectableList<>();
        for (int i = 0; i < members.length; i++) {
            if (members[i] != null) {
                list.add(members[i]);
                if (list.size() == 5) {
                    break;
                }
            }
        }
        this.members = CollectionUtil.toUnitArray(list);
        refreshStats();
    }

    public void refreshStats() {
        //サイズが0の場合、セットする値がないので処理をキャンセル
        if (members.length == 0) {
            return;
        }
        // Resetting first means repeated calls rebuild the same values instead of stacking the
        // bonuses again.
        for (int i = 0; i < members.length; i++) {
            members[i].resetStats();
        }
        for (int i = 0; i < members.length; i++) {
            Actor cc = members[i];
            // Each member marked as leader gets this bonus, not only the first. For example, an
            // archer who is leader on row 0 and has no partners gets +40 from here, +40 from
            // applyJobBonus and +20 from the leader's-class step, so +100 HP before any other
            // step.
            if (cc.isLeader()) {
                //リーダーの場合の補正
                cc.addHealth(40);
                cc.addAttack(20);
                cc.addSpeed(20);
            }
            //ジョブ毎の補正がある場合
            applyJobBonus(cc);
            //特殊能力による補正
            applyAbilityBonus(cc);
        }
        //応援による補正
        int songTeams = countJob(CharacterClass.CHEER_F) + countJob(CharacterClass.CHEER_M);
        // Applies once whenever at least one cheer member exists; two cheer members still give
        // each member only +20 speed.
        if (songTeams != 0) {
            for (int i = 0; i < members.length; i++) {
                members[i].addSpeed(20);
            }
        }
        //暗殺者による補正
        int assassinTeams = countJob(CharacterClass.ASSASSIN_F) + countJob(CharacterClass.ASSASSIN_M);
        if (assassinTeams != 0) {
            for (int i = 0; i < members.length; i++) {
                members[i].addSpeed(10);
            }
        }
        // Only the first leader found decides the favored class. The leader also matches itself,
        // so it gets this bonus too.
        Actor leader = findFirstLeader();
        if (leader != null) {
            for (int i = 0; i < members.length; i++) {
                if (members[i].getCharacterClass().isSameClass(leader.getCharacterClass())) {
                    //リーダーと同じ兵科は能力up
                    members[i].addHealth(20);
                    members[i].addAttack(10);
                    members[i].addSpeed(10);
                }
            }
        }
        // Small-party bonus. n is the number of empty slots out of 5. For 3 members, n = 2, so HP
        // gets +100 and attack and speed +50 each. For 4 members, HP gets +50 and attack and
        // speed +25. applyStageBonus subtracts the same amounts, so both formulas must stay
        // identical.
        if (members.length < 5) {
            int n = 5 - members.length;
            for (int i = 0; i < members.length; i++) {
                Actor cc = members[i];
                //少数の時は能力Up
                double hpRatio = n * 2.5;
                // hpRatio is n times 2.5 and atkRatio is ten times that, so HP gains n times 50
                // and attack and speed gain n times 25 each. For a single member, n = 4, so the
                // member gets +200 HP and +100 attack and speed.
                double atkRatio = hpRatio * 10;
                cc.addHealth(MathUtil.round(hpRatio * 20));
                cc.addAttack(MathUtil.round(atkRatio));
                cc.addSpeed(MathUtil.round(atkRatio));
            }
        }
        // The formation bonus runs after all per-member and party-wide bonuses, but before the
        // stage-18 halving.
        arrangeFormation();
        VoltageRpgApplet parent = (VoltageRpgApplet) ServiceLocator.getApplet();
        // Runs after every other bonus, so half of the already boosted max HP, power and speed is
        // taken away from right-side members. Integer division rounds each subtracted half down
        // for positive values.
        if (parent.getStage() == 18 && parent.isUnlocked(1)) {
            for (int i = 0; i < members.length; i++) {
                if (members[i].isRightSide()) {
                    members[i].addHealth(-(members[i].getMaxHp() / 2));
                    members[i].addAttack(-(members[i].getPower() / 2));
                    members[i].addSpeed(-(members[i].getSpeed() / 2));
                }
            }
        }
        // One member with MASK is enough to reset the character id of every member, including
        // members without the skill.
        for (int i = 0; i < members.length; i++) {
            if (members[i].hasSkill(SkillType.MASK)) {
                //有効になった場合、キャラを隠す
                for (int j = 0; j < members.length; j++) {
                    members[j].getData().resetCharacterId();
                }
                break;
            }
        }
        // An id of -1 is skipped. Any other id is reset when the applet reports that slot locked
        // for this member's side.
        for (int i = 0; i < members.length; i++) {
            //未解放のキャラIDの場合、無効にする。
            int id = members[i].getData().getCharacterId();
            if (id != -1) {
                if (!parent.isPartySlotUnlocked(id, members[i].isRightSide())) {
                    members[i].getData().resetCharacterId();
                }
            }
        }
        //複数のユニットが同じキャラになっている場合、一人を残して無効にする
        for (int i = 0; i < members.length - 1; i++) {
            int id = members[i].getData().getCharacterId();
            if (id != -1) {
                for (int j = i + 1; j < members.length; j++) {
                    if (id == members[j].getData().getCharacterId()) {
                        members[j].getData().resetCharacterId();
                    }
                }
            }
        }
    }

    /**
     * Expects members whose stats were just rebuilt by refreshStats, because for stages below 10
     * it subtracts exactly the small-party amounts that refreshStats added. Calling it twice
     * without a refresh applies every change twice.
     */
    public void applyStageBonus(int number) {
        if (number < 10) {
            //10未満の場合、少人数補正を戻す
            if (members.length < 5) {
                // The same formula as in refreshStats. For 4 members, n = 1, so this takes back 50
                // HP and 25 attack and speed.
                int n = 5 - members.length;
                for (int i = 0; i < members.length; i++) {
                    double hpRatio = n * 2.5;
                    double atkRatio = hpRatio * 10;
                    Actor cc = members[i];
                    cc.addHealth(-MathUtil.round(hpRatio * 20));
                    cc.addAttack(-MathUtil.round(atkRatio));
                    cc.addSpeed(-MathUtil.round(atkRatio));
                }
            }
        }
        // Stages 0 to 2 also lower every member's HP by 150, on top of removing the small-party
        // bonus.
        if (number <= 2) {
            for (int i = 0; i < members.length; i++) {
                //全体HP減少
                members[i].addHealth(-150);
            }
        }
        VoltageRpgApplet parent = (VoltageRpgApplet) ServiceLocator.getApplet();
        int mode = parent.getMode();
        // Modes 1 and 2 count as hard here, and only stages 17 and 18 read this flag.
        boolean isHardMode = mode == 2 || mode == 1;
        //ステージ毎に職業別の補正
        if (number == 3) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addHealth(100);
                    members[i].addSpeed(20);
                } else if (characterNumber == 4) {
                    members[i].addHealth(90);
                }
            }
        } else if (number == 4) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addHealth(120);
                    members[i].addSpeed(20);
                } else if (characterNumber == 2) {
                    members[i].addHealth(90);
                }
            }
        } else if (number == 5) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addAttack(50);
                    members[i].addSpeed(50);
                } else if (characterNumber == 2) {
                    members[i].addSpeed(30);
                } else if (characterNumber == 5) {
                    members[i].addAttack(100);
                    members[i].addAttack(10);
                }
            }
        } else if (number == 6) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addAttack(100);
                    members[i].addSpeed(30);
                } else if (characterNumber == 2) {
                    members[i].addAttack(60);
                    members[i].addSpeed(30);
                } else if (characterNumber == 3) {
                    members[i].addAttack(20);
                } else if (characterNumber == 4) {
                    members[i].addHealth(80);
                } else if (characterNumber == 5) {
                    members[i].addAttack(50);
                }
            }
        } else if (number == 7) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addAttack(30);
                } else if (characterNumber == 3) {
                    members[i].addAttack(60);
                }
            }
        } else if (number == 8) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addHealth(90);
                    members[i].addSpeed(40);
                }
            }
        } else if (number == 9) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addHealth(140);
                    members[i].addAttack(110);
                    members[i].addSpeed(80);
                } else if (characterNumber == 4) {
                    members[i].addAttack(40);
                } else if (characterNumber == 5) {
                    members[i].addSpeed(40);
                }
            }
        } else if (number == 10) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addHealth(100);
                    members[i].addAttack(40);
                } else if (characterNumber == 2) {
                    members[i].addAttack(80);
                    members[i].addSpeed(30);
                } else if (characterNumber == 5) {
                    members[i].addHealth(100);
                }
            }
        } else if (number == 11) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addAttack(20);
                    members[i].addSpeed(10);
                }
            }
        } else if (number == 12) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addHealth(120);
                    members[i].addAttack(50);
                    members[i].addSpeed(40);
                } else if (characterNumber == 2) {
                    members[i].addHealth(150);
                    members[i].addAttack(30);
                    members[i].addSpeed(70);
                } else if (characterNumber == 4) {
                    members[i].addAttack(110);
                    members[i].addSpeed(20);
                }
            }
        } else if (number == 13) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addHealth(120);
                } else if (characterNumber == 2) {
                    members[i].addHealth(120);
                } else if (characterNumber == 4) {
                    members[i].addHealth(120);
                } else if (characterNumber == 5) {
                    members[i].addAttack(40);
                    members[i].addSpeed(30);
                }
            }
        } else if (number == 15) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addHealth(100);
                } else if (characterNumber == 2) {
                    members[i].addAttack(80);
                } else if (characterNumber == 5) {
                    members[i].addAttack(80);
                }
            }
        } else if (number == 16) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addHealth(190);
                    members[i].addAttack(60);
                } else if (characterNumber == 5) {
                    members[i].addAttack(30);
                }
            }
        } else if (number == 17) {
            for (int i = 0; i < members.length; i++) {
                int characterNumber = members[i].getCharacterNumber();
                if (characterNumber == 1) {
                    members[i].addHealth(200);
                    // In hard mode, character number 1 gets +210 attack instead of +140.
                    members[i].addAttack(isHardMode ? 210 : 140);
                } else if (characterNumber == 2 || characterNumber == 3) {
                    members[i].addAttack(50);
                } else if (characterNumber == 4 || characterNumber == 5) {
                    members[i].addAttack(50);
                }
            }
        } else if (number == 18) {
            if (isHardMode) {
                for (int i = 0; i < members.length; i++) {
                    int characterNumber = members[i].getCharacterNumber();
                    if (characterNumber == 1) {
                        members[i].addAttack(100);
                    }
                }
            }
        }
        // Mode 0 lowers every member's HP by 80, after any stage change, at every stage number.
        if (mode == 0) {
            //モード0の場合、HPを下げる
            for (int i = 0; i < members.length; i++) {
                members[i].addHealth(-80);
            }
        }
    }

    public Color getFaceColor() {
        return faceColor;
    }

    public void setFaceColor(Color faceColor) {
        this.faceColor = faceColor;
    }

    public void setBodyColor(Color bodyColor) {
        this.bodyColor = bodyColor;
    }

    public void setEyeColor(Color eyeColor) {
        this.eyeColor = eyeColor;
    }

    public Color getBodyColor() {
        return bodyColor;
    }

    public Color getEyeColor() {
        return eyeColor;
    }

    /**
     * Returns null instead of throwing for any index outside the array.
     */
    public Actor getMember(int n) {
        if (n < 0 || members.length <= n) {
            return null;
        }
        return members[n];
    }

    /**
     * Compares with equals and returns the first matching position, or -1 if there is none.
     */
    public int indexOfMember(Actor cc) {
        for (int i = 0; i < members.length; i++) {
            if (members[i].equals(cc)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tests liveness with getHp() > 0 rather than isDead, and returns the first such member whose
     * canUse accepts the type, in array order, or null.
     */
    public Actor findWithTrait(SkillType type) {
        for (int i = 0; i < members.length; i++) {
            if (members[i].getHp() > 0) {
                if (members[i].canUse(type)) {
                    return members[i];
                }
            }
        }
        return null;
    }

    /**
     * Returns the internal array itself, so a caller who writes into it changes the party without
     * a stat refresh.
     */
    public Actor[] getMembers() {
        return members;
    }

    /**
     * Returns the lowest-index leader, or null when no member is a leader; refreshStats uses this
     * to choose the favored class.
     */
    public Actor findFirstLeader() {
        for (int i = 0; i < members.length; i++) {
            if (members[i].isLeader()) {
                return members[i];
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each of the three reflection lookups skips dead members and returns the first living member
     * with that reflection, or -1.
     */
    public int indexOfFirstBowReflected() {
        for (int i = 0; i < members.length; i++) {
            if (members[i].isDead()) {
                continue;
            }
            if (members[i].isBowReflected()) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfFirstMagicReflected() {
        for (int i = 0; i < members.length; i++) {
            if (members[i].isDead()) {
                continue;
            }
            if (members[i].isMagicReflected()) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfFirstSwordReflected() {
        for (int i = 0; i < members.length; i++) {
            if (members[i].isDead()) {
                continue;
            }
            if (members[i].isSwordReflected()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Joins each member's CharacterData serialization with ':' and puts no separator after the
     * last one. This is the format the string constructor splits, so a party can be rebuilt from
     * it. An empty party gives an empty string.
     */
    public String serialize() {
        TextBuilder buf = new TextBuilder();
        for (int i = 0; i < members.length; i++) {
            buf.append(members[i].getData().serialize());
            if (i < (members.length - 1)) {
                buf.appendChar(':');
            }
        }
        return buf.toString();
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Returns as soon as any living member's canAttack is true, so an empty or all-dead party
     * gives false.
     */
    public boolean hasAttacker() {
        for (int i = 0; i < members.length; i++) {
            if (members[i].isDead()) {
                continue;
            }
            if (members[i].canAttack()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the grid column of every pair of members and is true as soon as any two share one.
     * An empty or one-member party gives false.
     */
    public boolean hasSharedLane() {
        for (int i = 0; i < members.length - 1; i++) {
            int lane = members[i].getData().getGridX();
            for (int j = i + 1; j < members.length; j++) {
                if (lane == members[j].getData().getGridX()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Party clone() {
        Party party = null;
        try {
            party = (Party) super.clone();
            // super.clone copies the field references, so name, memo and the colors are shared
            // with the original. The members array is replaced, and each Actor is cloned so stat
            // changes on the copy do not reach the original.
            party.members = new Actor[members.length];
            for (int i = 0; i < party.members.length; i++) {
                party.members[i] = members[i].clone();//メンバーも複製する
            }
        } catch (Exception e) {
            ServiceLocator.getApplet().handleException(e);
        }
        return party;
    }
}
