/*
 * Shows the game-over screen: the caption fades in from black, then the retry and back-to-title
 * buttons appear, with retry left out on stage 1. Taps only set flags, and update acts on them on
 * its next call, disposing the screen before it either opens a new WorldMapScene or resets the
 * game.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.chat.screen.CachedScene;
import app.chat.message.ui.CommandButton;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.ServiceLocator;

public class GameOverScreen extends CachedScene {
  private boolean retryPressed;
  private boolean toTitlePressed;
  private CommandButton retryButton;
  private CommandButton toTitleButton;

  public GameOverScreen() {
    initialize();
  }

  @Override
  public boolean onTouch(double pX, double pY, int pID) {
    if (retryButton.handleTouch(pX, pY)) {
      retryPressed = true;
      return true;
    }
    if (toTitleButton.handleTouch(pX, pY)) {
      toTitlePressed = true;
      return true;
    }
    return false;
  }

  @Override
  protected void drawOverlay(Graphics g) {
    g.setColor(Color.BLACK);
    g.fillRect(0, 0, width, height);

    // Grey level rises by 5 per frame from count 50 and is capped at 255; count 101 gives exactly
    // 255, the same frame the buttons appear.
    int c = (count - 50) * 5;
    if (c < 0) { return; }
    if (c > 255) {
      c = 255;
    }
    g.setColor(new Color(c, c, c));
    g.setFont(new Font(Font.BOLD, 32));
    String str = ServiceLocator.getCommonStrings().get("game_over");
    g.drawTextCenter(str, width / 2, height / 3);
  }

  @Override
  protected void init() {
    width = activity.getBaseDrawWidth();
    height = activity.getBaseDrawHeight();
    toTitleButton = new CommandButton(ServiceLocator.getCommonStrings().get("to_title"));
    toTitleButton.setPadding(10, 10);
    toTitleButton.setVisible(false);
    addComponent(toTitleButton);
    retryButton = new CommandButton(ServiceLocator.getCommonStrings().get("retry"));
    retryButton.setPadding(10, 10);
    retryButton.setVisible(false);
    if (activity.getStage() != 1) {
      addComponent(retryButton);
    }
    relayout();
  }

  @Override
  protected void layout() {
    if (activity.getStage() == 1) {
      toTitleButton.setCenter(width / 2, height * 2 / 3);
    } else {
      // The two buttons are centred as a pair with a 20-pixel gap; e.g. width 800 and two
      // 100-pixel buttons give x 290 and x 410.
      int pairWidth = retryButton.getWidth() + toTitleButton.getWidth() + 20;
      retryButton.setPosition((width - pairWidth) / 2, height * 2 / 3);
      toTitleButton.setPosition((width + pairWidth) / 2 - toTitleButton.getWidth(), height * 2 / 3);
    }
  }

  @Override
  protected void update() {
    if (count == 101) {
      retryButton.setVisible(activity.getStage() != 1);
      toTitleButton.setVisible(true);
    }
    if(retryPressed) {
      retryPressed = false;
      dispose();
    activity.setEvent(new WorldMapScene());
      return;
    }
    if (toTitlePressed) {
      toTitlePressed = false;
      dispose();
      activity.resetGame();
    }
  }
}
