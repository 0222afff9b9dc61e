/*
 * Plays one story scene by running a JSON array of script commands, one step at a time, from
 * update(). update() steps characters, effects and blocking events, then checks frame waits,
 * blocking events, fades and waits on named ids before asking executeNextCommand() for the next
 * command. executeNextCommand() changes shared state: the event, character and effect lists, the
 * background and cover colors, the place caption and the wait fields. paint() draws that state in
 * layers. When the script ends, update() picks the next scene from the story id: a battle, the
 * world map or the ending.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.chat.screen.CachedScene;
import app.character.editor.BattleScene;
import app.character.editor.CharacterClass;
import app.engine.Button;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.GradientPaint;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.MathUtil;
import app.engine.core.TextSprite;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ストーリーイベント画面
 */
public class StoryEvent extends CachedScene {

    /**
     * コンストラクタ
     *
     * @param storyId ストーリーID
     */
    public StoryEvent(int storyId) {
        // The cover alpha starts at 255, so the scene is fully covered until a script command
        // lowers it or fades it. The timer of 240 keeps the skip button visible for that many
        // updates.
        mStoryId = storyId;
        mAlphaMask = 255;
        mTimer = 240;
        initialize();
    }

    /**
     * 次のコマンドを実行
     */
    private void executeNextCommand() {
        // Running past the end only sets the finished flag; update() switches scenes on its next
        // call. An empty script finishes on the first call.
        if (script.length() <= mPos) {
            mIsFinished = true;
            return;
        }
        try {
            // mPos is advanced before the command runs. A command that returns early or throws is
            // therefore never retried, and the next call moves on to the following one.
            JSONObject command = script.getJSONObject(mPos++);
            // 条件判断
            if ((!command.isNull("if") && !activity.isUnlocked(command.getInt("if")))
                    || (!command.isNull("not_if") && activity.isUnlocked(command.getInt("not_if")))) {
                // A gated-out command is dropped, and the following command is tried in the same
                // call. A run of failing gates is passed over within one frame.
                executeNextCommand();
                return;
            }
            // "ifs" needs every listed id unlocked, and "not_ifs" needs none of them unlocked. For
            // example, "ifs": [3, 5] with 5 still locked drops the command.
            if (!command.isNull("ifs")) {
                JSONArray array = command.getJSONArray("ifs");
                for (int i = array.length() - 1; i >= 0; --i) {
                    if (!activity.isUnlocked(array.getInt(i))) {
                        executeNextCommand();
                        return;
                    }
                }
            }
            if (!command.isNull("not_ifs")) {
                JSONArray array = command.getJSONArray("not_ifs");
                for (int i = array.length() - 1; i >= 0; --i) {
                    if (activity.isUnlocked(array.getInt(i))) {
                        executeNextCommand();
                        return;
                    }
                }
            }
            // Gates are checked before skipping is handled. A skip_to whose gate fails is dropped
            // like any other command and does not end the skip.
            String str = command.getString("command");
            // スキップは飛ばす
            if (mIsSkipping) {
                // While skipping, each command is discarded until a skip_to. That command clears
                // the flag, and the command after it runs in the same call.
                if (str.equals("skip_to")) mIsSkipping = false;
                executeNextCommand();
                return;
            }
            // 背景の覆いとskip_toの後だけ同じフレームで次のコマンドへ進む
            boolean isContinue = false;
            if (str.equals("message_event")) { // メッセージ表示
                // The window joins mEvents, so with event waiting on, the script halts until the
                // window reports finished.
                ScriptWindow scriptWindow = new ScriptWindow(command.getJSONArray("data"), activity);
                if (!command.isNull("id")) {
                    scriptWindow.setId(command.getString("id"));
                }
                if (!command.isNull("character_id")) {
                    String characterId = command.getString("character_id");
                    // Searching from the end makes the most recently added character with a
                    // matching id the listener. With no match, no listener is set.
                    for (int i = mCharacters.size() - 1; i >= 0; --i) {
                        CitizenSprite mapCharacter = mCharacters.get(i);
                        if (characterId.equals(mapCharacter.getId())) {
                            scriptWindow.setListener(mapCharacter);
                            break;
                        }
                    }
                }
                mEvents.add(scriptWindow);
            } else if (str.equals("character_event")) { // キャラ表示
                String id = command.getString("id");
                CitizenSprite mapCharacter = findCharacter(id);
                if (mapCharacter == null) {
                    // An unknown id without image_id ends the command with no effect. Creating a
                    // new character also needs is_male, and group defaults to 0.
                    if (command.isNull("image_id")) return;
                    int imageId = command.getInt("image_id");
                    boolean isMale = command.getBoolean("is_male");
                    int group = command.isNull("group") ? 0 : command.getInt("group");
                    mapCharacter = new CitizenSprite(id, imageId, isMale, group);
                    mCharacters.add(mapCharacter);
                }
                // is_wait, is_walking and update_dir_by_move count as true when absent. Every
                // other key is applied only when present, so absent keys leave an existing
                // character's settings unchanged.
                boolean isWait = command.isNull("is_wait") || command.getBoolean("is_wait");
                if (!command.isNull("x")) {
                    mapCharacter.setPosXCentered(command.getDouble("x"));
                }
                if (!command.isNull("y")) {
                    mapCharacter.setPosY(command.getDouble("y"));
                }
                if (!command.isNull("dir")) {
                    mapCharacter.setFlipped(command.getString("dir").equals("right"));
                }
                boolean isWalking = command.isNull("is_walking") || command.getBoolean("is_walking");
                if (!command.isNull("walk_kizami")) {
                    mapCharacter.setAnimPeriod(command.getInt("walk_kizami"));
                }
                boolean updateDirByMove = command.isNull("update_dir_by_move") || command.getBoolean("update_dir_by_move");
                // Both speed axes receive the same two flags, so a single command sets whether the
                // sprite turns with its motion and whether it walks.
                if (!command.isNull("speed_x")) {
                    mapCharacter.setVelocityX(command.getDouble("speed_x"), updateDirByMove, isWalking);
                }
                if (!command.isNull("speed_y")) {
                    mapCharacter.setVelocityY(command.getDouble("speed_y"), updateDirByMove, isWalking);
                }
                if (!command.isNull("move_count")) {
                    mapCharacter.setStopTick(command.getInt("move_count"));
                }
                if (!command.isNull("image_alpha")) {
                    mapCharacter.setAlpha(command.getInt("image_alpha"));
                }
                if (!command.isNull("image_alpha_delta")) {
                    mapCharacter.setFadeStep(command.getInt("image_alpha_delta"));
                }
                if (!command.isNull("is_talking")) {
                    mapCharacter.setAnimated(command.getBoolean("is_talking"));
                }
                if (!command.isNull("talk_with_body_moving")) {
                    mapCharacter.setStepping(command.getBoolean("talk_with_body_moving"));
                }
                if (!command.isNull("talk_kizami")) {
                    mapCharacter.setStepLength(command.getInt("talk_kizami"));
                }
                if (!command.isNull("is_depressed")) {
                    mapCharacter.setRaised(command.getBoolean("is_depressed"));
                }
                if (!command.isNull("is_look_down")) {
                    boolean isLookDown = command.getBoolean("is_look_down");
                    mapCharacter.setRaised(isLookDown);
                    if (isLookDown) mapCharacter.setPose(0);
                }
                if (!command.isNull("is_drop_to_knee")) {
                    mapCharacter.setShielded(command.getBoolean("is_drop_to_knee"));
                }
                if (!command.isNull("is_banzaing")) {
                    mapCharacter.setRunning(command.getBoolean("is_banzaing"));
                }
                if (!command.isNull("banzai_kizami")) {
                    mapCharacter.setRunPeriod(command.getInt("banzai_kizami"));
                }
                if (!command.isNull("is_damaged")) {
                    mapCharacter.setCrouching(command.getBoolean("is_damaged"));
                }
                if (!command.isNull("is_kamae")) {
                    mapCharacter.setLying(command.getBoolean("is_kamae"));
                }
                if (!command.isNull("is_attacking")) {
                    mapCharacter.setStunned(command.getBoolean("is_attacking"));
                }
                if (!command.isNull("is_laughing")) {
                    // When the optional keys are absent, the repeat defaults to an interval of 5
                    // and 3 times.
                    int interval = 5;
                    if (!command.isNull("laugh_kizami")) {
                        interval = command.getInt("laugh_kizami");
                    }
                    int times = 3;
                    if (!command.isNull("laugh_num")) {
                        times = command.getInt("laugh_num");
                    }
                    mapCharacter.startRepeat(command.getBoolean("is_laughing"), times, interval);
                }
                if (!command.isNull("is_victory")) {
                    mapCharacter.setKnockedOut(command.getBoolean("is_victory"));
                }
                if (!command.isNull("face_type")) {
                    String type = command.getString("face_type");
                    if (type.equals("normal")) mapCharacter.setPose(0);
                    else if (type.equals("depressed")) mapCharacter.setPose(2);
                    else if (type.equals("damaged")) mapCharacter.setPose(1);
                }

                // A character is put in mEvents only if it is moving, waiting is wanted and it is
                // not already there. update() takes it out once it stops. Characters are stepped
                // only through mCharacters, so one in mEvents is not stepped twice.
                if (mapCharacter.isMoving()) {
                    if (!mEvents.contains(mapCharacter) && isWait) {
                        mEvents.add(mapCharacter);
                    }
                }
            } else if (str.equals("voltage_rule_event")) {
                // The scroll blocks like any event. When it finishes, update() sets the cover
                // alpha to 180.
                mEvents.add(new RuleScroll());
            } else if (str.equals("knockout_table_event")) {
                // The cover alpha is set to 0 so the table is seen unobscured. When the table
                // finishes, update() raises the alpha to 180.
                mEvents.add(new BracketScene(command.getInt("level"), activity.getKnockoutStageEnemies(), activity.getKnockoutStageOrders()));
                mAlphaMask = 0;
            } else if (str.equals("show_place")) { // 場所表示
                // Without a key the caption is looked up per story. Story 12, for example, uses
                // "story12_place".
                String key = command.isNull("key") ? "story" + mStoryId + "_place" : command.getString("key");
                String name = ServiceLocator.getStrings().get(key);
                // Only the first "$message(" is expanded; its key runs up to the first ')' in the
                // name after it. "$message(" is 9 characters, so pos + 9 is the key's first
                // character.
                int pos = name.indexOf("$message(");
                if (pos != -1) {
                    int end = name.indexOf(")", pos);
                    String msgKey = name.substring(pos + 9, end);
                    // replace substitutes every copy of that exact token. For example, "Near
                    // $message(town)", where key town maps to "Riverside", becomes "Near
                    // Riverside".
                    name = name.replace("$message(" + msgKey + ")", ServiceLocator.getStrings().get(msgKey));
                }
                // The caption is advanced in update(). At 170 elapsed updates its fade color and
                // speed are reset, and at 270 it is dropped.
                mPlaceWindow = new TextSprite(new Font(20), name, false, 20, 70);
                mPlaceWindow.setStyle(255, 255, 255, 0, 255, 255, 255, 255, 0, 0, 0, 5);
                mPlaceWindow.setSpeed(-0.5);
                mPlaceWindow.setDuration(50);
            } else if (str.equals("background_color")) { // 背景帯を指定
                String colorSpec = command.getString("color");
                // "black" leaves the bottom color null, so paintBackground() fills one solid color
                // instead of a gradient.
                if (colorSpec.equals("black")) {
                    mTopColor = Color.BLACK;
                    mBottomColor = null;
                } else if (colorSpec.equals("blue_sky")) {
                    mTopColor = new Color(255, 255, 255);
                    mBottomColor = new Color(130, 180, 255);
                } else if (colorSpec.equals("forest_green")) {
                    mTopColor = new Color(0, 25, 0);
                    mBottomColor = new Color(55, 120, 55);
                } else if (colorSpec.equals("swamp_color")) {
                    mTopColor = new Color(90, 115, 90);
                    mBottomColor = new Color(105, 115, 88);
                } else if (colorSpec.equals("night")) {
                    mTopColor = new Color(30, 0, 128);
                    mBottomColor = new Color(30, 30, 30);
                } else {
                    // Any other value must list six integers separated by commas and optional
                    // spaces. For example, "10, 20,30,40,50,60" gives a top of (10,20,30) and a
                    // bottom of (40,50,60).
                    String[] colorStr = colorSpec.split(",[ ]*");
                    mTopColor = new Color(Integer.parseInt(colorStr[0]), Integer.parseInt(colorStr[1]), Integer.parseInt(colorStr[2]));
                    mBottomColor = new Color(Integer.parseInt(colorStr[3]), Integer.parseInt(colorStr[4]), Integer.parseInt(colorStr[5]));
                }
            } else if (str.equals("background_image")) { // 背景画像
                // is_reverse is optional, and the previous mirror setting is kept when it is
                // absent.
                mBackgroundImage = new Image(command.getString("image"));
                if (!command.isNull("is_reverse")) {
                    mIsReverseBackground = command.getBoolean("is_reverse");
                }
            } else if (str.equals("background_cover")) { // スクリーン全体を上から覆う
                // Absent channels default to 0 and absent alpha to 255, an opaque black. The cover
                // changes at once, with no fade.
                if (command.isNull("red")) {
                    mCoverRed = 0;
                } else {
                    mCoverRed = command.getInt("red");
                }
                if (command.isNull("green")) {
                    mCoverGreen = 0;
                } else {
                    mCoverGreen = command.getInt("green");
                }
                if (command.isNull("blue")) {
                    mCoverBlue = 0;
                } else {
                    mCoverBlue = command.getInt("blue");
                }
                if (command.isNull("alpha")) {
                    mAlphaMask = 255;
                } else {
                    mAlphaMask = command.getInt("alpha");
                }
                isContinue = true;
            } else if (str.equals("fadein") || str.equals("fadeout")) { // スクリーン全体を上から覆う(演出用)
                if (command.isNull("red")) {
                    mCoverRed = 0;
                } else {
                    mCoverRed = command.getInt("red");
                }
                if (command.isNull("green")) {
                    mCoverGreen = 0;
                } else {
                    mCoverGreen = command.getInt("green");
                }
                if (command.isNull("blue")) {
                    mCoverBlue = 0;
                } else {
                    mCoverBlue = command.getInt("blue");
                }
                // A fade-in starts at 255 and moves by -5 each update, reaching 0 after 51
                // updates. A fade-out runs the other way. update() applies the steps.
                if (str.equals("fadein")) {
                    mAlphaMask = 255;
                    mFadeStep = -5;
                } else {
                    mAlphaMask = 0;
                    mFadeStep = 5;
                }
                mIsFading = true;
            } else if (str.equals("bgm")) {
                String key = command.getString("key");
                // Key "off" only stops the music. Any other key stops the current track and starts
                // the new one, looping unless "loop" is false.
                if (key.equals("off")) {
                    ServiceLocator.getBgmPlayer().stop();
                } else {
                    boolean isLoop = true;
                    if (!command.isNull("loop")) {
                        isLoop = command.getBoolean("loop");
                    }
                    ServiceLocator.getBgmPlayer().stop();
                    ServiceLocator.getBgmPlayer().playLooping(key, isLoop);
                }
            } else if (str.equals("sound")) { // 効果音を鳴らす
                activity.playSound(command.getString("key"));
            } else if (str.equals("wait")) { // OPT:指定でメッセージ表示時ウエイトを無効 ID:指定で指定アニメーションウエイト 指定なしで全体ウエイト
                // Only one branch runs, in the order id, count, opt, bare. A bare wait turns on
                // waiting for every blocking event and fade.
                if (!command.isNull("id")) {
                    mWaitEventIDs.add(command.getString("id"));
                } else if (!command.isNull("count")) {
                    // The target is an absolute frame. For example, count 100 and "count": 30 give
                    // 130, and update() holds the script until count reaches 130.
                    mWaitFrame = count + command.getInt("count");
                } else if (!command.isNull("opt")) {
                    String opt = command.getString("opt");
                    // An opt value other than "none" changes nothing.
                    if (opt.equals("none")) mIsWaitingForEvent = false;
                } else {
                    mIsWaitingForEvent = true;
                }
            } else if (str.equals("flag")) {
                int id = command.getInt("id");
                boolean isUnlocked = command.getBoolean("value");
                // The flag written here is the one read by the if/not_if gates of later commands.
                activity.setFlag(id, isUnlocked);
            } else if (str.equals("fire_event")) {
                String posStartId = command.getString("base_position");
                String posEndId = command.getString("target_position");
                CitizenSprite posStart = findCharacter(posStartId);
                CitizenSprite posEnd = findCharacter(posEndId);
                // Both position ids must name existing characters, or the call throws and the
                // catch ends the command. The ball aims 100 units right of the target's x.
                VoltBall ball = new VoltBall(posStart.getPosX(), posStart.getPosY(), posEnd.getPosX() + 100, posEnd.getPosY());
                // Unlike character_event, is_wait defaults to false here. Waited projectiles go
                // into mEvents, which can hold the script. The rest go into mEffects, which never
                // does.
                boolean isWait = !command.isNull("is_wait") && command.getBoolean("is_wait");
                if (isWait) {
                    mEvents.add(ball);
                } else {
                    mEffects.add(ball);
                }
            } else if (str.equals("arrow_event")) {
                String posStartId = command.getString("base_position");
                String posEndId = command.getString("target_position");
                CitizenSprite posStart = findCharacter(posStartId);
                CitizenSprite posEnd = findCharacter(posEndId);
                // The arrow aims 30 units left of the target's x and is otherwise placed like the
                // ball above.
                ArrowShot arrow = new ArrowShot(posStart.getPosX(), posStart.getPosY(), posEnd.getPosX() - 30, posEnd.getPosY());
                boolean isWait = !command.isNull("is_wait") && command.getBoolean("is_wait");
                if (isWait) {
                    mEvents.add(arrow);
                } else {
                    mEffects.add(arrow);
                }
            } else if (str.equals("finish")) {
                // Without an id the whole story ends. With an id, only the newest event with that
                // id is disposed and removed.
                if (command.isNull("id")) {
                    mIsFinished = true;
                } else {
                    String id = command.getString("id");
                    for (int i = mEvents.size() - 1; i >= 0; --i) {
                        GameEvent event = mEvents.get(i);
                        if (id.equals(event.getId())) {
                            event.dispose();
                            mEvents.remove(i);
                            break;
                        }
                    }
                }
            } else if (str.equals("skip_to")) {
                // skip_to does nothing when not skipping except let the next command run in the
                // same frame.
                isContinue = true;
            }
            // Continuing recurses, so consecutive cover and skip_to commands all run within one
            // update.
            if (isContinue) executeNextCommand();
        } catch (Exception e) {
            // Any exception ends this call quietly. Because mPos was already advanced, the next
            // update goes on with the following command.
            return;
        }
    }

    /**
     * キャラクターを検索
     *
     * @param id ID
     * @return キャラクター
     */
    private CitizenSprite findCharacter(String id) {
        // Searching from the end makes the newest character win when ids repeat. The method
        // returns null when none matches.
        for (int i = mCharacters.size() - 1; i >= 0; --i) {
            CitizenSprite mapCharacter = mCharacters.get(i);
            if (id.equals(mapCharacter.getId())) {
                return mapCharacter;
            }
        }
        return null;
    }

    /**
     * 背景を描画
     *
     * @param g2D 描画対象
     */
    private void paintBackground(Graphics g2D) {
        if ((mTopColor == null) && (mBottomColor == null)) {
            g2D.setColor(Color.BLACK);
            g2D.fillRect(0, 0, width, height);
        } else {
            Color top = mTopColor;
            Color bottom = mBottomColor;
            if (top == null) top = bottom;
            if (bottom == null) bottom = top;
            // The colors are compared by reference. The solid fill runs when one side was null and
            // copied from the other, and whenever both fields hold the same object.
            if (top != bottom) {
                g2D.setPaint(new GradientPaint(0, 0, top, 0, height, bottom));
                g2D.fillRect(0, 0, width, height);
                g2D.setPaint(null);
            } else {
                g2D.setColor(top);
                g2D.fillRect(0, 0, width, height);
            }
        }
        if (mBackgroundImage != null) {
            g2D.save();
            // The image is drawn at double size and centered horizontally. For example, width 800
            // and an image 300 wide give an offset of (800 - 600) / 2 = 100.
            g2D.translate((width - mBackgroundImage.getWidth() * 2) / 2, 0.0);
            g2D.scale(2.0);
            g2D.drawImage(mBackgroundImage, 0, 0, mIsReverseBackground, false);
            g2D.restore();
        }
    }

    @Override
    public void dispose() {
        // Events, characters and effects each own resources and are disposed before the scene
        // itself.
        for (int i = mEvents.size() - 1; i >= 0; --i) {
            mEvents.get(i).dispose();
        }
        for (int i = mCharacters.size() - 1; i >= 0; --i) {
            mCharacters.get(i).dispose();
        }
        for (int i = mEffects.size() - 1; i >= 0; --i) {
            mEffects.get(i).dispose();
        }

        super.dispose();
    }

    @Override
    public boolean onTouch(double x, double y, int button) {
        if (skipButton.contains(x, y)) {
            // ポップアップ時はスキップ禁止
            for (int i = mEvents.size() - 1; i >= 0; --i) {
                if (mEvents.get(i) instanceof ScriptWindow) {
                    if (((ScriptWindow) mEvents.get(i)).hasOptions()) return false;
                }
            }
            // A text alpha of 0 marks the button as hidden. A first tap reveals it for another 240
            // updates, and a second tap while shown starts the skip.
            if (skipButton.getTextColor().getAlpha() == 0) {
                skipButton.setTextColor(Color.WHITE);
                skipButton.setBackground(Color.BLACK);
                mTimer = 240;
            } else {
                skipButton.setTextColor(new Color(255, 255, 255, 0));
                skipButton.setBackground(new Color(0, 0, 0, 0));
                mCanClear = true;
                mIsSkipping = true;
            }
            return true;
        }
        // Events are offered the touch newest first, and the first that accepts it stops the
        // search.
        for (int i = mEvents.size() - 1; i >= 0; --i) {
            if (mEvents.get(i).onTouch(x, y, button)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初期化処理
     */
    @Override
    protected void init() {
        // Music is stopped before the script starts, so a scene stays silent until a bgm command
        // runs.
        ServiceLocator.getBgmPlayer().stop();

        mTopColor = Color.BLACK;
        // Stories 27, 1002 and 1003 create or advance the knockout stage before their scripts run,
        // so knockout_table_event sees current data.
        if (mStoryId == 27) {
            // 新規ブロック表を生成
            activity.generateKnockoutStage();
        } else if ((mStoryId == 1002) || (mStoryId == 1003)) {
            // 進行
            activity.advanceKnockoutStage();
        }

        skipButton = new Button(ServiceLocator.getCommonStrings().get("skip"));
        skipButton.setPadding(6, 6);
        skipButton.setFont(new Font(18));
        skipButton.setEnabled(true);
        skipButton.setTextColor(Color.WHITE);
        skipButton.setBackground(Color.BLACK);
        addComponent(skipButton);
        relayout();

        mEvents = new SelectableList<>();
        mWaitEventIDs = new SelectableList<>();
        mCharacters = new SelectableList<>();
        mEffects = new SelectableList<>();
        // Story 36 loads no script. It finishes on the first command call and goes straight to the
        // ending.
        if (mStoryId != 36) script = activity.loadJson("story" + mStoryId + ".json");
        if (script == null) script = new JSONArray();
    }

    @Override
    protected void paint(Graphics g) {
        paintBackground(g);
        // ソートして描画
        boolean sorted = true;
        // Bubble sort orders characters by descending y, and by descending x when y is equal. Each
        // pass shortens the range by one, and sorting stops after a pass with no swap. An empty
        // list ends at once.
        int lastIndex = mCharacters.size();
        while (sorted) {
            --lastIndex;
            sorted = false;
            for (int i = 0; i < lastIndex; ++i) {
                CitizenSprite c1 = mCharacters.get(i);
                CitizenSprite c2 = mCharacters.get(i + 1);
                double y1 = c1.getPosY();
                double y2 = c2.getPosY();
                // For example, y values [10, 40] are swapped to [40, 10]. Drawing from the end
                // then paints y 10 first and y 40 on top, so lower characters overlap higher ones.
                if ((y1 < y2) || ((y1 == y2) && (c1.getPosX() < c2.getPosX()))) {
                    mCharacters.insert(i, mCharacters.remove(i + 1));
                    sorted = true;
                }
            }
        }
        // Characters are drawn first, then effects, then blocking events. Characters in mEvents
        // are skipped there because they were already drawn.
        for (int i = mCharacters.size() - 1; i >= 0; --i) {
            mCharacters.get(i).draw(g);
        }
        for (int i = mEffects.size() - 1; i >= 0; --i) {
            mEffects.get(i).draw(g);
        }
        for (int i = mEvents.size() - 1; i >= 0; --i) {
            GameEvent event = mEvents.get(i);
            if ((event instanceof CitizenSprite) == false) {
                event.draw(g);
            }
        }
        // The cover lies over everything except the place caption, so captions stay readable
        // during fades.
        if (mAlphaMask != 0) {
            g.setColor(new Color(mCoverRed, mCoverGreen, mCoverBlue, mAlphaMask));
            g.fillRect(0, 0, width, height);
        }
        if (mPlaceWindow != null) {
            mPlaceWindow.draw(g);
        }
    }

    /**
     * 更新処理
     */
    @Override
    protected void update() {
        if (mIsFinished) {
            // Odd ids 1–35 and any id of 1000 or more lead to a battle. Even ids 2–36 count as
            // cleared story steps.
            if (((1000 <= mStoryId)
                    || (1 <= mStoryId) && (mStoryId <= 35) && (mStoryId % 2 == 1))) {
                if (mStoryId == 35) {
                    if (activity.isUnlocked(1)) {
                        // At the last battle, an unlocked flag 1 takes both knight classes out of
                        // use.
                        activity.disableVolClass(CharacterClass.KNIGHT_M);
                        activity.disableVolClass(CharacterClass.KNIGHT_F);
                    }
                }
                BattleScene battleScene = new BattleScene(mStoryId, null, true);
                battleScene.setGradientColors(mTopColor, mBottomColor);
                Image image;
                // Ids 27–35, 1002 and 1003 always use bg_voltage.png. Other battles reuse the
                // story's last background image, which may be null.
                if ((27 <= mStoryId) && (mStoryId <= 35)
                        || (mStoryId == 1002) || (mStoryId == 1003)) {
                    image = new Image("bg_voltage.png");
                } else {
                    image = mBackgroundImage;
                }
                battleScene.setBackground(image);
                if (mStoryId == 1) battleScene.setBattleMusic("battle1");
                else if ((29 <= mStoryId) && (mStoryId <= 31)) battleScene.setBattleMusic("boss");
                else if (mStoryId == 33) battleScene.setBattleMusic("king_battle");
                else if (mStoryId == 35) battleScene.setBattleMusic("last_battle");

                // Integer division comes first. For example, story 27 gives 13, and the stage is
                // set to 14.
                activity.setStage(MathUtil.round(mStoryId / 2) + 1);
                activity.setEvent(battleScene);
                battleScene.reset();
            } else if ((2 <= mStoryId) && (mStoryId <= 36) && (mStoryId % 2 == 0)) {
                // For example, story 20 marks 10 cleared. Story 36 goes to the ending without
                // saving, and other ids save to slot 0 and return to the world map.
                activity.setCleared(MathUtil.round(mStoryId / 2));
                activity.setStage(0);
                ServiceLocator.getBgmPlayer().stop();
                if (mStoryId == 36) {
                    activity.setEvent(new EndingScreen());
                } else {
                    activity.saveGame(0);
                    activity.setEvent(new WorldMapScene());
                }
            }
            // Ids outside both ranges, such as 0 or 40, set no next scene and are only disposed.
            dispose();
            return;
        } else {
            if (mTimer > 0) {
                --mTimer;
                // After 240 frames the button turns fully transparent; onTouch reads that
                // alpha to tell hidden from shown.
                if (mTimer == 0) {
                    // This changes the look only. onTouch() treats alpha 0 as hidden, so the next
                    // tap reveals the button instead of skipping.
                    skipButton.setTextColor(new Color(255, 255, 255, 0));
                    skipButton.setBackground(new Color(0, 0, 0, 0));
                }
            }
            // This runs once per skip request. Everything on screen is disposed, and the skip flag
            // drops commands until skip_to.
            if (mCanClear) {
                // スキップ
                mCanClear = false;
                skipButton.setBackground(new Color(0, 0, 0, 0));
                for (int i = mEvents.size() - 1; i >= 0; --i) {
                    mEvents.get(i).dispose();
                }
                mEvents.clear();
                for (int i = mCharacters.size() - 1; i >= 0; --i) {
                    mCharacters.get(i).dispose();
                }
                mCharacters.clear();
                for (int i = mEffects.size() - 1; i >= 0; --i) {
                    mEffects.get(i).dispose();
                }
                mEffects.clear();
                mPlaceWindow = null;
                // A pending frame wait is cut to its last frame instead of being cancelled.
                if (count < mWaitFrame) count = mWaitFrame - 1;
                // A partly open cover is faded to opaque black. A rising fade's step is kept, and
                // any other is set to 5.
                if (mAlphaMask < 255) {
                    if (mFadeStep <= 0) mFadeStep = 5;
                    mCoverRed = 0;
                    mCoverGreen = 0;
                    mCoverBlue = 0;
                    mIsFading = true;
                }
            }
        }
        // Characters step before effects and events, so a character that stops this frame leaves
        // mEvents below.
        for (int i = mCharacters.size() - 1; i >= 0; --i) {
            mCharacters.get(i).step();
        }
        for (int i = mEffects.size() - 1; i >= 0; --i) {
            GameEvent event = mEffects.get(i);
            event.step();
            if (event.isFinished()) {
                // Finished effects are only removed here, not disposed.
                mEffects.remove(i);
            }
        }
        // Removal runs from the end, so indices of unvisited events stay valid.
        for (int i = mEvents.size() - 1; i >= 0; --i) {
            GameEvent event = mEvents.get(i);
            boolean isCharacter = event instanceof CitizenSprite;
            if (!isCharacter) event.step();
            // 終了したイベントと止まったキャラクターを外す
            if (event.isFinished() || (isCharacter && (!((CitizenSprite) event).isMoving()))) {
                // Ending a rule scroll or knockout table leaves the screen dimmed at 180, not
                // cleared.
                if ((event instanceof RuleScroll) || (event instanceof BracketScene)) {
                    mAlphaMask = 180;
                }
                mEvents.remove(i);
            }
        }
        if (mPlaceWindow != null) {
            mPlaceWindow.update();
            int elapsed = mPlaceWindow.getElapsed();
            // The exact values 170 and 270 assume the caption's elapsed count rises by one per
            // update.
            if (elapsed == 170) {
                mPlaceWindow.setFadeColor(255, 255, 255, 0);
                mPlaceWindow.setSpeed(-0.5);
            } else if (elapsed == 270) {
                mPlaceWindow = null;
            }
        }
        if (mIsFading) {
            // The fade stops once alpha reaches or passes 0 or 255. Steps of 5 from 0 or 255 land
            // on those ends exactly.
            mAlphaMask += mFadeStep;
            if ((mAlphaMask <= 0) || (255 <= mAlphaMask)) mIsFading = false;
        }
        // ウエイト中は先に進まない
        if (count < mWaitFrame) return;
        // With event waiting on, any blocking event or a running fade holds the script. With it
        // off, only frame and id waits apply.
        if (mIsWaitingForEvent && ((mEvents.size() != 0) || mIsFading)) return;

        // オーダー待ち
        if (mWaitEventIDs.size() != 0) {
            // An id is released once no event in mEvents has it. The script resumes only after
            // every listed id is released.
            for (int i = mWaitEventIDs.size() - 1; i >= 0; --i) {
                String id = mWaitEventIDs.get(i);
                boolean isEnd = true;
                for (int j = mEvents.size() - 1; j >= 0; --j) {
                    if (id.equals(mEvents.get(j).getId())) {
                        isEnd = false;
                        break;
                    }
                }
                if (isEnd) mWaitEventIDs.remove(i);
            }
            if (mWaitEventIDs.size() != 0) return;
        }
        // At most one command chain runs per update, once all the waits above have passed.
        executeNextCommand();
    }

    @Override
    protected void layout() {
        // Keeps the skip button 8 pixels from the top and right edges at any width.
        skipButton.setPosition(width - skipButton.getWidth() - 8, 8);
    }

    /**
     * タイマー
     */
    private int mTimer;

    /**
     * 色
     */
    private int mAlphaMask;
    /**
     * RGB channels of the full-screen cover, each 0–255. Cover, fade and skip commands set them.
     */
    private int mCoverRed;
    private int mCoverGreen;
    private int mCoverBlue;
    /**
     * Change in cover alpha per update while fading: -5 for a fade-in, 5 for a fade-out or skip.
     */
    private int mFadeStep;

    /**
     * ストーリーID
     */
    private int mStoryId;
    /**
     * スクリプト
     */
    private JSONArray script;
    /**
     * スクリプト位置
     */
    private int mPos;
    /**
     * 生き残ってるイベント
     */
    private SelectableList<GameEvent> mEvents;
    /**
     * 終了待機するイベントID
     */
    private SelectableList<String> mWaitEventIDs;
    /**
     * イベントキャラクター
     */
    private SelectableList<CitizenSprite> mCharacters;
    /**
     * エフェクト
     */
    private SelectableList<GameEvent> mEffects;
    /**
     * 終了フラグ
     */
    private boolean mIsFinished;
    /**
     * スキップフラグ
     */
    private boolean mIsSkipping;
    /**
     * イベント待機中フラグ
     */
    private boolean mIsWaitingForEvent;
    /**
     * True while update() is moving the cover alpha toward 0 or 255. A running fade blocks the
     * script when event waiting is on.
     */
    private boolean mIsFading;
    /**
     * 場所表示
     */
    private TextSprite mPlaceWindow;
    /**
     * スキップボタン
     */
    private Button skipButton;
    /**
     * 背景帯の色
     */
    private Color mTopColor;
    /**
     * Either color may be null. With both null the background is black, and with one null it is
     * that color solid.
     */
    private Color mBottomColor;
    /**
     * 背景イメージ
     */
    private Image mBackgroundImage;
    /**
     * Passed to drawImage each paint and set only by background_image commands that supply
     * is_reverse.
     */
    private boolean mIsReverseBackground;
    /**
     * ウェイト
     */
    private int mWaitFrame;
    /**
     * スキップクリアフラグ
     */
    private boolean mCanClear;
}
