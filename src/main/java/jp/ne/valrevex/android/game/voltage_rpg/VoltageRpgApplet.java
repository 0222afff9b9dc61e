/*
 * Holds the run-wide progress of an RPG inside a GameApplet: cleared stages, enabled character
 * classes and skills, integer-keyed flags, party managers, camera position and a mode number.
 * resetGame sets the starting state and moves to phase 2, which onPhaseChange answers by queuing a
 * new TitleScreen event. setCleared pulls unlocks for a stage from UnlockTable and records the
 * display names of newly enabled entries. Save slots are JSON objects kept in preferences under
 * "save_data" plus the slot number: loadAllSaveData reads slots 0 to 50, loadSaveData rebuilds
 * state from one slot and saveGame writes one back. It also builds an eight-slot knockout bracket,
 * converts screen and logical coordinates to map coordinates through the camera and mapScale, and
 * checks parties against the enabled classes and skills.
 */
package jp.ne.valrevex.android.game.voltage_rpg;

import android.app.Activity;

import app.chat.screen.CachedScene;
import app.character.editor.Actor;
import app.character.editor.CharacterClass;
import app.character.editor.CharacterImages;
import app.character.editor.MirrorIcon;
import app.character.editor.Palette;
import app.character.editor.Party;
import app.character.editor.PartyManager;
import app.character.editor.SkillType;
import app.character.editor.SpriteCache;
import app.battle.action.DamageNumbers;
import app.engine.core.ConfirmDialog;
import app.engine.core.Caches;
import app.engine.core.Color;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.Pool;
import app.engine.core.Pools;
import app.engine.core.RandomSource;
import app.engine.core.Recycler;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Shuffler;
import app.engine.core.Strings;
import app.engine.TextBuilder;
import app.engine.core.Timestamp;
import app.engine.ObjectMap;
import jp.ne.valrevex.android.game.voltage_rpg.map.CitizenSprite;
import jp.ne.valrevex.android.game.voltage_rpg.map.TitleScreen;
import jp.ne.valrevex.android.game.voltage_rpg.map.UnlockCheck;
import jp.ne.valrevex.util.andr_applet.game.Camera;
import jp.ne.valrevex.util.andr_applet.game.GameApplet;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UnlockCheck is answered by isUnlocked, which reads the same flags map that save slots store and
 * restore.
 */
public class VoltageRpgApplet
extends GameApplet
implements UnlockCheck {
    /**
     * Last camera position applied through setCameraPosition or restored from a slot, written to
     * saves as camera_x and camera_y.
     */
    private double cameraX;
    private double cameraY;
    /**
     * Last locale passed to setLanguage, kept so a repeat call with the same locale returns early.
     */
    private String currentLanguage;
    /**
     * Map zoom factor that divides logical coordinates in the map conversions; it defaults to 0.8
     * in onLoad and is stored under "map_scale" each time setEvent runs.
     */
    private double mapScale;
    /**
     * Slot last loaded by loadSaveData; resetGame sets it to -1, and saveLoadedSlot does nothing
     * while it is -1.
     */
    private int loadedSaveIndex;
    /**
     * Indexed by slot number, so slots that were never read or saved are null entries between
     * filled ones.
     */
    private JSONArray allSaveData;
    /**
     * Indexed by stage number minus one; initialize sizes it to maxStage, but loadSaveData
     * replaces it with an array as long as the saved list.
     */
    private boolean[] clearedStages;
    /**
     * Mode 1 enables every class and skill, mode 2 sets flag 2 through setMode, and resetGame
     * returns it to 0.
     */
    private int mode;
    private SelectableList<CharacterClass> enabledVolClasses;
    private SelectableList<SkillType> enabledSkills;
    /**
     * Display names of classes and skills enabled through setCleared since the last reset;
     * loadSaveData leaves both lists untouched.
     */
    private SelectableList<String> newVolClasses;
    private SelectableList<String> newSkills;
    /**
     * The numbers 1 to 7 in shuffled order; knockoutEnemyIndex points at the next one to fight.
     */
    private SelectableList<Integer> knockoutStageEnemies;
    /**
     * Eight bracket slots in order, where 0 marks the player's slot and every other value is an
     * enemy number.
     */
    private SelectableList<Integer> knockoutStageOrders;
    private int knockoutEnemyIndex;
    /**
     * A key that is absent counts as locked in isUnlocked, the same as a key mapped to false.
     */
    private ObjectMap<Integer, Boolean> flags;
    private Party lastParty;
    /**
     * The common manager is recreated on each reset only; the unique manager is serialized into
     * each slot's "parties" string.
     */
    private PartyManager commonPartyManager;
    private PartyManager uniquePartyManager;
    /**
     * Title screen made for phase 2, null in every other phase; onStop calls into it only while it
     * is set.
     */
    private TitleScreen activeEvent;

    /**
     * Sets the logical drawing area to 800 by 500 at 60 frames per second and configures the base
     * applet's view, input and language options.
     */
    public VoltageRpgApplet(Activity context) {
        super(context, 800, 500);
        this.setRunFps(60);
        this.setButtonMouseOverEnabled(true);
        this.setShowFocusLost(false);
        this.setViewType(1);
        this.setUsePauseButton(false);
        Pool pool = new Pool(12);
        Pool pool2 = new Pool(12);
        Pools.register(pool);
        Recycler.register(pool2);
        Recycler.register(pool2);
        Caches.trim(pool2);
        this.setSupportedLangs(new String[]{"ja", "en", "zh", "zh_TW"});
    }

    public SelectableList<String> getNewVolClasses() {
        return this.newVolClasses;
    }

    public SelectableList<String> getNewSkills() {
        return this.newSkills;
    }

    public SelectableList<CharacterClass> getEnabledVolClasses() {
        return this.enabledVolClasses;
    }

    public SelectableList<SkillType> getEnabledSkills() {
        return this.enabledSkills;
    }

    public SelectableList<Integer> getKnockoutStageEnemies() {
        return this.knockoutStageEnemies;
    }

    public SelectableList<Integer> getKnockoutStageOrders() {
        return this.knockoutStageOrders;
    }

    public int getLoadedSaveDataIndex() {
        return this.loadedSaveIndex;
    }

    /**
     * Returns at once for a class that is already enabled, so its name is never listed twice; only
     * male classes add a name, read from the strings table with the sprite name minus its last two
     * characters, so a sprite name of 8 characters gives a 6-character key.
     */
    private void enableVolClass(CharacterClass volClasses) {
        if (this.enabledVolClasses.contains(volClasses)) {
            return;
        }
        if (volClasses.isMale()) {
            String theName = volClasses.getSpriteName();
            theName = theName.substring(0, theName.length() - 2);
            String name = ServiceLocator.getStrings().get(theName);
            this.newVolClasses.add(name);
        }
        this.enabledVolClasses.add(volClasses);
    }

    /**
     * Records the localized skill name for display before enabling it; a skill that is already
     * enabled adds nothing.
     */
    private void enableSkill(SkillType character) {
        if (this.enabledSkills.contains(character)) {
            return;
        }
        String s = ServiceLocator.getStrings().get(character.getKey());
        this.newSkills.add(s);
        this.enabledSkills.add(character);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        this.mapScale = loadDouble("map_scale", 0.8d);
        this.allSaveData = this.loadAllSaveData();
    }

    /**
     * Loads the image sets first, because applyFaceColors and the retint calls that follow work on
     * the loaded images.
     */
    private final void initGameData() {
        SpriteCache.loadSprites();
        CharacterImages.loadImages();
        MirrorIcon.loadMirrorImage();
        DamageNumbers.loadImages();
        CitizenSprite.loadSheets();
        this.applyFaceColors();
        Color faceColor = Palette.YELLOW;
        Color bodyColor = Palette.DEFAULT;
        Color eyeColor = Palette.NEAR_BLACK;
        CharacterImages.retintDefault(faceColor, bodyColor, eyeColor);
        // Resets the tinted images at position 0 to the stock colors; saveGame and loadAllSaveData
        // pass a slot number in this position.
        CharacterImages.retintTinted(faceColor, bodyColor, eyeColor, 0);
    }

    @Override
    protected void loadSounds() {
        super.loadSounds();
        this.initGameData();
        String[] keys = new String[]{"beep", "set2", "cancel2", "get", "walk_in", "vol_kansei", "vol_power_up", "vol_reflect", "vol_bow", "vol_sword", "vol_charge", "vol_fire", "vol_change1", "vol_heal", "vol_cheer", "vol_change", "vol_dead", "vol_damage"};
        int[] sound = new int[]{R.raw.beep, R.raw.set2, R.raw.cancel2, R.raw.button26, R.raw.kaidann, R.raw.kansei, R.raw.power33, R.raw.barrier, R.raw.swing30_a, R.raw.hit43_a, R.raw.tame, R.raw.honoo, R.raw.buble03, R.raw.fm010, R.raw.voice015, R.raw.push08, R.raw.hit81, R.raw.hit_p03_b};
        for (int i = 0; i < sound.length; ++i) {
            this.getSoundPlayer().loadSound(keys[i], sound[i]);
        }
        // The same parallel-array rule holds for the music tracks, which are registered with the
        // BGM player instead of the sound player.
        keys = new String[]{"opening", "win", "lose", "draw", "disquiet", "rise", "beginning", "story_before", "story_cheer", "map", "prepare", "hope", "missing", "castle", "battle1", "battle2", "battle3", "boss", "king_battle", "after_king_battle", "shikaku", "last_battle", "ending", "king_story"};
        sound = new int[]{R.raw.f18_oath, R.raw.jingle04, R.raw.tr07_b_requiem, R.raw.jingle05, R.raw.ds_040, R.raw.tr37_nil, R.raw.nm67, R.raw.remain01, R.raw.town05, R.raw.nm99, R.raw.nm91, R.raw.field06, R.raw.nm88, R.raw.ds_025, R.raw.battle01, R.raw.battle02, R.raw.pandem03, R.raw.boss01, R.raw.nm142, R.raw.castle02, R.raw.n40, R.raw.circenses, R.raw.okaetudukumichi, R.raw.uminiukabutsuki};
        for (int i = 0; i < sound.length; ++i) {
            this.getBgmPlayer().registerSound(keys[i], sound[i]);
        }
    }

    @Override
    public void setLanguage(String locale) {
        if (locale.equals(this.currentLanguage)) {
            return;
        }
        this.currentLanguage = locale;
        super.setLanguage(locale);
        ServiceLocator.getStrings();
    }

    @Override
    protected void initialize() {
        this.setAppId("voltage_rpg");
        this.setMaxStage(18);
        this.clearedStages = new boolean[this.maxStage];
        this.enabledVolClasses = new SelectableList<>();
        this.enabledSkills = new SelectableList<>();
        this.newVolClasses = new SelectableList<>();
        this.newSkills = new SelectableList<>();
        this.knockoutStageEnemies = new SelectableList<>();
        this.knockoutStageOrders = new SelectableList<>();
        this.flags = new ObjectMap<>();
        // Fills the table that setCleared and loadSaveData query with getUnlockSet.
        UnlockTable.registerUnlocks();
    }

    @Override
    public void resetGame() {
        while (this.eventQueue.hasEvents()) {
            GameEvent event = this.eventQueue.getCurrent();
            event.dispose();
            this.eventQueue.removeEvent(event);
        }
        super.resetGame();
        this.currentStage = 0;
        this.mode = 0;
        this.loadedSaveIndex = -1;
        this.enabledVolClasses.clear();
        this.enabledVolClasses.add(CharacterClass.FIGHTER_M);
        this.enabledVolClasses.add(CharacterClass.FIGHTER_F);
        this.enabledSkills.clear();
        this.enabledSkills.add(SkillType.DOUBLE_ATTACK);
        this.newVolClasses.clear();
        this.newSkills.clear();
        this.lastParty = null;
        for (int i = 0; i < this.clearedStages.length; ++i) {
            this.clearedStages[i] = false;
        }
        this.commonPartyManager = new PartyManager();
        this.uniquePartyManager = new PartyManager();
        this.flags.clear();
        this.setPhase(2);
    }

    @Override
    protected void onPhaseChange(int phase) {
        if (phase == 2) {
            this.activeEvent = new TitleScreen();
            this.setEvent(this.activeEvent);
        } else {
            this.activeEvent = null;
        }
    }

    @Override
    protected boolean onPointerPressed(double x, double y, int button) {
        return super.onPointerPressed(x, y, button);
    }

    /**
     * The map x is the camera x minus half the draw width, plus the logical x divided by mapScale.
     * With a camera at 1000, a draw width of 800, a scale of 0.8 and a logical x of 400, the
     * result is 1000 - 400 + 500 = 1100. With no camera, the input is returned unchanged.
     */
    public double logicalToMapX(double logicalX, Camera cam) {
        if (cam == null) {
            return logicalX;
        }
        return cam.getX() - this.getDrawWidth() / 2 + logicalX / this.mapScale;
    }

    /**
     * Same formula as logicalToMapX, using the camera y and the draw height.
     */
    public double logicalToMapY(double logicalY, Camera cam) {
        if (cam == null) {
            return logicalY;
        }
        return cam.getY() - this.getDrawHeight() / 2 + logicalY / this.mapScale;
    }

    @Override
    public double screenToMapX(double screenX, Camera cam) {
        double x = (screenX - this.drawOffsetX) / this.drawScale;
        if (cam == null) {
            return x;
        }
        return cam.getX() - this.getDrawWidth() / 2 + x / this.mapScale;
    }

    @Override
    public double screenToMapY(double screenY, Camera cam) {
        // Same two steps as screenToMapX, using the y offset, the camera y and the draw height.
        double y = (screenY - this.drawOffsetY) / this.drawScale;
        if (cam == null) {
            return y;
        }
        return cam.getY() - this.getDrawHeight() / 2 + y / this.mapScale;
    }

    /**
     * Returns false for a slot that is null or out of range. A missing key or an unparsable value
     * is passed to handleException and returns false, and any fields assigned before that point
     * keep their new values.
     */
    public boolean loadSaveData(int index) {
        if (this.allSaveData.isNull(index)) {
            return false;
        }
        try {
            JSONObject data = this.allSaveData.getJSONObject(index);
            String cleared = data.getString("cleared");
            this.clearedStages = this.parseBooleanList(cleared);
            this.mode = data.getInt("mode");
            this.enabledVolClasses.clear();
            this.enabledSkills.clear();
            // Mode 1 enables everything. Other modes rebuild from the starting three entries plus
            // the unlock set of each cleared stage, where array index i is stage i+1. These
            // entries are added directly, so newVolClasses and newSkills are not touched.
            if (this.mode == 1) {
                this.setMode(1);
            } else {
                this.enabledVolClasses.add(CharacterClass.FIGHTER_M);
                this.enabledVolClasses.add(CharacterClass.FIGHTER_F);
                this.enabledSkills.add(SkillType.DOUBLE_ATTACK);
                for (int i = this.clearedStages.length - 1; i >= 0; --i) {
                    UnlockSet set;
                    if (!this.clearedStages[i] || (set = UnlockTable.getUnlockSet(i + 1)) == null) continue;
                    SelectableList<CharacterClass> vlist = set.getCharacters();
                    for (int j = vlist.size() - 1; j >= 0; --j) {
                        this.enabledVolClasses.add(vlist.get(j));
                    }
                    SelectableList<SkillType> slist = set.getSkills();
                    for (int k = slist.size() - 1; k >= 0; --k) {
                        this.enabledSkills.add(slist.get(k));
                    }
                }
            }
            // Flags are stored as comma-separated key=value pairs, where only the value "1" is
            // true: "3=1,7=0" gives 3 true and 7 false. A piece that does not split into exactly
            // two parts, such as the single empty piece of an empty string, is skipped. A key that
            // is not a number fails the whole load.
            String[] flgs = data.getString("flags").split(",");
            this.flags.clear();
            for (int i = 0; i < flgs.length; ++i) {
                String[] temp = flgs[i].split("=");
                if (temp.length != 2) continue;
                this.flags.put(Integer.parseInt(temp[0]), temp[1].equals("1"));
            }
            this.cameraX = data.getDouble("camera_x");
            this.cameraY = data.getDouble("camera_y");
            // Slots without stored colors fall back to the stock palette. The colors are copied
            // into preferences because applyFaceColors, called at the end, reads them from there.
            this.saveInt("vol_face_color", data.isNull("vol_face_color") ? Palette.YELLOW.toRgb() : data.getInt("vol_face_color"));
            this.saveInt("vol_body_color", data.isNull("vol_body_color") ? Palette.DEFAULT.toRgb() : data.getInt("vol_body_color"));
            this.saveInt("vol_eye_color", data.isNull("vol_eye_color") ? Palette.NEAR_BLACK.toRgb() : data.getInt("vol_eye_color"));
            this.commitPreferences();
            // Parties are separated by ";" and empty pieces are skipped; a fresh manager replaces
            // the old one, so no parties from a previous slot carry over.
            String[] parties = data.getString("parties").split(";");
            this.uniquePartyManager = new PartyManager();
            for (int i = 0; i < parties.length; ++i) {
                String pstr = parties[i];
                if (pstr.length() == 0) continue;
                this.uniquePartyManager.parseSaveString(pstr);
            }
            // The index is set only after every key has parsed, so a failed load leaves the
            // previous value.
            this.loadedSaveIndex = index;
            this.applyFaceColors();
            return true;
        }
        catch (Exception e) {
            this.handleException(e);
            return false;
        }
    }

    public boolean saveLoadedSlot() {
        int index = this.loadedSaveIndex;
        if (index != -1) {
            return this.saveGame(index);
        }
        return false;
    }

    /**
     * Writes cleared stages as "1,0,..." and flags as key=1 or key=0, the formats loadSaveData and
     * parseBooleanList read back. Colors come from preferences, not from fields.
     */
    public boolean saveGame(int index) {
        try {
            int i;
            TextBuilder sb = new TextBuilder();
            for (i = 0; i < this.clearedStages.length; ++i) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.appendInt(this.clearedStages[i] ? 1 : 0);
            }
            TextBuilder flgs = new TextBuilder();
            Object[] flgKeys = this.flags.keys();
            for (i = 0; i < flgKeys.length; ++i) {
                if (i != 0) {
                    flgs.append(",");
                }
                flgs.append(flgKeys[i].toString());
                flgs.append("=");
                Boolean flag = this.flags.get((Integer)flgKeys[i]);
                flgs.appendInt(flag != false ? 1 : 0);
            }
            Color faceColor = new Color(loadInt("vol_face_color", Palette.YELLOW.toRgb()));
            Color bodyColor = new Color(loadInt("vol_body_color", Palette.DEFAULT.toRgb()));
            Color eyeColor = new Color(loadInt("vol_eye_color", Palette.NEAR_BLACK.toRgb()));
            JSONObject saveObject = new JSONObject().put("data_version", 1).put("mode", this.mode).put("cleared", sb.toString()).put("flags", flgs.toString()).put("camera_x", this.cameraX).put("camera_y", this.cameraY).put("vol_face_color", faceColor.toRgb()).put("vol_body_color", bodyColor.toRgb()).put("vol_eye_color", eyeColor.toRgb()).put("parties", this.uniquePartyManager.toSaveString()).put("date", new Timestamp().format());
            // The in-memory array is updated too, so the slot list shows the new save without
            // rereading preferences.
            this.allSaveData.put(index, saveObject);
            CharacterImages.retintTinted(faceColor, bodyColor, eyeColor, index);
            // The key matches the one loadAllSaveData reads, which covers only slots 0 to 50.
            this.saveString("save_data" + index, saveObject.toString());
            this.commitPreferences();
            return true;
        }
        catch (Exception e) {
            this.handleException(e);
            return false;
        }
    }

    @Override
    public void onStop() {
        this.initGameData();
        if (this.activeEvent != null) {
            this.activeEvent.showDonation();
        }
        super.onStop();
    }

    public double getCameraX() {
        return this.cameraX;
    }

    public double getCameraY() {
        return this.cameraY;
    }

    public int getMode() {
        return this.mode;
    }

    public Party getLastParty() {
        return this.lastParty;
    }

    public void setLastParty(Party lastParty) {
        this.lastParty = lastParty;
    }

    public void setFlag(int key, boolean flg) {
        this.flags.put(key, flg);
    }

    public double getMapScale() {
        return this.mapScale;
    }

    public void setMapScale(double s) {
        this.mapScale = s;
    }

    public JSONArray getAllSaveData() {
        return this.allSaveData;
    }

    /**
     * Only an exact "1" is true, and the length follows the number of entries, not maxStage:
     * "1,0,1" gives {true, false, true}, and an empty string gives {false}.
     */
    public boolean[] parseBooleanList(String str) {
        String[] slist = str.split(",");
        boolean[] list = new boolean[slist.length];
        for (int i = 0; i < slist.length; ++i) {
            list[i] = slist[i].equals("1");
        }
        return list;
    }

    /**
     * Set by setCleared when the last stage is cleared in that mode, and kept in preferences
     * across resets and slots.
     */
    public boolean isModeCleared(int mode) {
        return this.loadBoolean("cleared" + mode, false);
    }

    /**
     * Stage numbers start at 1, so stage 1 reads index 0.
     */
    public boolean isStageCleared(int stage) {
        return this.clearedStages[stage - 1];
    }

    /**
     * A party passes only with at most 5 members, every class and skill enabled, exactly one
     * leader with at most 2 skills, and every other member with at most 1 skill. An empty party
     * fails because no leader is found. A leader with 2 skills plus a member with 2 skills fails
     * at the member.
     */
    public boolean isValidParty(Party party) {
        Actor[] members = party.getMembers();
        if (5 < members.length) {
            return false;
        }
        boolean hasLeader = false;
        for (int i = members.length - 1; i >= 0; --i) {
            if (!this.enabledVolClasses.contains(members[i].getCharacterClass())) {
                return false;
            }
            SkillType[] skills = members[i].getData().getSkills();
            for (int j = skills.length - 1; j >= 0; --j) {
                if (this.enabledSkills.contains(skills[j])) continue;
                return false;
            }
            if (members[i].isLeader()) {
                if (hasLeader) {
                    return false;
                }
                if (2 < skills.length) {
                    return false;
                }
                hasLeader = true;
                continue;
            }
            if (1 >= skills.length) continue;
            return false;
        }
        return hasLeader;
    }

    @Override
    public boolean isUnlocked(int flg) {
        return this.flags.containsKey(flg) && this.flags.get(flg) != false;
    }

    /**
     * Clearing the last stage also marks the current mode as cleared in preferences. Unlocks go
     * through enableVolClass and enableSkill, so newly enabled entries are added to the name
     * lists.
     */
    public void setCleared(int stage) {
        this.clearedStages[stage - 1] = true;
        if (stage == this.maxStage) {
            this.saveBoolean("cleared" + this.mode, true);
            this.commitPreferences();
        }
        UnlockSet set = UnlockTable.getUnlockSet(stage);
        if (set == null) {
            return;
        }
        SelectableList<CharacterClass> vlist = set.getCharacters();
        for (int i = 0; i < vlist.size(); ++i) {
            this.enableVolClass(vlist.get(i));
        }
        SelectableList<SkillType> slist = set.getSkills();
        for (int i = 0; i < slist.size(); ++i) {
            this.enableSkill(slist.get(i));
        }
    }

    /**
     * Stored in preferences, not in save slots, so the setting applies to every slot.
     */
    public void setPartySaveViewCompact(boolean flg) {
        this.saveBoolean("compact_party_mode", flg);
        this.commitPreferences();
    }

    public boolean isCompactPartyMode() {
        return this.loadBoolean("compact_party_mode", false);
    }

    public void removeEvent(GameEvent event) {
        this.eventQueue.removeEvent(event);
    }

    /**
     * Valid only while knockoutEnemyIndex is below 7, the number of shuffled enemies.
     */
    public int getNextEnemyNumberInKnockoutStage() {
        return this.knockoutStageEnemies.get(this.knockoutEnemyIndex);
    }

    /**
     * The enemy list keeps the shuffled order, and the bracket places shuffledEnemies[0] beside
     * the player, [1] in a neighbouring pair and [2] in the other half. This lines the list order
     * up with the rounds in which the player can meet them. The index restarts at 0.
     */
    public void generateKnockoutStage() {
        int i;
        Shuffler.setRandom(ServiceLocator.random());
        int[] shuffledEnemies = Shuffler.shuffle(new int[]{1, 2, 3, 4, 5, 6, 7});
        this.knockoutStageEnemies.clear();
        for (i = 0; i < shuffledEnemies.length; ++i) {
            this.knockoutStageEnemies.add(shuffledEnemies[i]);
        }
        // -1 marks a free slot for the placement steps below.
        int[] orders = new int[8];
        this.knockoutEnemyIndex = 0;
        for (int slot = 7; slot >= 0; --slot) {
            orders[slot] = -1;
        }
        RandomSource random = ServiceLocator.random();
        int playerSlot = random.nextInt(8);
        orders[playerSlot] = 0;
        // Slots pair up as (0,1), (2,3), (4,5), (6,7). The 0 marker goes into a random slot and
        // shuffledEnemies[0] into the other slot of the same pair, found by flipping the lowest bit:
        // playerSlot 5 gives slot 4.
        orders[playerSlot % 2 == 0 ? playerSlot + 1 : playerSlot - 1] = shuffledEnemies[0];
        // playerSlot % 4 < 2 means the marker's pair is the first pair in its group of four, so
        // shuffledEnemies[1] steps +2 into the following pair; otherwise it steps -2 into the preceding
        // pair.
        if (playerSlot % 4 < 2) {
            // Dividing by 2 and multiplying by 2 gives the first slot of the marker's pair, so
            // playerSlot 5 gives 4, plus 2 is 6, and the random offset picks slot 6 or 7.
            orders[MathUtil.round(playerSlot / 2) * 2 + 2 + random.nextInt(2)] = shuffledEnemies[1];
        } else {
            // playerSlot 6 gives pair start 6, minus 2 is 4, so slot 4 or 5; this pair never holds
            // the marker, so the slot is still free.
            orders[MathUtil.round(playerSlot / 2) * 2 - 2 + random.nextInt(2)] = shuffledEnemies[1];
        }
        // shuffledEnemies[2] goes into a random slot of the half of the bracket that does not hold the
        // 0 marker: playerSlot 5 gives slots 0 to 3.
        orders[(playerSlot < 4 ? 4 : 0) + random.nextInt(4)] = shuffledEnemies[2];
        // put the remaining enemies into free slots, skipping a random number of free slots first
        for (i = 3; i >= 0; --i) {
            int skipCount;
            // Before each placement there are i+1 free slots, counted from slot 7 downward. When i
            // reaches 0, one slot remains and takes shuffledEnemies[3], which fills all eight
            // slots.
            if (i == 0) {
                skipCount = 0;
            } else {
                skipCount = random.nextInt(i);
            }
            for (int j = 7; j >= 0; --j) {
                if (orders[j] != -1) continue;
                if (skipCount == 0) {
                    orders[j] = shuffledEnemies[i + 3];
                    break;
                }
                --skipCount;
            }
        }
        // The list is cleared first, so a second call replaces the bracket instead of adding to
        // it.
        this.knockoutStageOrders.clear();
        for (i = 0; i < 8; ++i) {
            this.knockoutStageOrders.add(orders[i]);
        }
    }

    public void advanceKnockoutStage() {
        ++this.knockoutEnemyIndex;
    }

    /**
     * Outside party editing, every slot is open, and mode 1 opens every slot as well. Otherwise
     * slot 8 is always open. Slot 9 opens only at stage 18 outside mode 0. Slot 10 needs stage 1
     * cleared and the male knight enabled, but closes at stage 18 once flag 1 is set. Slots 11 to
     * 14 follow stages 3, 5, 7 and 8. Any other index is closed.
     */
    public boolean isPartySlotUnlocked(int i, boolean forPartyEdit) {
        if (!forPartyEdit) {
            return true;
        }
        if (this.mode == 1) {
            return true;
        }
        if (i == 8) {
            return true;
        }
        if (i == 9) {
            if (this.mode == 0) {
                return false;
            }
            if (this.currentStage == 18) {
                return true;
            }
            return false;
        }
        if (i == 10) {
            if (this.isStageCleared(1) && this.enabledVolClasses.contains(CharacterClass.KNIGHT_M)) {
                if (this.currentStage == 18 && this.isUnlocked(1)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        if (i == 11) {
            return this.isStageCleared(3);
        }
        if (i == 12) {
            return this.isStageCleared(5);
        }
        if (i == 13) {
            return this.isStageCleared(7);
        }
        if (i == 14) {
            return this.isStageCleared(8);
        }
        return false;
    }

    public PartyManager getUniquePartyManager() {
        return this.uniquePartyManager;
    }

    public PartyManager getCommonPartyManager() {
        return this.commonPartyManager;
    }

    /**
     * First rewrites "common_parties" entries separated by a tab character or by a literal
     * backslash-t into ";"-separated entries, drops a trailing ";", and stores the result. Each
     * slot is then put at its own index, and its images are retinted with its stored colors or the
     * stock colors.
     */
    public JSONArray loadAllSaveData() {
        int i;
        String commonValue = this.loadString("common_parties", null);
        if (commonValue != null && (commonValue.contains("\\t") || commonValue.contains("\t"))) {
            commonValue = commonValue.replaceAll("\\t", ";");
            commonValue = commonValue.replaceAll("\\\\t", ";");
            if (commonValue.endsWith(";")) {
                commonValue = commonValue.substring(0, commonValue.length() - 1);
            }
            this.saveString("common_parties", commonValue);
            this.commitPreferences();
        }
        JSONArray array = new JSONArray();
        for (i = 0; i < 51; ++i) {
            JSONObject obj;
            String key = "save_data" + i;
            String sd = this.loadString(key, null);
            if (sd == null) continue;
            // This check looks only for the two-character backslash-t sequence; the rewritten
            // string is stored so the change is done once.
            if (sd.contains("\\t")) {
                sd = sd.replaceAll("\\\\t", ";");
                this.saveString(key, sd);
                this.commitPreferences();
            }
            try {
                obj = new JSONObject(sd);
                array.put(i, obj);
                if (obj.isNull("vol_face_color")) {
                    CharacterImages.retintTinted(Palette.YELLOW, Palette.DEFAULT, Palette.NEAR_BLACK, i);
                    continue;
                }
                CharacterImages.retintTinted(new Color(obj.getInt("vol_face_color")), new Color(obj.getInt("vol_body_color")), new Color(obj.getInt("vol_eye_color")), i);
                continue;
            }
            catch (Exception e) {
                // unreadable slots are skipped
                continue;
            }
        }
        return array;
    }

    @Override
    protected void updateEventQueue() {
        if (this.eventQueue.hasEvents()) {
            this.eventQueue.updateCurrent();
            if (this.eventQueue.isCurrentFinished()) {
                this.eventQueue.removeCurrent();
            }
        }
    }

    @Override
    protected void dispatchEvent(Graphics g, int x, int y, int width, int height) {
        if (this.eventQueue.hasEvents()) {
            GameEvent event = this.eventQueue.getCurrent();
            // Only a CachedScene at the head is drawn here.
            if (event instanceof CachedScene) {
                CachedScene cevt = (CachedScene)event;
                cevt.drawCached(g, x, y, width, height);
            }
        }
    }

    /**
     * Reads the colors from preferences with the stock palette as fallback, recolors the shared
     * sprites, and applies the colors to the images of the loaded slot, which is -1 after a reset.
     */
    public void applyFaceColors() {
        Color faceColor = new Color(this.loadInt("vol_face_color", Palette.YELLOW.toRgb()));
        Color bodyColor = new Color(this.loadInt("vol_body_color", Palette.DEFAULT.toRgb()));
        Color eyeColor = new Color(this.loadInt("vol_eye_color", Palette.NEAR_BLACK.toRgb()));
        SpriteCache.recolorSprites(faceColor, bodyColor, eyeColor, true);
        CharacterImages.applyColors(faceColor, bodyColor, eyeColor, this.loadedSaveIndex);
    }

    /**
     * mapScale is stored each time an event is queued, so the zoom survives a restart and onLoad
     * reads it back.
     */
    public void setEvent(GameEvent event) {
        this.saveDouble("map_scale", this.mapScale);
        this.commitPreferences();
        this.eventQueue.add(event);
    }

    /**
     * The fields change only when a camera exists, so a saved position always matches one the
     * camera actually took.
     */
    public void setCameraPosition(double x, double y) {
        Camera cam = this.getViewCamera();
        if (cam != null) {
            cam.setPosition(x, y);
            this.cameraX = x;
            this.cameraY = y;
        }
    }

    /**
     * Modes other than 1 leave the enabled lists as they are; flag 2 is overwritten on each call
     * and tracks whether the mode is 2.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode == 1) {
            this.enabledVolClasses.clear();
            CharacterClass[] vvalues = CharacterClass.values();
            for (int i = 0; i < vvalues.length; ++i) {
                this.enabledVolClasses.add(vvalues[i]);
            }
            this.enabledSkills.clear();
            SkillType[] svalues = SkillType.values();
            for (int i = 0; i < svalues.length; ++i) {
                this.enabledSkills.add(svalues[i]);
            }
        }
        this.setFlag(2, mode == 2);
    }

    public void disableVolClass(CharacterClass volClasses) {
        this.enabledVolClasses.remove(volClasses);
    }

    /**
     * The title is looked up in the game strings first. If that lookup gives an empty string, both
     * the title and the message come from the common strings; otherwise both come from the game
     * strings. The beep plays only for alerts that need a decision.
     */
    public void showAlert(String title, String message, boolean needsDecision) {
        if (needsDecision) {
            this.playSound("beep");
        }
        String captionText = ServiceLocator.getStrings().get(title);
        Strings str;
        if (captionText.equals("")) {
            captionText = ServiceLocator.getCommonStrings().get(title);
            str = ServiceLocator.getCommonStrings();
        } else {
            str = ServiceLocator.getStrings();
        }
        String messageText = str.get(message);
        ConfirmDialog alert = new ConfirmDialog("alert", messageText, captionText, needsDecision);
        alert.setVisible(true);
    }
}
