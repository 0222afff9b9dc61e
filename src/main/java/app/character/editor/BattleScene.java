/*
 * Runs one battle screen on top of a chat dialog. It draws the backdrop, unit icons, target
 * frames, status boxes and result banners, and turns touches into commands. When the battle ends
 * it moves on to the next story event or to a game over screen. Commands go through issueCommand,
 * which queues a SkillAction on the EffectManager and reports the move to the AI; update plays the
 * queued effects one at a time and starts the round once both parties and the formation are set.
 * The phase field drives the flow: 100 shows an intro message, 1 opens the party menu, 2 fades out
 * and leaves, and 0 hands the overlay to the parent dialog. The shared count field times blinking,
 * pulsing and fades, while targetIndices, ownSide and command hold a pending target choice between
 * touches.
 */
package app.character.editor;

import app.battle.action.BattleStartEffect;
import app.battle.action.ResultScene;
import app.battle.action.SkillAction;
import app.chat.message.Message;
import app.chat.message.ui.CommandButton;
import app.chat.message.ui.Snowflake;
import app.chat.screen.ChatDialog;
import app.volunteer.view.PartyMenu;
import app.engine.core.Graphics;
import app.engine.core.Color;
import app.engine.core.ConfirmDialog;
import app.engine.core.ConfirmListener;
import app.engine.core.Easing;
import app.engine.core.Font;
import app.engine.GradientPaint;
import app.engine.core.Image;
import app.engine.core.MathUtil;
import app.engine.core.Point;
import app.engine.core.RandomSource;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import app.engine.core.TextSprite;
import app.engine.Clock;
import app.engine.core.Component;
import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;
import jp.ne.valrevex.android.game.voltage_rpg.map.GameOverScreen;
import jp.ne.valrevex.android.game.voltage_rpg.map.StoryEvent;
import jp.ne.valrevex.util.andr_applet.game.scene.EffectManager;

/**
 * Side A is treated as the player's party: ally targets are looked up in it, and touches right of
 * the screen centre select among its members.
 */
public class BattleScene extends ChatDialog implements PartySelectListener {

  /** Фигурка Снежинка */
  private Snowflake[] snowflakes;
  /** Генератор случайных чисел */
  private RandomSource random;
  /** Ссылка на игровой ап */
  private VoltageRpgApplet game;
  /** id сцены */
  private int stageId;

  /** Фон (если не задан, стандартный) */
  private Image background;
  /** Градиент бэкграунда: начальный цвет */
  private Color gradientTop;
  /** Градиент бэкграунда: конечный цвет */
  private Color gradientBottom;

  /** Битва */
  private BattleField battleField;
  /** Эффекты */
  private EffectManager effects;

  /** Кнопки с командами атаки */
  private CommandButton[] commandButtons;
  /** ボタン(取り消し) */
  private CommandButton targetCancelButton;
  /** Сколько раз кнопка замещения ещё остаётся отключённой */
  private int deputyCount;
  /** Сообщение на экране */
  private String message;
  /** Результат битвы */
  private int resultCode;
  /** Целевые юниты */
  private int[] targetIndices;
  /** Сторона, на которой находятся целевые юниты */
  private boolean ownSide;

  /** Команда, ожидающая выбора цели */
  private String command;
  /** イベントシーン */
  private PartyMenu partyEvent;
  /** Строки результата (их может быть 1 или более) */
  private TextSprite[] resultTexts;
  /** Is deciding opposing team? */
  private boolean decidingParty;
  /** Вступительное сообщение уже показано? */
  private boolean introShown;

  /** Есть запрос на отмену битвы? */
  private boolean giveUpRequested;

  /** Название музыкального трека для битвы */
  private String musicName;

  /** Analyzes The Player's Actions and Decides a Move */
  private BattleAi aiPlayer;
  /** Выбранная единица */
  private Actor selectedUnit;

  /**
   * Stage -1 is the free battle: it keeps enemyId at -1 and opens the party menu with its last
   * flag set to true.
   */
  public BattleScene() {
    this(-1, null, true);
  }


  public BattleScene(int stage_id, String title, boolean fromMid) {
    super(title, fromMid);
    stageId = stage_id;
    battleField = new BattleField();
    effects = new EffectManager();
    // The AI is always a StageAi, which onPartySelected relies on when it casts aiPlayer to load
    // the stage.
    aiPlayer = new StageAi(this, ServiceLocator.getStrings().get("computer"));
    setComputerMessage(aiPlayer);
    // Starts empty so that update and drawOverlay can loop over it before any result exists.
    snowflakes = new Snowflake[]{};

    random = ServiceLocator.random();
    game = (VoltageRpgApplet) ServiceLocator.getApplet();
    initialize();
  }


  /**
   * Update Command Buttons
   *
   * @param shown Visible
   */
  private final void updateCommandButtons(boolean shown) {
    // Buttons are created in init, so calls made before init return here.
    if (commandButtons == null) return;
    for (int i = 0; i < commandButtons.length; i++) {
      commandButtons[i].setActive(shown);
      // After a DEPUTY command deputyCount is set to 2, so the DEPUTY button stays disabled for
      // the next two showings: count 2 disables it and leaves 1, count 1 disables it and leaves 0,
      // and count 0 leaves it active.
      if (shown && SkillType.DEPUTY.toString().equals(commandButtons[i].getTag())) {
        if (deputyCount == 0) {
          //ok
        } else {
          commandButtons[i].setActive(false);
          deputyCount--;
        }
      }
      // Skill buttons: disable reactive skills and skills the active unit lacks
      if (2 <= i) {
        // A tag that is not a SkillType name makes valueOf throw, and the empty catch leaves that
        // button as already set.
        try {
          SkillType skillType = SkillType.valueOf(commandButtons[i].getTag());
          if (skillType != null) {
            if (skillType.isReactive() || !battleField.getActiveUnit().hasSkill(skillType)) {
              commandButtons[i].setActive(false);
            }
          }
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Builds the info shown in a unit's status box
   *
   * @param u 表示させたい単位
   */
  private final UnitInfo buildUnitInfo(Actor u) {
    // The acting unit gets the turn label whatever its side; other right-side units read as the
    // player's team and the rest as the opponent.
    String s = u == battleField.getActiveUnit() ? "vol_ones_turn" : u.isRightSide() ? "vol_my_team" : "vol_opponent_team";
    Strings strings = ServiceLocator.getStrings();
    UnitInfo ui = new UnitInfo();

    // Opponent details are hidden outside the player's turn: the name becomes ??? and every stat
    // becomes the question string.
    String prefix = u.isRightSide() || battleField.isPlayerTurn() ? u.getData().getName() : "???";
    ui.title = prefix;
    // A four-space gap separates a non-empty name from the bracketed label.
    if (prefix.length() != 0) {
      ui.title += "    ";
    }
    ui.title += strings.get("opening_parenthesis");
    ui.title += strings.get(s);
    ui.title += strings.get("closing_parenthesis");
    if (u.isRightSide() || battleField.isPlayerTurn()) {
      ui.hp = u.getHp() + " / " + u.getMaxHp();
      ui.power = "" + u.getPower();
      ui.speed = "" + u.getSpeed();

      SkillType[] type = u.getSkills();
      ui.skills = new String[type.length];
      for (int k = 0; k < type.length; k++) {
        // Skills the unit no longer has are left null, and drawStatusBox skips them.
        if (u.hasSkill(type[k])) {
          ui.skills[k] = strings.get(type[k].getKey());
        } else {
          ui.skills[k] = null;
        }
      }
    } else {
      // A single question-string row replaces the whole skill list.
      String question = strings.get("vol_question");
      ui.speed = ui.power = ui.hp = question;
      ui.skills = new String[]{question};
    }
    return ui;
  }

  /**
   * The touch area is 800 px wide, centred on the draw width, and runs from 0 to 376 px high; for
   * example, a draw width of 1200 gives x from 200 to 1000.
   */
  public static int getAreaBottom() {
    return 200 + 88 * 2;
  }

  public static int getAreaLeft() {
    return (ServiceLocator.getApplet().getDrawWidth() - 800) / 2;
  }

  public static int getAreaRight() {
    return (ServiceLocator.getApplet().getDrawWidth() + 800) / 2;
  }

  public static int getAreaTop() {
    return 0;
  }

  /**
   * Used when thinking ends; unlike updateCommandButtons, it hides the buttons instead of only
   * deactivating them.
   */
  private final void hideCommandButtons() {
    for (int i = 0; i < commandButtons.length; i++) {
      commandButtons[i].setVisible(false);
    }
    targetCancelButton.setVisible(false);
  }

  /**
   * ユニット詳細の情報を表示
   *
   * @param canvas
   */
  private final void drawUnitInfo(Graphics canvas) {
    // Draw Information Bar Of Selected Unit
    int zoneStart = drawStatusBox(canvas, buildUnitInfo(selectedUnit), 5);
    // ...and the active unit's box beside it while thinking
    if (isThinking()) {
      // The first box is drawn at x 5 and returns its width; the second box starts at that width
      // plus 10.
      UnitInfo activeInfo = buildUnitInfo(battleField.getActiveUnit());
      zoneStart += 10;
      drawStatusBox(canvas, activeInfo, MathUtil.round(zoneStart));
    }
  }

  /**
   * Draws a unit's status box at the given x position and returns its width
   *
   * @param canvas Canvas
   * @param unit   単位
   * @param xe     Box X coordinate
   */
  private final int drawStatusBox(Graphics canvas, UnitInfo unit, int xe) {
    Strings strings = ServiceLocator.getStrings();
    String[] s = new String[4];
    s[0] = ServiceLocator.getStrings().get("vol_hp");
    s[1] = ServiceLocator.getStrings().get("vol_power");
    s[2] = ServiceLocator.getStrings().get("vol_speed");
    s[3] = ServiceLocator.getStrings().get("vol_skill");
    Font f = new Font(Font.DEFAULT_FACE, 16);
    canvas.setFont(f);
    // width1 ends as the widest of the four stat headings.
    int width1 = canvas.stringWidth(s[0]);
    for (int n = 1; n < 4; n++) {
      int w = canvas.stringWidth(s[n]);
      if (width1 < w) {
        width1 = w;
      }
    }
    // width2 starts at the HP text width; the loop below stops before index 0, which holds that
    // same HP text, and widens width2 to the longest value.
    int width2 = canvas.stringWidth(unit.hp);

    SelectableList list = new SelectableList<String>();
    list.add(unit.hp);
    list.add(unit.power);
    list.add(unit.speed);
    for (int i = 0; i < unit.skills.length; i++) {
      if (unit.skills[i] != null) {
        list.add(unit.skills[i]);
      }
    }
    for (int i = list.size() - 1; i > 0; i--) {
      int w = canvas.stringWidth((String) list.get(i));
      if (width2 < w) {
        width2 = w;
      }
    }
    // Box width is labels plus 20 plus values, raised to the title width if that is larger, then
    // 12 px padding on each side; for example, labels 40, values 60 and title 150 give 150 + 24 =
    // 174.
    int width = width1 + 20 + width2;
    int width_tile = canvas.stringWidth(unit.title);
    if (width < width_tile) {
      width = width_tile;
    }
    width += 12 * 2;
    int y = 5;
    // Height is fixed at 168 whatever the number of skill rows.
    int height = 168;
    canvas.setColor(new Color(255, 255, 255, 220));
    canvas.fillRect(xe, y, width, height); // Fill Form
    canvas.setColor(Color.BLACK);
    canvas.drawRect(xe, y, width, height);

    canvas.setColor(Color.BLACK);
    int xs = xe + 12;
    // Rows are 24 px apart: the title sits at 36, then labels and values at 60, 84, 108 and 132,
    // and skills after the first continue on further rows below.
    int y2 = 12 + 24;
    canvas.drawString(unit.title, xs, y2);
    for (int i = s.length - 1; i >= 0; i--) {
      canvas.drawString(s[i], xs, y2 + (i + 1) * 24);
    }
    f = new Font(16);
    canvas.setFont(f);
    // The values column begins width1 + 30 px right of where the labels start.
    xs += width1 + 30;
    for (int i = list.size() - 1; i >= 0; i--) {
      canvas.drawString((String) list.get(i), xs, y2 + (i + 1) * 24);
    }
    return width;
  }

  /**
   * 全キャラのアイコンを表示
   *
   * @param canvas
   * @param battleField
   * @param actors
   */
  private final void drawUnitMarkers(Graphics canvas, BattleField battleField, Actor[] actors) {

    // Actors are iterated from last to first, so earlier actors are drawn over later ones where
    // icons overlap; dead actors are skipped.
    Actor currentActor = battleField.getActiveUnit();
    for (int i = actors.length - 1; i >= 0; i--) {
      Actor actor = actors[i];
      if (actor.isDead()) {
        continue;
      }
      // 画像を描画
      Point p = Layout.getPositionFor(actor);
      // Pose 1 draws the icon of the unit currently acting.
      int pose = currentActor != null && currentActor.equals(actor) ? 1 : 0;
      int alpha = 255;
      CharacterIcons.drawCharacter(canvas, actor, battleField, pose, alpha, MathUtil.round(p.getX()), MathUtil.round(p.getY()));
    }
  }

  /**
   * Draw Frame Around Selected Target
   *
   * @param canvas
   * @param x      x座標
   * @param y      y座標
   * @param len    Length Of Square
   * @param color
   */
  private final void drawCornerFrame(Graphics canvas, int x, int y, int len, Color color) {
    // Draws four rounded corner brackets of a len-sized square, each made of a 5 px vertical bar,
    // a 5 px horizontal bar and a 10 px quarter disc. len / 4 is integer division before rounding:
    // len 74 gives d 18, so each bar is d - 3 = 15 px long and the far bars start at d * 3 = 54.
    int d = MathUtil.round(len / 4);
    canvas.setColor(color);
    // 左上
    canvas.fillRect(x, y + 5, 5, d - 5 + 2);
    canvas.fillRect(x + 5, y, d - 5 + 2, 5);
    canvas.fillArc(x, y, 10, 10, 90, 90);
    // 左下
    canvas.fillRect(x, y + d * 3, 5, d - 5 + 2);
    canvas.fillRect(x + 5, y + len - 5, d - 5 + 2, 5);
    canvas.fillArc(x, y + len - 10, 10, 10, 180, 90);
    // 右上
    canvas.fillRect(x + len - 5, y + 5, 5, d - 5 + 2);
    canvas.fillRect(x + d * 3, y, d - 5 + 2, 5);
    canvas.fillArc(x + len - 10, y, 10, 10, 0, 90);
    // 右下
    canvas.fillRect(x + len - 5, y + d * 3, 5, d - 5 + 2);
    canvas.fillRect(x + d * 3, y + len - 5, d - 5 + 2, 5);
    canvas.fillArc(x + len - 10, y + len - 10, 10, 10, 270, 90);
  }

  /**
   * Highlight Targets With Frames.
   *
   * @param canvas      Canvas
   * @param battleField BattleField
   * @param actors      対象キャラクタ配列
   */
  private final void drawTargetHighlights(Graphics canvas, BattleField battleField, Actor[] actors) {
    // Two kinds of frame can appear: a pulsing white one around the acting unit while no chat
    // message is showing, and a yellow one around each pending target on the chosen side.
    Actor currentActor = battleField.getActiveUnit();
    for (int i = actors.length - 1; i >= 0; i--) {
      Actor actor = actors[i];
      if (actor.isDead()) {
        continue;
      }

      // 画像を描画
      Point p = Layout.getPositionFor(actor);
      boolean selected = currentActor != null && currentActor.equals(actor);
      if (selected && getLastMessage() == null) {
        // 選択中のキャラクタの下に白い枠を表示
        int alpha = MathUtil.round((Math.cos(count * 6 * Math.PI / 180) + 1) * 255 / 2);
        Color color = new Color(255, 255, 255, alpha);
        int size = 74;
        int d = size / 2;
        drawCornerFrame(canvas, MathUtil.round((p.getX() - d)), MathUtil.round((p.getY() - d)), size, color);
      }
      // 現在の選択中の目標を表示
      if (targetIndices != null) {
        // Only actors on the targeted side are compared, because targetIndices holds party indices
        // of that side.
        if (actor.isRightSide() == ownSide) {
          for (int ii = 0; ii < targetIndices.length; ii++) {
            if (targetIndices[ii] == battleField.getUnitIndex(actor, ownSide)) {
              // At 62 px the yellow frame sits inside the 74 px frame of the acting unit.
              int size = 62;
              int d = size / 2;
              drawCornerFrame(canvas, MathUtil.round((p.getX() - d)), MathUtil.round((p.getY() - d)), size, new Color(255, 255, 100));
            }
          }
        }
      }
    }
  }

  /**
   * Runs on the UI thread when thinking starts. Button 0 attacks with the unit's weapon and is
   * tagged with the weapon name, button 1 guards, and buttons 2 and 3 take the unit's first two
   * skills.
   */
  private final void setupCommandButtons() {
    Actor unit = battleField.getActiveUnit();
    ServiceLocator.getGraphics().setFont(commandButtons[0].getFont());
    String key = "vol_command_" + unit.getWeapon();
    Strings strings = ServiceLocator.getStrings();
    commandButtons[0].setText(strings.get(key));
    commandButtons[0].setVisible(true);
    commandButtons[0].setTag(unit.getWeapon());

    commandButtons[1].setText(strings.get("vol_command_guard"));
    commandButtons[1].setVisible(true);
    commandButtons[1].setTag("guard");

    SkillType[] skills = unit.getSkills();
    for (int i = 0; i < skills.length && i < 2; i++) {
      commandButtons[2 + i].setText(strings.get(skills[i].getKey()));
      commandButtons[2 + i].setVisible(true);
      commandButtons[2 + i].setTag(skills[i].toString());
    }
    // Buttons beyond the unit's skills are hidden.
    for (int i = 2 + skills.length; i < commandButtons.length; i++) {
      commandButtons[i].setVisible(false);
    }
    // All buttons share the widest preferred width, which is never less than 90 px.
    int minWidth = 90;
    for (int i = 0; i < commandButtons.length; i++) {
      int w = commandButtons[i].getPreferredWidth();
      if (minWidth < w) {
        minWidth = w;
      }
    }
    for (int i = 0; i < commandButtons.length; i++) {
      commandButtons[i].setMinWidth(minWidth);
    }
    // とりあえず今回は位置決め打ちになってる
    for (int i = 0; i < skills.length + 2 && i < commandButtons.length; i++) {
      int x = width - commandButtons[i].getWidth() - 10;
      if (i % 2 == 0) {
        x -= commandButtons[i].getWidth() + 10;
      }
      commandButtons[i].setX(x);
    }

    // The target-cancel button is visible but inactive until a target choice begins, and sits just
    // left of the give-up button on the same row.
    targetCancelButton.setVisible(true);
    targetCancelButton.setActive(false);
    targetCancelButton.setPosition(cancelButton.getX() - 10 - targetCancelButton.getWidth(), cancelButton.getY());

    // Activation comes last so the DEPUTY and skill checks see the tags just set.
    updateCommandButtons(true);
  }

  private final void startBattleIfReady(int enemyId) {
    // update calls this every frame while the phase is WAITING. The battle starts only once both sides
    // are ready and the formation is set.
    if (battleField.getPhase() == BattleField.WAITING
        && battleField.isSideAReady()
        && battleField.isSideBReady()
        && battleField.isFormationSet()) {
      Party party = battleField.getSideB();
      // Sprites are recoloured with the opponent's face, body and eye colours before the start
      // effect plays.
      SpriteCache.recolorSprites(party.getFaceColor(), party.getBodyColor(), party.getEyeColor(), false);
      effects.add(new BattleStartEffect(this));
      battleField.startRound(enemyId);
      decidingParty = false;
      // count restarts so that count-timed drawing begins from the start of the round.
      count = 0;
      // start music
      ServiceLocator.getBgmPlayer().stop();
      if (musicName == null) {
        // Without a chosen track, one of battle1, battle2 or battle3 is picked at random and
        // looped.
        int bgm = ServiceLocator.random().nextInt(3) + 1;
        ServiceLocator.getBgmPlayer().playLooping("battle" + bgm, true);
      } else {
        ServiceLocator.getBgmPlayer().playLooping(musicName, true);
      }
    }
  }

  /**
   * バトル背景の描画
   *
   * @param canvas
   * @param left
   * @param top
   * @param width
   * @param height
   */
  @Override
  public void drawContent(Graphics canvas, int left, int top, int width, int height) {
    // If only one gradient colour is set, it is used for both ends. The same object at both ends
    // gives a flat fill; otherwise a vertical gradient runs from top to bottom.
    if (gradientTop != null || gradientBottom != null) {
      Color c1 = gradientTop != null ? gradientTop : gradientBottom;
      Color c2 = gradientBottom != null ? gradientBottom : c1;
      if (c1 == c2) {
        canvas.setColor(c1);
        canvas.fillRect(left, top, width, height);
      } else {
        GradientPaint gradient = new GradientPaint(left, top, c1, left, top + height, c2);
        canvas.setPaint(gradient);
        canvas.fillRect(left, top, width, height);
        // The paint is cleared so that later fills use plain colours.
        canvas.setPaint(null);
      }
    } else {
      // With no gradient set, the whole area is tiled with a pattern image.
      Image bgImage = new Image("vol_ichou.png");
      for (int x = left; x < left + width; x += bgImage.getWidth()) {
        for (int y = top; y < top + height; y += bgImage.getHeight()) {
          canvas.drawImage(bgImage, x, y);
        }
      }
    }
    // With no background set, the default battle strip is tiled once across the top; a given
    // background is scaled by twice the view scale and centred horizontally.
    if (background == null) {
      // バトルの背景図を敷く
      Image bgImage = new Image("vol_battle_bg.png");
      for (int x = left; x < left + width; x += bgImage.getWidth()) {
        canvas.drawImage(bgImage, x, top);
      }
    } else {
      double scale = game.getViewScale() * 2.0F;
      canvas.save();
      canvas.translate(left + (width - background.getWidth() * scale) / 2, top);
      canvas.scale(scale);
      canvas.drawImage(background, 0, 0);
      canvas.restore();
    }
  }

  /**
   * バトルの部分等の描画
   *
   * @param canvas
   */
  @Override
  protected void drawOverlay(Graphics canvas) {
    // In phase 0 only the parent dialog's overlay is drawn.
    if (phase == 0) {
      super.drawOverlay(canvas);
      return;
    }
    // While an effect plays, it replaces the unit icons and frames; these appear only once the
    // battle has left WAITING.
    if (effects.hasEvents()) {
      effects.draw(canvas);
    } else {
      if (battleField.getState() != BattleField.WAITING) {
        // draw all characters
        drawUnitMarkers(canvas, battleField, battleField.getSideA().getLivingMembers());
        drawUnitMarkers(canvas, battleField, battleField.getSideB().getLivingMembers());

        // Highlight Targets With Frames.
        drawTargetHighlights(canvas, battleField, battleField.getSideA().getLivingMembers());
        drawTargetHighlights(canvas, battleField, battleField.getSideB().getLivingMembers());
      }
    }
    for (int i = 0; i < snowflakes.length; i++) {
      if (snowflakes[i] != null) {
        snowflakes[i].draw(canvas);
      }
    }
    // The highlight box is twice a button's size plus 20 px, so it wraps the whole two-by-two
    // button grid anchored at button 0.
    if (commandButtons[0].isSelected()) {
      // 最初のコマンドボタンを強調枠で囲む
      canvas.setColor(Color.HIGHLIGHT);
      canvas.save();
      canvas.setLineWidth(2.0F);
      Component b = commandButtons[0];
      canvas.drawRoundRect(b.getX() - 5, b.getY() - 5, b.getWidth() * 2 + 20, b.getHeight() * 2 + 20, 6, 6);
      canvas.restore();
    }
    if (phase == 100) {
      // opening 表示中のみ黒背景をだす
      canvas.setColor(new Color(0, 0, 0, 150));
      canvas.fillRect(0, 0, width, height);
      // The intro message blinks, showing for 33 counts out of every 36.
      if (count % 36 < 33) {
        canvas.setColor(Color.TEXT);
        Font f = new Font(Font.DEFAULT_FACE, 28);
        canvas.setFont(f);
        canvas.drawTextCenter(message, width / 2, height / 2);
      }
    } else {
      if (decidingParty) {
        Strings strings = ServiceLocator.getStrings();

        // Display Enemy Team Selection
        Font f = new Font(Font.DEFAULT_FACE, 24);
        canvas.setFont(f);
        double ending = Easing.ease(Math.sin(count * Math.PI / 120));
        // The eased sine value is multiplied by 500 and capped at 255.
        int alpha = MathUtil.round(ending * 500.0);
        alpha = 255 < alpha ? 255 : alpha;
        canvas.setColor(new Color(230, 100, 50, alpha));
        String text = strings.get("vol_opponent_decide_party");
        canvas.drawString(text, 5, 30);
      }
      // Result banners need both a last chat message and the texts built by showResult.
      if (getLastMessage() != null && resultTexts != null) {
        for (int i = 0; i < resultTexts.length; i++) {
          resultTexts[i].draw(canvas);
        }
      }

      if (selectedUnit != null) {
        drawUnitInfo(canvas);
      }

      if (phase == 2) {
        // End Battle Fade Out
        int alpha = MathUtil.round(count * 255 / 80);
        if (alpha < 0) return;
        alpha = 255 < alpha ? 255 : alpha;
        canvas.setColor(new Color(0, 0, 0, alpha));
        canvas.fillRect(0, 0, width, height);
      }
    }
  }

  /**
   * Reset Start Screen
   */
  @Override
  public void reset() {
    // Buttons are deactivated before the field resets. Both parties are then cleared through
    // onPartySelected and applyPartyLayout, so the field sees null parties.
    updateCommandButtons(false);
    battleField.reset();
    onPartySelected(null, -1);
    applyPartyLayout(null);
    aiPlayer.reset();
    // The phase returns to WAITING so that update runs the start check again.
    battleField.setPhase(BattleField.WAITING);
    battleField.setFirstPlayer(isFirstPlayer());
    effects.clear();
    // A deputyCount of 0 re-enables DEPUTY at the next showing.
    deputyCount = 0;
    resultCode = BattleField.WAITING;

    targetIndices = null;
    selectedUnit = null;
    resultTexts = null;
    snowflakes = new Snowflake[]{};
    // An open party menu is disposed, but partyEvent still holds its reference.
    if (partyEvent != null) {
      partyEvent.dispose();
    }
    super.reset();
  }

  /**
   * Set Thinking
   *
   * @param b true while the player chooses a command
   */
  @Override
  public void setThinking(final boolean b) {
    // Button changes are posted to the Android UI thread and may run after the lines below.
    ServiceLocator.getApplet().getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (b) {
          BattleScene.this.setupCommandButtons();
        } else {
          hideCommandButtons();
        }
      }
    });

    super.setThinking(b);
    // When thinking ends, the AI is started.
    if (!isThinking()) {
      aiPlayer.start();
    }
    selectedUnit = null;
  }

  /**
   * Send Command
   *
   * @param unitIndex  index of the acting unit in its party
   * @param playerSide true for a unit of the player's party
   * @param skill      command or skill name
   * @param targets    party indices of the targets
   */
  public void issueCommand(int unitIndex, boolean playerSide, String skill, int[] targets) {
    // The action runs through the effect queue, so its animation plays in order with other
    // effects. The AI hears the same move, and any pending target choice ends.
    effects.add(new SkillAction(this, playerSide, unitIndex, skill, targets));
    aiPlayer.onEvent(unitIndex, skill, targets);
    targetIndices = null;
  }

  public BattleField getBattleField() {
    return battleField;
  }

  @Override
  public void onPartySelected(Party party, int number) {
    // A null party clears the player party, as reset does.
    if (party == null) {
      battleField.setPlayerParty(party);
      return;
    }

    // Apply the configured colors
    Color color;
    // Saved colour ints override the palette defaults.
    color = new Color(game.loadInt("vol_face_color", Palette.YELLOW.toRgb()));
    party.setFaceColor(color);
    color = new Color(game.loadInt("vol_body_color", Palette.DEFAULT.toRgb()));
    party.setBodyColor(color);
    color = new Color(game.loadInt("vol_eye_color", Palette.NEAR_BLACK.toRgb()));
    party.setEyeColor(color);

    // The first player seeds the battle and the AI
    if (isFirstPlayer()) {
      // The seed is the clock reading modulo 100000, so a reading of 1234567 gives 34567; the
      // field and the AI get the same value.
      int seed = (int) (Clock.now() % 100000L);
      battleField.setSeed(seed);
      aiPlayer.setSeed(seed);
    }

    // The party is remembered so that openPartyMenu can preselect it next time.
    game.setLastParty(party);
    battleField.setPlayerParty(party);
    ((StageAi) aiPlayer).loadStage(stageId, party);
  }

  @Override
  public void dispose() {
    if (partyEvent != null) {
      partyEvent.dispose();
    }
    super.dispose();
  }

  public void setGradientColors(Color c1, Color c2) {
    gradientTop = c1;
    gradientBottom = c2;
  }

  @Override
  public boolean onTouch(double xx, double yy, int type) {
    // The parent dialog gets the first claim on every touch.
    if (super.onTouch(xx, yy, type)) {
      return true;
    }
    if (phase == 100) {
      // A touch during the intro jumps count ahead to 245, so update ends the intro at 250 soon
      // after.
      if (count < 245) {
        count = 245;
      }
      return true;
    }

    // Cancelling a target choice only clears targetIndices; command keeps its old value until the
    // next choice.
    if (targetCancelButton.handleTouch(xx, yy)) {
      targetIndices = null;
      targetCancelButton.setActive(false);
      return true;
    } else if (cancelButton.handleTouch(xx, yy)) {
      // Giving up only sets a flag once confirmed; update acts on it at its next run.
      String title = ServiceLocator.getStrings().get("give_up");
      String text = ServiceLocator.getStrings().get("confirm_give_up");
      ConfirmDialog dialog = new ConfirmDialog("confirm", title, text);
      dialog.setListener(new ConfirmListener() {
        @Override
        public void onOk() {
          giveUpRequested = true;
        }

        @Override
        public void onCancel() {}
      });
      dialog.setVisible(true);

      return true;
    } else if (getAreaLeft() < xx && xx < getAreaRight()
        && getAreaTop() < yy && yy < getAreaBottom()) {

      // A hit means the touch is within 31 px of a unit's position on both axes.
      if (battleField.getState() == BattleField.RUNNING) {
        Actor[] actors;
        double x = width / 2;
        if (x < xx) {
          actors = battleField.getSideA().getMembers();
        } else {
          actors = battleField.getSideB().getMembers();
        }
        // Check If Unit Was Selected, If So Store Information
        Actor lastSelected = selectedUnit;
        selectedUnit = null;
        for (int i = 0; i < actors.length; i++) {
          Point p = Layout.getPositionFor(actors[i]);
          if (p.getX() - 31 < xx && xx < p.getX() + 31 &&
              p.getY() - 31 < yy && yy < p.getY() + 31) {
            selectedUnit = actors[i];
            break;
          }
        }
        // Moving from one shown unit to another consumes the touch
        if (lastSelected != null && selectedUnit != null) {
          return true;
        }
      }

      // Without a pending target choice the touch is not handled here
      if (targetIndices == null) {
        return false;
      } else {
        // Targets are looked up by party index on the side chosen when targeting began.
        Party targetParty = ownSide ? battleField.getSideA() : battleField.getSideB();
        Actor[] actors = new Actor[targetIndices.length];
        for (int i = 0; i < targetIndices.length; i++) {
          actors[i] = targetParty.getMember(targetIndices[i]);
        }
        for (int i = 0; i < actors.length; i++) {
          Point p = Layout.getPositionFor(actors[i]);
          if (p.getX() - 31 < xx && xx < p.getX() + 31 &&
              p.getY() - 31 < yy && yy < p.getY() + 31) {
            // Issue Command
            Actor currentActor = battleField.getActiveUnit();
            // The acting unit's index is always taken from side A; the target's index comes from
            // the targeted side.
            issueCommand(battleField.getUnitIndex(currentActor, true), true, command, new int[]{battleField.getUnitIndex(actors[i], ownSide)});
            selectedUnit = null;
            if (command.equals(SkillType.DEPUTY.toString())) {
              // Marks DEPUTY as used so that its next two showings disable it.
              deputyCount = 2;
            }
            updateCommandButtons(false);
            targetCancelButton.setActive(false);
            return true;
          }
        }
      }
      // Unit Selected So Do Not Process A Touch Further
      return true;
    } else {
      // Buttons are tested from last to first, and the first hit decides.
      for (int i = commandButtons.length - 1; i >= 0; i--) {
        if (commandButtons[i].handleTouch(xx, yy)) {
          selectedUnit = null;

          String command = commandButtons[i].getTag();
          if (command != null) {
            Actor currentActor = battleField.getActiveUnit();
            int[] targets = null;
            // magic targets every living opponent at once; guard and CHARGE target the acting
            // unit; SWITCH targets living opponents whose grid row is not 1.
            if (command.equals("magic")) {
              targets = battleField.getSideB().getLivingIndices();
            } else if (command.equals("guard")) {
              targets = new int[]{battleField.getUnitIndex(currentActor, true)};
            } else if (command.equals("sword") || command.equals("bow") ||
                command.equals("heal") || command.equals("cheer")) {
              // 通常攻撃等は選択に移る
            } else {
              // それ以外はスキル名
              try {
                // Skill types other than CHARGE and SWITCH leave targets null and fall through to
                // manual targeting.
                SkillType skillType = SkillType.valueOf(command);
                switch (skillType) {
                  case CHARGE:
                    targets = new int[]{battleField.getUnitIndex(currentActor, true)};
                    break;
                  case SWITCH:
                    int[] indices = battleField.getSideB().getLivingIndices();
                    SelectableList indicesList = new SelectableList<Integer>();
                    for (int k = 0; k < indices.length; k++) {
                      if (battleField.getSideB().getMember(indices[k]).getGridY() != 1) {
                        indicesList.add(indices[k]);
                      }
                    }
                    targets = new int[indicesList.size()];
                    for (int k = 0; k < targets.length; k++) {
                      targets[k] = (Integer) indicesList.get(k);
                    }
                    break;
                }
              } catch (Exception e) {
                // A tag that is neither a known command nor a SkillType name ends handling without
                // issuing a command.
                e.printStackTrace();
                return false;
              }
            }
            if (targets != null) {
              // 味方指定不要の命令終了
              issueCommand(battleField.getUnitIndex(currentActor, true), true, command, targets);
              updateCommandButtons(false);
              return true;
            } else {
              // 味方指定が始まったとき
              this.command = command;
              targetIndices = battleField.findTargets(command, currentActor);
              ownSide = BattleField.targetsAllies(command);
              // count restarts, which resets count-driven drawing such as the pulse around the
              // acting unit.
              count = 0;
              targetCancelButton.setActive(true);
            }
            return true;
          }
        }
      }
    }
    // Touches that hit no button are reported as unhandled.
    return false;
  }

  /**
   * A null track keeps the random choice made when the battle starts.
   */
  public void setBattleMusic(String track) {
    musicName = track;
  }

  @Override
  protected void init() {
    // The four command buttons and the target-cancel button are added before super.init(); the
    // give-up button is adjusted only after it returns.
    commandButtons = new CommandButton[4];
    for (int i = 0; i < commandButtons.length; i++) {
      commandButtons[i] = new CommandButton(" ");
      commandButtons[i].setMinWidth(90);
      commandButtons[i].setPadding(10);
      commandButtons[i].setVisible(false);
      addComponent(commandButtons[i]);
    }
    targetCancelButton = new CommandButton(ServiceLocator.getStrings().get("vol_command_cancel"));
    targetCancelButton.setPadding(10);
    targetCancelButton.setVisible(false);
    addComponent(targetCancelButton);
    super.init();
    cancelButton.setText(ServiceLocator.getStrings().get("give_up"));
    cancelButton.setPadding(10);
  }

  /**
   * Sets the opponent party
   *
   * @param party 勢力
   */
  void applyPartyLayout(Party party) {
    battleField.setOpponentParty(party);
    // decidingParty shows the opponent-choosing notice while the player's party is set and the
    // opponent's is not; startBattleIfReady clears it.
    if (!finished && battleField.isSideAReady() && !battleField.isSideBReady()) {
      decidingParty = true;
    }
  }

  /**
   * Sets the battle background image
   */
  public void setBackground(Image background) {
    // Also sets the snowflake fall height in showResult to twice this image's height minus 2.
    this.background = background;
  }

  @Override
  protected void update() {
    // A confirmed give-up ends the scene at once, before any other update work.
    if (giveUpRequested) {
      giveUpRequested = false;
      // game over screen: stop music
      ServiceLocator.getBgmPlayer().stop();
      game.setEvent(new GameOverScreen());
      dispose();
      return;
    }

    // During the intro nothing else updates. At count 250, phase is assigned 1 directly and the
    // give-up button appears.
    if (phase == 100) {
      if (count == 250) {
        phase = 1;
        count = 0;
        cancelButton.setVisible(true);
        introShown = true;
      }
      return;
    }

    super.update();
    // Only the current effect advances and finished ones are removed. count is decremented on each
    // update in which an effect runs.
    if (effects.hasEvents()) {
      effects.updateCurrent();
      if (effects.isCurrentFinished()) {
        effects.removeCurrent();
      }
      count--;
    }

    for (int i = 0; i < snowflakes.length; i++) {
      snowflakes[i].update();
    }

    if (battleField.getPhase() == BattleField.WAITING) {

      String destination = null;
      // The intro message is shown at most once, and only on stage 18 when isUnlocked(1) holds.
      if (!introShown && game.getStage() == 18 && game.isUnlocked(1)) {
        destination = "missing_strategist";
      }
      if (destination != null) {
        message = ServiceLocator.getStrings().get(destination);
        setPhase(100);
        return;
      }

      // -1 stays -1, ids of 1000 and up pass unchanged, and the rest become (id + 1) / 2 with
      // integer division; for example, 5 gives 3 and 4 gives 2.
      int enemyId = stageId;
      if (enemyId == -1) {
        enemyId = -1;
      } else if (1000 > enemyId) {
        enemyId++;
        enemyId = MathUtil.round((enemyId / 2));
      }

      startBattleIfReady(enemyId);
    }

    // Only the first entry is checked before all result texts are updated.
    if (resultTexts != null && resultTexts[0] != null) {
      for (int i = resultTexts.length - 1; i >= 0; i--) {
        resultTexts[i].update();
      }
    }

    // Once the fade reaches count 80, a win leads to the next story event and a loss to game over.
    // Stages 27, 1002 and 1003 chain to 1002, 1003 and 28; any other stage goes to stageId + 1.
    if (phase == 2 && count == 80) {
      // 試合結果終了ウェイト
      if (BattleField.isWin(resultCode)) {
        if (stageId == 27) {
          game.setEvent(new StoryEvent(1002));
        } else if (stageId == 1002) {
          game.setEvent(new StoryEvent(1003));
        } else if (stageId == 1003) {
          game.setEvent(new StoryEvent(28));
        } else {
          game.setEvent(new StoryEvent(stageId + 1));
        }
      } else {
        game.setEvent(new GameOverScreen());
      }
      dispose();
    }
  }

  /**
   * Show Results In Scene
   *
   * @param value battle result code
   */
  public void showResult(int value) {
    // The result code carries win, lose or draw plus flags that pick the message: no attackers
    // applies to any outcome, command max only to draws.
    resultCode = value;

    String key;
    Color color;
    if (BattleField.isWin(value)) {
      key = BattleField.hasFlag(resultCode, BattleField.FLAG_NO_ATTACKERS)
          ? "vol_you_win_no_attackers"
          : "you_win";
      color = Palette.ORANGE;
    } else if (BattleField.isLose(resultCode)) {
      key = BattleField.hasFlag(resultCode, BattleField.FLAG_NO_ATTACKERS)
          ? "vol_you_lose_no_attackers"
          : "you_lose";
      color = Palette.BLUE;
    } else { //引き分け
      if (BattleField.hasFlag(resultCode, BattleField.FLAG_COMMAND_MAX)) {
        key = "vol_draw_command_max";
      } else if (BattleField.hasFlag(resultCode, BattleField.FLAG_NO_ATTACKERS)) {
        key = "vol_draw_no_attackers";
      } else {
        key = "draw";
      }
      color = Palette.PURPLE;
    }
    String text = ServiceLocator.getStrings().get(key);

    int x, y;

    // Show Win Message
    int index = text.indexOf("(");
    String[] texts;
    if (index == -1) {
      index = text.indexOf("（");
    }
    if (index == -1) {
      texts = new String[]{text};
    } else {
      texts = new String[]{text.substring(0, index - 1), text.substring(index)};
    }
    Font f = new Font(Font.DEFAULT_FACE, 26);
    resultTexts = new TextSprite[texts.length];
    for (int i = texts.length - 1; i >= 0; i--) {
      // Lines stack upward: one line sits at y 350, while two lines sit at 290 and 340.
      int dy = (texts.length - 1) * 60;
      x = width / 2;
      y = 350 - dy + 50 * i;
      resultTexts[i] = new TextSprite(f, texts[i], x, y, 0, 0);
      resultTexts[i].setCentered(true);
      resultTexts[i].setPadding(20, 20, 20, 0);
      resultTexts[i].setOpacity(220);
      resultTexts[i].setLineHeight(15);
      resultTexts[i].setColors(color.getRed(), color.getGreen(), color.getBlue(),      255, 255, 255, 255, 255  );
      resultTexts[i].setOutline(true);
      resultTexts[i].setOutlineColor(Color.HIGHLIGHT);
    }
    // The recorded chat message is the current one on a win, the AI on a loss, and a dash message
    // on a draw.
    recordMessage(BattleField.isWin(value)
        ? getCurrentMessage()
        : BattleField.isLose(value) ? aiPlayer : new Message("-", " - "));
    // Snowflakes over the winning side
    if (!BattleField.isDraw(value)) {
      if (BattleField.isWin(value)) {
        // A win puts the 320 px band 400 px left of the area's right edge; a loss puts it 80 px
        // right of the left edge.
        x = getAreaRight() - 80 - 320;
      } else {
        x = getAreaLeft() + 80;
      }
      // The fall height is 376 px, or twice the background height minus 2 when a background is
      // set.
      int view_height = 376;
      if (background != null) {
        view_height = background.getHeight() * 2 - 2;
      }
      snowflakes = Snowflake.createAll(x, x + 320, 100, random, view_height);
    }
    // The ResultScene effect is queued only after the banners are built.
    effects.add(new ResultScene(this, value));
  }

  @Override
  protected void onPhaseChanged(int phase) {
    super.onPhaseChanged(phase);
    // Phases 0 and 2 hide every command control and drop the selected unit; phase 1 cancels
    // pending dialog work and opens party setup.
    if (phase == 0 || phase == 2) {
      // Hide Command Button
      for (int k = 0; k < commandButtons.length; k++) {
        commandButtons[k].setVisible(false);
      }
      targetCancelButton.setVisible(false);
      selectedUnit = null;
    } else if (phase == 1) {
      // Return to Party Settings
      cancelAll();
      openPartyMenu();
    }
  }

  /**
   * バトル編成画面を開く
   */
  protected void openPartyMenu() {
    // Free battles (stage -1) pass true as the last flag. The menu receives this scene as its
    // listener, the last used party is preselected, and the menu becomes the game's current event.
    partyEvent = new PartyMenu(this, game.getEnabledVolClasses(), game.getEnabledSkills(), stageId == -1);
    Party party = game.getLastParty();
    if (party != null) {
      partyEvent.onPartySelected(party, -1);
    }
    game.setEvent(partyEvent);
  }

  @Override
  protected void layout() {
    super.layout();
    cancelButton.setY(height - cancelButton.getHeight() - 10);
    int y = cancelButton.getY() - 4;
    // Rows build upward from 4 px above the give-up button: indices 3 and 2 share the lower row
    // and 1 and 0 the row above, each step being a button height plus 10.
    for (int i = commandButtons.length - 1; i >= 0; i--) {
      if (i % 2 == 1) {
        y -= commandButtons[i].getHeight() + 10;
      }
      commandButtons[i].setY(y);
    }
  }
}
