/*
 * A 50-by-50 button that alternates between two face images, each drawn with a matching frame from
 * the face sheet and an optional accessory. update advances the tick that drives the alternation,
 * and resetTick restarts it.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.ImageLoader;
import app.engine.Button;

class FaceSprite
        extends Button
{
  private Image baseFace;
  private Image altFace;
  private Image[] faceFrames;
  private Image accessory;
  private int tick;

  public FaceSprite(Image face, Image altFace, boolean standard, int typeId)
  {
    super(face);
    setSize(50,50);
    baseFace = face;
    this.altFace = altFace;
    Image[][] sheet = ImageLoader.getInstance().loadTiles("vol_face.png", 0, 0, 64, 64);
    // Standard faces use row 0 of the face sheet, and others use row 1.
    int sheetIndex = standard ? 0 : 1;
    faceFrames = sheet[sheetIndex];
    if (typeId == 3) {
      sheet = ImageLoader.getInstance().loadTiles("vol_accessory.png", 0, 0, 64, 64);
      accessory = sheet[0][0];
    }
  }

  @Override
  protected void drawContent(Graphics g) {
    // switches between the two faces every 6 ticks
    int animFrame;
    // Ticks 1 to 6 show the alternate face and ticks 7 to 12 show the base face. Tick 0 gives (0 +
    // 11) % 12 = 11, which shows the base face.
    if ((tick + 12 - 1) % 12 < 6) {
      image = altFace;
      animFrame = 1;
    } else {
      image = baseFace;
      animFrame = 0;
    }
    // Every layer is drawn mirrored horizontally.
    g.drawImage(image, x, y, true, false);
    g.drawImage(faceFrames[animFrame], x, y, true, false);
    if (accessory != null)
      g.drawImage(accessory, x, y, true, false);
  }

  public void resetTick()
  {
    tick = 0;
  }

  @Override
  public void update() {
    tick += 1;
  }
}
