/*
 * Renders a damage value as a row of digit sprites that hop into place one after another, then
 * holds briefly and reports itself finished. loadImages must run before any instance is built,
 * because the constructor reads the shared palettes. update drives the hop and hold timing, and
 * draw lays the digits out around the anchor.
 */
package app.battle.action;

import app.engine.core.ChannelMap;
import app.engine.core.Digits;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.ImageFilters;
import app.engine.core.ImageLoader;
import app.engine.core.NumUtil;
import app.engine.core.MathUtil;

public class DamageNumbers {
  private final int baseX;
  private final int baseY;

  private final int digitCount;
  private final Image[] digits;
  private int[] digitX;
  private final int[] digitY;
  private int[] digitDrawY;
  private boolean finished;
  private boolean settled;

  private int elapsed;
  private static Image[][] digitImages;

  public DamageNumbers(
      int anchorX, int anchorY, int damage) {
    // Palette 0 is used for zero or negative damage and palette 1 for positive damage.
    this(anchorX, anchorY, damage, damage <= 0 ? 0 : 1);
  }

  public DamageNumbers(
      int anchorX, int anchorY, int damage, int paletteIndex) {

    baseX = anchorX;
    baseY = anchorY;

    int remaining = NumUtil.abs(damage);
    digitCount = Digits.count(remaining);

    digits = new Image[digitCount];
    digitY = new int[digitCount];
    Image[] glyphSet = digitImages[paletteIndex];
    // Digits are stored least significant first, so 123 gives digits 3, 2, 1.
    for (int i = digitCount - 1; 0 <= i; i--) {
      digits[digitCount - i - 1] = glyphSet[remaining % 10];
      remaining = MathUtil.round(remaining / 10);
      digitY[i] = baseY;
    }

    digitX = new int[digitCount];
    digitDrawY = new int[digitCount];
  }

  public static void loadImages() {
    if (digitImages != null) {
      return;
    }

    Image[][] bitmaps = ImageLoader.getInstance().loadTiles(
        "vol_number.png", 0, 0, 38, 38);
    Image[] baseDigits = bitmaps[0];

    // All three palettes use the same index for each digit: one holds the loaded tiles and the
    // other two hold channel-remapped copies of them.
    digitImages = new Image[][] { baseDigits,
        new Image[baseDigits.length], new Image[baseDigits.length] };
    ChannelMap redShift = new ChannelMap(2, 1, 0);
    ChannelMap whiteShift = new ChannelMap(0, 1, 0);
    for (int i = 0; i < baseDigits.length; i++) {
      digitImages[1][i] = ImageFilters.apply(baseDigits[i], redShift);
      digitImages[2][i] = ImageFilters.apply(baseDigits[i], whiteShift);
    }
  }

  public boolean isFinished() {
    return finished;
  }

  public void update() {
    if (settled) {
      elapsed++;
      // After settling, the number stays for 17 more updates before finished is set.
      if (16 < elapsed) {
        finished = true;
      }

      return;
    }

    boolean fullySettled = true;
    for (int i = digits.length - 1; 0 <= i; i--) {

      // Each digit hops along a parabola, starting 4 frames after its neighbour.
      double time = elapsed - i * 4;
      // Offset is zero at time 0 and at time 32 and peaks at 76.8 at time 16, so each hop lasts 33
      // updates and ends back at baseY. The first loop step moves the last array slot, which is
      // the most significant digit.
      double offset = (time - 16.0) * -0.3 * (time - 16.0) + 76.8;
      if (offset < 0) {
        continue;
      }

      digitY[digits.length - 1 - i]
          = MathUtil.round(baseY - offset);

      if (0 <= offset) {
        fullySettled = false;
      }
    }

    // A single-digit number settles on the update where elapsed is 33.
    if (fullySettled) {
      settled = true;
      elapsed = 0;
    } else {
      elapsed++;
    }
  }

  public void draw(Graphics graphics) {
    int advance = digits[0].getWidth() - 5;
    // Centres the row on baseX, with neighbouring digits overlapping by 5 px. Three 38 px digits
    // give advance 33 and startX 16, placing them at baseX+16, baseX-17 and baseX-50, with the
    // ones digit rightmost.
    int startX = digitCount * advance / 2 - advance;
    for (int i = digits.length - 1; 0 <= i; i--) {

      if (settled || 0 <= elapsed - (i - digits.length - 1) * 2) {
        digitX[i] = baseX + startX - i * advance;
        digitDrawY[i] = digitY[i] - 10;
        graphics.drawImage(digits[i], digitX[i], digitDrawY[i]);
      }
    }
  }
}
