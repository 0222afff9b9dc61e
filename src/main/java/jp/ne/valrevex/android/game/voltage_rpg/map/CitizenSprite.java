/*
 * Draws a map character in layers: a body frame, an optional held item, a face and an optional
 * accessory, all sharing one alpha and one mirror flag. Setters store movement and pose flags.
 * update moves the position by the velocity, ends timed movement, runs a repeated raise-and-lower
 * cycle and steps a fade. paint reads those flags through a fixed priority order to choose the
 * body frame, then offsets the face to match it. The tile sheets are static and loaded once,
 * either by loadSheets or by the first constructor call.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.character.editor.CharacterIcons;
import app.character.editor.CharacterImages;
import app.engine.ColorFilter;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.ImageLoader;
import app.engine.ImageUtil;
import app.engine.core.MathUtil;
import app.engine.core.ServiceLocator;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

public class CitizenSprite
        extends GameEvent
{
  /**
   * Shared by all instances; null until loadSheets or the first constructor loads it.
   */
  private static Image[][] citizenSheet;
  private static Image[][] recoloredSheet;
  private int pose;
  private boolean flipped;
  private Image[] frames;
  private Image[] itemFrames;
  private Image accessory;
  private int spriteIndex;
  private boolean lying;
  private boolean walking;
  private int frameTick;
  private boolean animated;
  private boolean stepping;
  private int stepLength;
  private int walkTick;
  private boolean stunned;
  private boolean running;
  private int runPeriod;
  private boolean crouching;
  private boolean raised;
  private boolean shielded;
  private int alpha;
  private int fadeStep;
  private boolean repeating;
  private int repeatCount;
  private int repeatTimes;
  private int repeatInterval;
  private int halfWidth;
  private int halfHeight;
  private double posX;
  private double posY;
  private double velocityX;
  private double velocityY;
  private int stopTick;
  private boolean altVariant;
  private int sheetType;
  private int typeId;
  private int animPeriod;
  private boolean knockedOut;

  /**
   * Loads the body tiles and builds a recolored copy of each row.
   */
  public static void loadSheets()
  {
    citizenSheet = ImageLoader.getInstance().loadTiles("vol_citizen.png",0,0,64,64);
    recoloredSheet = new Image[citizenSheet.length][];
    // recolored copies: blue is replaced with orange
    ColorFilter trans = new ColorFilter(0xff0000ff,0xffff6600);
    for( int i=0;i<citizenSheet.length;i++ ) {
      recoloredSheet[i] = ImageUtil.filterImages(citizenSheet[i],trans,ServiceLocator.getApplet());
    }
  }

  private final void setWalking(boolean p)
  {
    walking = p;
    frameTick = 0;
  }

  public double getPosX()
  {
    return posX;
  }

  public double getPosY()
  {
    return posY;
  }

  public boolean hasVelocity()
  {
    // Any non-zero component counts, so diagonal and purely vertical motion also report moving.
    return velocityX != 0.0D || velocityY != 0.0D;
  }

  public boolean isMoving()
  {
    return hasVelocity();
  }

  public void setStunned(boolean s)
  {
    stunned = s;
  }

  public void setRunPeriod(int t)
  {
    runPeriod = t;
  }

  public void setRunning(boolean r)
  {
    running = r;
  }

  public void setCrouching(boolean c)
  {
    crouching = c;
    // Only true sets a pose; clearing the flag leaves the pose unchanged.
    if (c) pose = 1;
  }

  public void setRaised(boolean r)
  {
    raised = r;
    if (r) pose = 2;
  }

  public void setFlipped(boolean f)
  {
    flipped = f;
  }

  public void setShielded(boolean s)
  {
    shielded = s;
    if (s) pose = 2;
  }

  public void setPose(int p)
  {
    pose = p;
  }

  public void setAlpha(int a)
  {
    alpha = a;
  }

  public void setFadeStep(int n)
  {
    fadeStep = n;
  }

  public void setLying(boolean l)
  {
    lying = l;
  }

  public void startRepeat(boolean r, int times, int interval)
  {
    repeating = r;
    repeatCount = 0;
    repeatTimes = times;
    repeatInterval = interval;
  }

  public void setStopTick(int t)
  {
    // Stores an absolute tick, for example count 40 and t 10 stop at tick 50. Any setVelocity call
    // clears it again, so call this after setting the velocity.
    stopTick = (count + t);
  }

  public void setVelocityX(double pVx, boolean pFlip, boolean pWalk)
  {
    setVelocity(pVx,velocityY,pFlip,pWalk);
  }

  public void setVelocity(double pVx, double pVy, boolean pFlip, boolean pWalk)
  {
    velocityX = pVx;
    velocityY = pVy;
    // The facing only changes when asked and when there is horizontal motion. Positive x faces
    // flipped, and zero keeps the current facing.
    if (pFlip) if (pVx != 0.0D) flipped = (0.0D < pVx);
    // Restarts the walk animation from its first frame.
    setWalking(pWalk);
    stopTick = -1;
  }

  public void setVelocityY(double pVy, boolean pFlip, boolean pWalk)
  {
    setVelocity(velocityX,pVy,pFlip,pWalk);
  }

  public void setStepLength(int l)
  {
    stepLength = l;
  }

  public void setStepping(boolean s)
  {
    stepping = s;
  }

  public void setAnimated(boolean p)
  {
    animated = p;
    walkTick = 0;
  }

  public void setKnockedOut(boolean k)
  {
    knockedOut = k;
  }

  public void setAnimPeriod(int t)
  {
    animPeriod = t;
  }

  public void setPosXCentered(double pX)
  {
    // Shifts by half the drawing width minus 400. For example, a width of 1000 makes pX 0 land at
    // 100, and a width of 800 leaves pX unchanged.
    posX = (width / 2 - 400 + pX);
  }

  public void setPosY(double pY)
  {
    posY = pY;
  }

  public CitizenSprite(String name, int typeId, boolean altVariant, int sheetType)
  {
    setId(name);
    this.altVariant = altVariant;
    this.sheetType = sheetType;
    width = game.getDrawWidth();
    height = game.getDrawHeight();

    // Starts far outside the visible coordinates until a position is set.
    posX = -1E+04D;
    posY = -1E+04D;
    animPeriod = 20;
    stepLength = 8;
    runPeriod = 48;
    stopTick = -1;
    alpha = 255;

    this.typeId = typeId;
    spriteIndex = CharacterIcons.getRowIndex(typeId);
    int spriteType = CharacterIcons.getSpriteIndex(typeId);
    // Same loading as loadSheets, so construction works even if that method was never called.
    if(citizenSheet == null) {
      citizenSheet = ImageLoader.getInstance().loadTiles("vol_citizen.png",0,0,64,64);
      recoloredSheet = new Image[citizenSheet.length][];
      ColorFilter trans = new ColorFilter(0xff0000ff,0xffff6600);
      for( int i=0;i<citizenSheet.length;i++ ) {
        recoloredSheet[i] = ImageUtil.filterImages(citizenSheet[i],trans,ServiceLocator.getApplet());
      }
    }
    // Type 1 uses the recolored body, type 2 the raw sheet, and any other value the row from
    // CharacterImages.
    if(sheetType == 1) {
      frames = recoloredSheet[spriteIndex];
    }
    else if(sheetType == 2) {
      frames = citizenSheet[spriteIndex];
    } else {
      frames = CharacterImages.getCitizenRow(spriteIndex);
    }
    // The half sizes of frame 0 turn the body centre into the face's top-left corner in paint.
    this.halfWidth = (frames[0].getWidth() / 2);
    this.halfHeight = (frames[0].getHeight() / 2);

    if (spriteType != -1) {
      String itemSheetName = "vol_citizen_item.png";
      // Type ids above 27 take their item tiles from the second sheet.
      if (27 < typeId) itemSheetName = "vol_citizen_item2.png";
      Image[][] itemSheet = ImageLoader.getInstance().loadTiles(itemSheetName, 0, 0, 64, 64);
      itemFrames = itemSheet[spriteType];
    }
    // Row 3 gets an accessory overlay, except for type ids 24 and 27.
    if ((spriteIndex == 3) &&
            (typeId != 24) && (typeId != 27)) {
      Image[][] sheet = ImageLoader.getInstance().loadTiles("vol_accessory.png", 0, 0, 64, 64);
      accessory = sheet[0][0];
    }

    initialize();
  }

  @Override
  protected void paint(Graphics g)
  {
    // The first matching flag wins. Shielded overrides stepping, which overrides running, and so
    // on; with no flag set, frame 0 is used. Frames must therefore hold at least nine images.
    int frameIndex = 0;
    if (shielded) {
      frameIndex = 5;
    }
    else if ((animated) && (stepping)) {
      // This is integer division before rounding. For example, count 20 with stepLength 8 gives 2
      // % 2, which is frame 0.
      frameIndex = MathUtil.round(this.count / stepLength) % 2;
    }
    else if (running) {
      frameIndex = MathUtil.round(this.count / runPeriod) % 2;
    }
    else if (crouching) {
      frameIndex = 1;
    }
    else if (lying) {
      frameIndex = 6;
    }
    else if (stunned) {
      frameIndex = 7;
    }
    else if (knockedOut) {
      frameIndex = 8;
    }
    else if (walking) {
      // Walking alternates frames 2 and 3 and restarts when setWalking resets frameTick.
      frameIndex = MathUtil.round(frameTick / animPeriod) % 2 + 2;
    }
    int x = MathUtil.round(posX);
    int y = MathUtil.round(posY);
    frames[frameIndex].setAlpha(alpha);
    int itemY = 0;
    // face offset for the current body frame
    int dx = 0;
    int dy = 0;
    // The face is shifted for the body frames whose head sits elsewhere: walk frame 3, lying,
    // stunned and knocked out. Lying and stunned also depend on the sprite row.
    if (frameIndex == 3) {
      dx = 0;
      dy = -2;
    }
    else if (frameIndex == 6) {
      if (spriteIndex == 3) {
        dx = 0;
        dy = 7;
      }
      else if ((spriteIndex == 1) || (spriteIndex == 2)) {
        dx = 4;
        dy = -3;
      }
      else {
        dx = 0;
        dy = 3;
      }
    }
    else if (frameIndex == 7) {
      if (spriteIndex == 3) {
        dx = 3;
        dy = 7;
      }
      else {
        dx = 0;
        if ((spriteIndex == 1) || (spriteIndex == 2)) dx = 5;
        dy = 3;
      }
    }
    else if (frameIndex == 8) {
      dx = 0;
      dy = -2;
    }
    g.drawImageCentered(frames[frameIndex], x, y, flipped, false);
    // Each pose owns two consecutive face frames.
    int faceIndex = pose * 2;
    if (raised) dy += 2;
    // The shield offsets replace the frame offsets and the raised adjustment, but only for poses 0
    // to 2.
    if (shielded) {
      if (pose == 0) {
        dx = -4;
        dy = 1;
      }
      else if ((pose == 2) || (pose == 1)) {
        dx = -5;
        dy = 4;
      }
    }
    if (animated) {
      // Animated faces alternate between the pose's two frames. For example, walkTick 8 with
      // stepLength 8 gives 1 + 1 = 2, which selects the first frame.
      faceIndex += MathUtil.round(1 + walkTick / stepLength) % 2;
    }
    // The item sheet is indexed with the body frame index, so both animate together. A few named
    // characters get an extra vertical offset.
    if (itemFrames != null) {
      if (getId().equals("pepito")) {
        itemY = 0 + (faceIndex % 2 == 1 ? 4 : 0) +
                (raised ? 2 : 0);
      }
      if ((getId().equals("camilo")) && (raised)) itemY += 2;
      if ((getId().equals("celedonio")) && ((raised) || (shielded))) {
        itemY += 2;
      }
      itemFrames[frameIndex].setAlpha(alpha);
      g.drawImageCentered(itemFrames[frameIndex], x, y + itemY, flipped, false);
    }
    // The id "galette" forces face set 2, otherwise altVariant picks set 0 or 1. The last argument
    // is true only for sprites built from CharacterImages.
    Image face = CharacterImages.getFaceImage(getId().equals("galette") ? 2 : altVariant ? 0 : 1, faceIndex, sheetType == 0);
    face.setAlpha(alpha);
    // dx is negated when flipped so the face offset mirrors with the body.
    g.drawImage(face, x + dx * (flipped ? -1 : 1) - halfWidth, y + dy - halfHeight, flipped, false);
    if (accessory != null) {
      accessory.setAlpha(alpha);
      g.drawImage(accessory, x + dx * (flipped ? -1 : 1) - halfWidth, y + dy - halfHeight, flipped, false);
    }
  }

  @Override
  protected void update() {
    // Negative tick values are clamped to 0 before any tick comparison.
    if (count < 0) count = 0;
    // A timed stop clears the velocity and the walk flag exactly on the stored tick; -1 never
    // matches once count is non-negative.
    if (stopTick == count) {
      stopTick = -1;
      velocityY = 0.0D;
      velocityX = 0.0D;
      setWalking(false);
    }
    // With interval 5 and times 2, the sprite is raised at counts 0 and 10, lowered at 5 and 15,
    // and the cycle ends at 20. setPose(0) overrides the pose 2 set by setRaised.
    if (repeating) {
      int phase = repeatCount % (repeatInterval * 2);
      if (phase == 0) {
        if (repeatCount == repeatInterval * 2 * repeatTimes) repeating = false; else {
          setRaised(true);
          setPose(0);
        }
      }
      else if (phase == repeatInterval) {
        setRaised(false);
      }
      repeatCount += 1;
    }
    posX += velocityX;
    posY += velocityY;
    this.frameTick += 1;
    this.walkTick += 1;
    // The fade continues each tick until alpha clamps at 0 or 255, then fadeStep is cleared. For
    // example, 255 with a step of -15 reaches 0 after 17 ticks.
    if (fadeStep != 0) {
      alpha += fadeStep;
      if (alpha <= 0) alpha = 0;
      else if (255 <= alpha) alpha = 255; else return;
      fadeStep = 0;
    }
  }
}
