/*
 * Plays the post-clear ending as a frame-driven sequence of three phases: title text pages, a run
 * of per-character epilogue pages, and staff credits that end on a final card with a reset button.
 * update advances count-based fades and calls setSubPhase or setPhase when a page's timer runs
 * out. onSubPhaseChanged then rebuilds textLines and, for epilogue pages, the portrait and
 * background. paint draws the active phase from that shared state. Taps can reveal the auto-hiding
 * skip button, skip a whole phase, or jump the current page forward to its fade-out.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.chat.screen.CachedScene;
import app.engine.Button;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.MathUtil;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import app.engine.TextBuilder;

public class EndingScreen extends CachedScene {
  /**
   * Number of update calls the skip button stays visible after being shown, before update makes it
   * transparent again.
   */
  private static final int SKIP_FADE_LIMIT = 240;
  private static final int FONT_SIZE = 16;
  private static final int PHASE_TITLE = 0;
  private static final int PHASE_EPILOGUE = 1;
  private static final int PHASE_CREDIT = 2;

  /**
   * Frame count at which the current epilogue or credit page ends, and fades are computed back
   * from it; e.g. with 700 the fade-out runs from count 619 to 670 and the page advances at 699.
   */
  private int scrollLimit;
  /**
   * Alpha for epilogue and credit text; a fade-out leaves it at or below zero, so nothing draws
   * until the next fade-in raises it.
   */
  private int fadeAlpha;
  private int fadeTimer;
  /**
   * Position in the epilogue candidate list; it only moves forward across pages, so each candidate
   * is considered at most once.
   */
  private int epilogueIndex;
  private Image background;
  /**
   * Character sprite for the current epilogue page, created in onSubPhaseChanged together with
   * background.
   */
  private CitizenSprite portrait;
  private Button skipButton;
  private Button resetButton;
  private Font creditFont;
  private Font epilogueFont;

  private SelectableList<TextDrawable> textLines; // 表示するテキスト行

  public EndingScreen() {
    initialize();
  }

  @Override
  public boolean onTouch(double pX, double pY, int pTouchNum) {
    if (skipButton.handleTouch(pX, pY)) {
      // A tap on a transparent skip button only makes it visible again and restarts the hide
      // timer; a tap on a visible one performs the skip.
      if (skipButton.getTextColor().getAlpha() == 0) {
        skipButton.setTextColor(Color.WHITE); // visible
        skipButton.setBackground(Color.BLACK);
        fadeTimer = SKIP_FADE_LIMIT;
      } else {
        // In the credits the button is hidden for good, because the credits skip always lands on
        // their last page.
        if (phase == PHASE_CREDIT) {
          skipButton.setVisible(false);
        } else {
          skipButton.setTextColor(new Color(255, 255, 255, 0)); // invisible
          skipButton.setBackground(new Color(0, 0, 0, 0));
          fadeTimer = 0;
        }
        // Title skips straight to the epilogue, epilogue skips to the credits, and credits jump to
        // their final page.
        if (phase == PHASE_TITLE) {
          requestPhase(PHASE_EPILOGUE);
        } else if (phase == PHASE_EPILOGUE) {
          requestPhase(PHASE_CREDIT);
        } else if ((phase == PHASE_CREDIT) && (subPhase != 2)) {
          requestSubPhase(2);
        }
      }
      return true;
    }
    if (resetButton.handleTouch(pX, pY)) { // リセットしてタイトルへ
      activity.resetGame();
      return true;
    }
    // Taps elsewhere move count forward to just before the page's fade-out; if fadeTime in
    // drawTitleScroll is 85, fade-out starts after 1065, so count 1070 gives alpha (1150 - 1070) *
    // 3 = 240.
    if (phase == PHASE_TITLE) { // タイトル中はフェードアウト付近までとばす
      if ((count > 130) && (count < 1070)) {
        count = 1070;
        return true;
      }
    } else if (phase == PHASE_EPILOGUE) {
      // Fade-out starts at scrollLimit - 81, so this lands one frame before it; with scrollLimit
      // 800, count jumps to 718.
      if ((count > 50) && (count < scrollLimit - 82)) {
        count = scrollLimit - 82;
        return true;
      }
    } else if ((phase == PHASE_CREDIT) && (subPhase != 2)) {
      // Credit pages land at scrollLimit - 80, already inside the fade-out; the final page is
      // never jumped.
      if ((count > 50) && (count < scrollLimit - 80)) {
        count = scrollLimit - 80;
        return true;
      }
    }
    return false;
  }

  @Override
  protected void init() {
    fadeTimer = SKIP_FADE_LIMIT;

    textLines = new SelectableList<>();
    creditFont = new Font(FONT_SIZE);
    epilogueFont = new Font(FONT_SIZE);
    skipButton = new Button(ServiceLocator.getCommonStrings().get("skip"));
    skipButton.setPadding(8, 8);
    skipButton.setFont(new Font(18));
    skipButton.setFramed(true);
    skipButton.setTextColor(Color.WHITE); // visible
    skipButton.setBackground(Color.BLACK);
    addComponent(skipButton);
    resetButton = new Button(ServiceLocator.getCommonStrings().get("reset"));
    resetButton.setPadding(8, 8);
    resetButton.setVisible(false);
    resetButton.setFont(new Font(18));
    resetButton.setFramed(true);
    resetButton.setTextColor(Color.WHITE); // visible
    resetButton.setBackground(Color.BLACK);
    addComponent(resetButton);
    // setPhase must come after the fonts and textLines exist, because entering the title calls
    // setSubPhase(0), whose handler lays out text with creditFont into textLines.
    setPhase(PHASE_TITLE);
    relayout();
  }

  @Override
  protected void paint(Graphics pG) {
    // Clears to black every frame; each draw method paints only its own text and images on top.
    pG.setColor(Color.BLACK);
    pG.fillRect(0, 0, width, height);
    if (phase == PHASE_TITLE) {
      drawTitleScroll(pG);
    } else if (phase == PHASE_EPILOGUE) {
      drawEpilogue(pG);
    } else if (phase == PHASE_CREDIT) {
      drawCredits(pG);
    }
  }

  @Override
  protected void update() {
    // スキップボタンを一定時間後に隠す
    if (fadeTimer > 0) {
      fadeTimer--;
      // The button is made fully transparent rather than invisible, so it still takes taps, and
      // onTouch uses that to show it again.
      if (fadeTimer == 0) {
        skipButton.setTextColor(new Color(255, 255, 255, 0)); // invisible
        skipButton.setBackground(new Color(0, 0, 0, 0));
      }
    }
    if (phase == PHASE_TITLE) {
      // Each title page ends at count 1199; drawTitleScroll shows text only between counts 50 and
      // 1150, so the remaining frames stay black.
      if (count == 100 * 12 - 1) {
        if (subPhase == 2) {
          // Title 終了、EPILOGUE開始
          setPhase(PHASE_EPILOGUE);
        } else {
          // Title 継続
          setSubPhase(subPhase + 1);
        }
      }
    } else if (phase == PHASE_EPILOGUE) {
      // Page 0 is the shared heading: fadeAlpha rises from 0 to 250 over the first 51 frames and
      // falls from 255 to 0 between scrollLimit - 81 and scrollLimit - 30.
      if (subPhase == 0) {
        if(count < 51) { // fade in
          fadeAlpha = count * 5;
        } else if (scrollLimit - 51 - 30 <= count) { // fade out
          fadeAlpha = (scrollLimit - 30 - count) * 5;
        }
      } else {
        // On character pages the background fades in first and the text follows from count 100 to
        // 150; both fade out together, and the c >= 0 check stops alpha going negative after
        // scrollLimit - 30.
        if(count < 51) { // fade in
          background.setAlpha(count * 5);
        } else if (scrollLimit - 51 - 30 <= count) { // fade out
          int c = (scrollLimit - 30 - count) * 5;
          if (c >= 0) {
            fadeAlpha = c;
            background.setAlpha(c);
          }
        }
        if ((100 <= count) && (count < 151)) {
          fadeAlpha = (count - 100) * 5;
        }
        // The portrait starts fading out on the same frame as the text and background.
        if (count == (scrollLimit - 51 - 30)) {
          portrait.setFadeStep(-5);
        }
        portrait.step();
      }
      // Every epilogue page, the heading included, ends here; onSubPhaseChanged picks the next
      // candidate or switches to the credits.
      if (count == scrollLimit - 1) {
        // EPILOGUE 継続
        setSubPhase(subPhase + 1);
      }
    } else if (phase == PHASE_CREDIT) {
      // Credit pages fade in like epilogue pages, but only pages 0 and 1 fade out.
      if(count < 51) { // fade in
        fadeAlpha = count * 5;
      } else if (subPhase != 2) { // 最後の画面はフェードアウトしない
        if (scrollLimit - 51 - 30 <= count) { // fade out
          int c = (scrollLimit - 30 - count) * 5;
          if (c >= 0) {
            fadeAlpha = c;
          }
        }
      }
      // The reset button appears once the final page's fade-in is complete.
      if ((subPhase == 2) && (count == 51)) {
        resetButton.setVisible(true);
      }
      // The final page has no successor, so the screen stays on it until the reset button is
      // tapped.
      if(count == scrollLimit - 1) {
        if (subPhase != 2) {
          // スタッフロール 継続
          setSubPhase(subPhase + 1);
        }
      }
    }
  }

  @Override
  protected void onPhaseChanged(int phase) {
    if (phase == PHASE_TITLE) {
      // エンディング文
      setSubPhase(0);
    } else if (phase == PHASE_EPILOGUE) {
      // endingフラグを下ろしてエピローグへ
      ServiceLocator.preferences().putBoolean("ending", false);
      // Page length set on entering the epilogue; onSubPhaseChanged replaces it with 800 whenever
      // it builds a page.
      scrollLimit = 400;
    } else if (phase == PHASE_CREDIT) {
      // スタッフロール
      scrollLimit = 700;
    }
  }

  @Override
  protected void onSubPhaseChanged(int newSubPhase) {
    // Title pages collect text from keys ending{page+1}_{n} for n = 1, 2, … until a key returns an
    // empty string. Lines are spaced 32 pixels apart, with 20 extra pixels between blocks.
    if (phase == PHASE_TITLE) {
      textLines.clear();
      Strings strings = ServiceLocator.getStrings();
      Graphics canvas = ServiceLocator.getGraphics();
      canvas.setFont(creditFont);
      int textH = 32;
      int y = 200;
      // Start y is 180 for page 0, 200 for page 1 and 240 for page 2.
      if (newSubPhase == 0) {
        y = 180;
      } else if(newSubPhase == 2) {
        y = 240;
      }
      int textWidth = width - 100;
      // When isUnlocked(2) holds, page 0 uses the m keys for its first two blocks, e.g. ending1m_1
      // instead of ending1_1; later blocks and pages are unchanged.
      boolean detonateVolt = activity.isUnlocked(2);
      int type = 1;
      while (true) {
        String key = "ending" + (newSubPhase + 1);
        if (detonateVolt) {
          if (newSubPhase + 1 == 1) {
            if ((type == 1) || (type == 2)) {
              key += "m";
            }
          }
        }
        key += "_" + type;
        String str = strings.get(key);
        // An empty string ends the page, so a page's keys must be numbered from 1 without gaps.
        if (str.equals("")) {
          break;
        }
        String[] strs = str.split("\n");
        for (int i = 0; i < strs.length; i++) {
          // layoutText returns the y of the last wrapped line, so adding textH moves below it.
          y = layoutText(canvas, strs[i], 50, y, textWidth, textH, textLines);
          y += textH;
        }
        y += 20;

        type++;
      }
    } else if (phase == PHASE_EPILOGUE) {
      scrollLimit = 800;
      textLines.clear();
      // Candidate order is 8, then 9 only when isUnlocked(2) holds, then 10 to 14.
      SelectableList<Integer> unlockedText = new SelectableList<>();
      unlockedText.add(8);
      if (activity.isUnlocked(2)) {
        unlockedText.add(9);
      }
      int[] additional = {10, 11, 12, 13, 14};
      for (int i = 0; i < additional.length; i++) {
        unlockedText.add(additional[i]);
      }
      int exitType = -1;
      // Candidates whose party slot is not unlocked are passed over; 9 is accepted whenever it is
      // listed. epilogueIndex is left just past the accepted one, so if only 11 and 13 pass, this
      // page shows 11 and the next shows 13.
      while (epilogueIndex < unlockedText.size()){
        int type = unlockedText.get(epilogueIndex);
        if ((activity.isPartySlotUnlocked(type, true)) || (type == 9)) {
          epilogueIndex++;
          exitType = type;
          break;
        } else {
          epilogueIndex++;
        }
      }
      if (exitType == -1) {
        // 表示するエピローグが残っていなければスタッフロールへ
        requestPhase(PHASE_CREDIT);
        return;
      }
      // The string's first line is the title, stored first in textLines at y 130; the rest wraps
      // from y 190 in a column starting at x 440 with a 20-pixel right margin. The string must
      // contain a newline, or substring(0, -1) throws.
      String str = ServiceLocator.getStrings().get("epilogue" + exitType);
      int length = str.indexOf("\n");
      Graphics canvas = ServiceLocator.getGraphics();
      canvas.setFont(epilogueFont);
      layoutText(canvas, str.substring(0, length), 440, 130, width - 440 - 20, 32, textLines);
      String[] strs = str.substring(length + 1).split("\n");
      int y = 190;
      for (int i = 0; i < strs.length; i++) {
        y = layoutText(canvas, strs[i], 440, y, width - 440 - 20, 32, textLines);
        y += 32;
      }
      // Default background, which candidate 8 keeps; each candidate sets its own portrait pose,
      // and 9 to 14 also pick their own background.
      String bgFile = "bg_voltage.png";
      if (exitType == 8) {
        portrait = new CitizenSprite("", exitType, true, 0);
        portrait.setKnockedOut(true);
      } else if (exitType == 9) {
        portrait = new CitizenSprite("", exitType, true, 0);
        portrait.setId("galette");
        portrait.setKnockedOut(true);
        bgFile = "bg_king_room.png";
      } else if (exitType == 10) {
        portrait = new CitizenSprite("", exitType, true, 0);
        bgFile = "bg1.png";
      } else if (exitType == 11) {
        portrait = new CitizenSprite("", exitType, false, 0);
        portrait.setFlipped(true);
        portrait.setShielded(true);
        bgFile = "bg4.png";
      } else if (exitType == 12) {
        portrait = new CitizenSprite("", exitType, false, 0);
        bgFile = "bg5.png";
      } else if (exitType == 13) {
        portrait = new CitizenSprite("", exitType, true, 0);
        portrait.setLying(true);
        bgFile = "bg7.png";
      } else if (exitType == 14) {
        portrait = new CitizenSprite("", exitType, false, 0);
        bgFile = "bg8.png";
      }
      // Every portrait is centred at x 220, the middle of the 20 to 420 clip box in drawEpilogue.
      // It fades in from 0 by 5 per step.
      portrait.setPosXCentered(220.0);
      portrait.setPosY(250.0);
      portrait.setAlpha(0);
      portrait.setFadeStep(5);
      // The background starts transparent; update raises its alpha by 5 per frame over the first
      // 51 frames.
      background = new Image(bgFile);
      background.setAlpha(0);
    } else if ((phase == PHASE_CREDIT) && (newSubPhase == 2)) {
      // Final card: both strings are laid out at the origin, then moved 25 pixels above and below
      // the screen centre. Indices 0 and 1 hold the two strings only when the first fits on one
      // line.
      textLines.clear();
      Graphics canvas = ServiceLocator.getGraphics();
      canvas.setFont(epilogueFont);
      Strings strings = ServiceLocator.getStrings();
      int mode = activity.getMode();
      String str = strings.get("episode_of_memory");
      if (mode == 1) {
        str += " " + strings.get("complete_mode");
      }
      layoutText(canvas, str, 0, 0, width, 32, textLines);
      layoutText(canvas, strings.get("ending_fin"), 0, 0, width, 32, textLines);
      TextDrawable s1 = textLines.get(0);
      TextDrawable s2 = textLines.get(1);
      s1.setPosition(width / 2, height / 2 - 25);
      s1.setBordered(true);
      s2.setPosition(width / 2, height / 2 + 25);
      s2.setBordered(true);
    }
  }

  @Override
  protected void layout() {
    // Both buttons sit 8 pixels from the right edge, skip at the top and reset at the bottom;
    // their positions depend on each button's own size.
    skipButton.setPosition(width - skipButton.getWidth() - 8, 8);
    resetButton.setPosition(width - resetButton.getWidth() - 8, height - resetButton.getHeight() - 8);
  }

  // テキストを折り返してpListに追加し、最後の行のy座標を返す
  private final static int layoutText(Graphics g, String pText, int pX, int pY, int pFieldWidth, int pHeight, SelectableList<TextDrawable> pList) {
    // Wraps text into lines of at most pFieldWidth - 10 pixels, adding a TextDrawable at pX for
    // each, starting at pY and stepping by pHeight. It returns the y of the last line added.
    int y = pY;
    pText = TextDrawable.convertText(pText);
    // Text without any space is wrapped per character; text with spaces is wrapped per word.
    boolean kanmaJpn = !pText.contains(" ");
    if (kanmaJpn) { // 日本語では先頭がピリオドやカンマはNG
      while (true) {
        int currentWidth = 0;
        TextBuilder sb = new TextBuilder();
        int i = 0;
        while (i < pText.length()) {
          String c = pText.substring(i, i + 1);
          sb.append(c);
          currentWidth += g.stringWidth(c);
          // The character that first overflows stays on the line, so a line may pass the limit by
          // one character. E.g. with 16-pixel characters and a limit of 100, six characters reach
          // 96, the seventh makes 112, and the line ends holding seven.
          if (pFieldWidth - 10 >= currentWidth) {
            i++;
            continue;
          }
          // A comma or full stop after the break point, alone or followed by a closing quote, is
          // pulled onto this line so the next line never starts with it; the regex guarantees
          // those characters exist.
          if (pText.substring(i + 1).matches("^[,\\.、，。][\\\"”」].*")) { // 次の文字がピリオドかつ」だったら
            sb.append(pText.substring(i + 1, i + 3));
            i += 2;
          } else if (pText.substring(i + 1).matches("^[,\\.、，。].*")) { // 次の文字がピリオドやカンマだったら
            i++;
            sb.append(pText.substring(i, i + 1)); // ぶら下げる
          }
          break;
        }
        pList.add(new TextDrawable(pX, y, sb.toString()));
        // When the line equals the remaining text it was the last one, so its y is returned.
        if (sb.toString().equals(pText)) {
          return y;
        }
        y += pHeight;
        // i points at the last character placed on the line, so the next line starts just after
        // it.
        pText = pText.substring(i + 1);
      }
    }
    // Word mode counts each word as its width plus spaceWidth and appends a trailing space; a word
    // that does not fit starts the next line.
    int spaceWidth = g.stringWidth(" ");
    while (true) {
      int currentWidth = 0;
      TextBuilder sb = new TextBuilder();
      while (true) {
        int pos = pText.indexOf(" ");
        String word;
        if (pos == -1) {
          word = pText;
        } else {
          word = pText.substring(0, pos);
        }
        int wordLength = g.stringWidth(word);
        // A word wider than the field is placed alone on its line.
        if (pFieldWidth - 10 < currentWidth + wordLength && currentWidth > 0) {
          break;
        }
        currentWidth += wordLength + spaceWidth;
        sb.append(word);
        sb.append(" ");
        // pos is -1 only for the last word, and then word is the same String object as pText, so
        // the reference comparison detects it.
        if (word == pText) { // 最後の単語
          pText = null;
          break;
        }
        pText = pText.substring(pos + 1);
      }
      pList.add(new TextDrawable(pX, y, sb.toString()));
      if ((pText == null) || (sb.toString().equals(pText))) {
        break;
      } else {
        y += pHeight;
      }
    }
    return y;
  }
  /**
   * While the background is visible, draws it at double scale with the portrait, clipped to the
   * 400 by 300 box at (20, 100). Text is then drawn in fadeAlpha white: the shared heading on page
   * 0, otherwise the title line in bold 16 and the body in epilogueFont.
   */
  private final void drawEpilogue( Graphics pG) {
    if (background != null) {
      if (background.getOpacity() > 0) {
        pG.clipRect(20, 100, 400, 300);
        pG.save();
        // Under a scale of 2, drawing at (-60, 40) puts the image corner at (-120, 80) on screen.
        pG.scale(2.0);
        pG.drawImage(background, -60, 40);
        pG.restore();
        portrait.draw(pG);
        pG.restore();
      }
    }
    if (fadeAlpha > 0) {
      pG.setColor(new Color(255, 255, 255, fadeAlpha));
      if (subPhase == 0) {
        pG.setFont(new Font(Font.BOLD, 20));
        pG.drawTextCenter(ServiceLocator.getCommonStrings().get("epilogue"), width / 2, height / 2);
      } else {
        pG.setFont(new Font(Font.BOLD, 16));
        // Index 0 is the title line, added first by onSubPhaseChanged.
        textLines.get(0).draw(pG); // タイトル行
        pG.setFont(epilogueFont);
        for (int i = textLines.size() - 1; i > 0; i--) {
          textLines.get(i).draw(pG);
        }
      }
    }
  }

  private final void drawCredits(Graphics pG) {
    if (fadeAlpha > 0) {
      pG.setColor(new Color(255, 255, 255, fadeAlpha));
      pG.setFont(new Font(Font.BOLD, 18));
      Strings strings = ServiceLocator.getCommonStrings();
      if (subPhase == 0) {
        String[] creditType = {"position2", "position3", "position5", "position6", "position7", "position9", "position10", "position11", "position13", "position15"};
        int stringWidth = 0;
        int maxWidth = 0;
        // The widest label sets the column spacing: each column's centre lies half that width plus
        // 10 pixels from the screen centre.
        for (int i = creditType.length - 1; i >= 0; i--) {
          stringWidth = pG.stringWidth(strings.get(creditType[i]));
          if (maxWidth < stringWidth) {
            maxWidth = stringWidth;
          }
        }
        int x, y;
        x = maxWidth / 2 + 10;
        y = 150;
        // 左右2列に並べる
        for (int i = 0; i < creditType.length; i++) {
          // Even indices go left and odd indices go right, and y advances after each right-hand
          // entry. The ten labels fill five rows from y 150 to 270, and the closing line lands at
          // 300 + 30 = 330.
          pG.drawTextCenter(strings.get(creditType[i]), width / 2 + ((i % 2 == 0) ? (-1 * x) : (1 * x)), y);
          if (i % 2 == 1) {
            y += 30;
          }
        }
        y += 30;
        pG.drawTextCenter("Taro", width / 2, y);
      } else if (subPhase == 1) {
        // Two bold headings at y 170 and 290, each followed 40 pixels lower by a line in
        // epilogueFont.
        pG.drawTextCenter(strings.get("position14"), width / 2, 170);
        pG.drawTextCenter(strings.get("position100"), width / 2, 290);
        pG.setFont(epilogueFont);
        pG.drawTextCenter(strings.get("ending_many"), width / 2, 210);
        pG.drawTextCenter(strings.get("ending_you"), width / 2, 330);
      } else if (subPhase == 2) {
        // final
        for (int i = textLines.size() - 1; i >= 0; i--) {
          textLines.get(i).draw(pG);
        }
      }
    }
  }

  /**
   * Shows the title page between counts 50 and 1150. Alpha rises by 3 per frame from count 50 and
   * falls by 3 per frame over the last fadeTime frames, capped at 255. If fadeTime is 85, counts
   * 100 and 1100 both give 150.
   */
  private final void drawTitleScroll( Graphics pG) {
    if (count >= 50 && count <= 1150) {
      int fadeTime = MathUtil.round(85.0);
      // Local value that shadows the fadeAlpha field; the title never uses the field.
      int fadeAlpha;
      if (count < fadeTime + 50) { // fade in
        fadeAlpha = (count - 50) * 3;
      } else if (1150 - fadeTime < count) { // fade out
        fadeAlpha = (1150 - count) * 3;
      } else {
        fadeAlpha = 255;
      }
      if (fadeAlpha <= 0) {
        return;
      } else if (fadeAlpha > 255) {
        fadeAlpha = 255;
      }
      pG.setColor(new Color(255, 255, 255, fadeAlpha));
      pG.setFont(creditFont);
      int enumSize = textLines.size();
      for (int i = 0; i < enumSize; i++) {
        textLines.get(i).draw(pG);
      }
    }
  }
}
