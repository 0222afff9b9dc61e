/*
 * Draws an overlay on top of the owner event's drawing that lets the player pick colors for three
 * parts of a character (face, body and eyes), each held as red, green and blue values from 0 to
 * 255. init reads the saved colors into three arrays and builds the part arrows, the +/- buttons
 * and the swatches. paint shows the active part's values next to a small preview figure drawn in
 * all three colors. Touches change only the active part's array, and a held +/- button keeps
 * stepping through update until onTouchUp clears it. Decide saves the three colors, rebuilds the
 * recolored images and closes the scene; cancel closes it without saving.
 */
package app.character.editor;

import app.chat.screen.CachedScene;
import app.engine.Clock;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.GradientPaint;
import app.engine.core.Graphics;
import app.engine.ButtonLayout;
import app.engine.core.MathUtil;
import app.engine.core.ServiceLocator;
import jp.ne.valrevex.android.game.voltage_rpg.map.TextWindow;
import app.engine.core.Component;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

public class ColorEditScene extends CachedScene {
    private GameEvent owner;
    private DirectionIndicator redUpButton;
    private DirectionIndicator redDownButton;
    private DirectionIndicator greenUpButton;
    private DirectionIndicator greenDownButton;
    private DirectionIndicator blueUpButton;
    private DirectionIndicator blueDownButton;

    private Component decideButton;
    private Component cancelButton;
    private DirectionIndicator prevPartButton;
    private DirectionIndicator nextPartButton;
    /**
     * Widest of the three part labels, measured on the first paint and cached; 0 means not yet
     * measured.
     */
    private int labelWidth;
    /**
     * 0 is the face, 1 the body, 2 the eyes; every method picks faceRgb, bodyRgb or eyeRgb by this
     * same mapping.
     */
    private int selectedPart;
    private int[] faceRgb;
    private int[] bodyRgb;
    private int[] eyeRgb;
    private SelectionMarker[] swatches;
    /**
     * Time of the last +/- press, or 0 when nothing is held; update treats 0 as no repeat.
     */
    private long holdStartTime;
    /**
     * A single press sets at most one of these flags, and onTouchUp clears all of them together.
     */
    private boolean redUpHeld;
    private boolean redDownHeld;
    private boolean greenUpHeld;
    private boolean greenDownHeld;
    private boolean blueUpHeld;
    private boolean blueDownHeld;

    public ColorEditScene(GameEvent o) {
        owner = o;
        initialize();
    }

    /**
     * Adds delta to one channel (0 red, 1 green, 2 blue) of the active part and clamps to 0..255;
     * for example 253 plus 5 gives 258, stored as 255, and 3 minus 5 stores 0.
     */
    private final void adjustComponent(int channel, int delta) {
        int[] target = (selectedPart == 0) ? faceRgb : ((selectedPart == 1) ? bodyRgb : eyeRgb);
        int newVal = target[channel] + delta;
        if (255 < newVal) {
            newVal = 255;
        } else if (newVal < 0) {
            newVal = 0;
        }

        target[channel] = newVal;
    }

    private final int readBodyColor() {
        // Saved colors are packed ARGB ints; each part falls back to its palette default when
        // nothing was saved.
        return game.loadInt("vol_body_color", Palette.DEFAULT.toRgb());
    }

    private final int readEyeColor() {
        return game.loadInt("vol_eye_color", Palette.NEAR_BLACK.toRgb());
    }

    private final int readFaceColor() {
        return game.loadInt("vol_face_color", Palette.YELLOW.toRgb());
    }

    private final void setBodyColor(int color) {
        // Splits a packed color into channels: 0xFF12AB34 gives red 0x12 (18), green 0xAB (171)
        // and blue 0x34 (52); the alpha byte is dropped.
        bodyRgb[0] = (16711680 & color) >>> 16;
        bodyRgb[1] = (65280 & color) >>> 8;
        bodyRgb[2] = color & 255;
    }

    private final void setEyeColor(int color) {
        eyeRgb[0] = (16711680 & color) >>> 16;
        eyeRgb[1] = (65280 & color) >>> 8;
        eyeRgb[2] = color & 255;
    }

    private final void setFaceColor(int color) {
        faceRgb[0] = (16711680 & color) >>> 16;
        faceRgb[1] = (65280 & color) >>> 8;
        faceRgb[2] = color & 255;
    }

    private final void updateSwatchSelection() {
        // The first swatch shows the default color of the selected part
        if (selectedPart == 0) {
            swatches[0].setColor(Palette.YELLOW);
        } else if (selectedPart == 1) {
            swatches[0].setColor(Palette.DEFAULT);
        } else {
            swatches[0].setColor(Palette.NEAR_BLACK);
        }
    }

    @Override
    public boolean onTouch(double x, double y, int pointerId) {
        if (decideButton.contains(x, y)) {
            // -16777216 is 0xFF000000, so every saved color is opaque; red 18, green 171 and blue
            // 52 pack to 0xFF12AB34.
            int faceColor = -16777216 | faceRgb[0] << 16 | faceRgb[1] << 8 | faceRgb[2];
            game.saveInt("vol_face_color", faceColor);
            int bodyColor = -16777216 | bodyRgb[0] << 16 | bodyRgb[1] << 8 | bodyRgb[2];
            game.saveInt("vol_body_color", bodyColor);
            int eyeColor = -16777216 | eyeRgb[0] << 16 | eyeRgb[1] << 8 | eyeRgb[2];
            game.saveInt("vol_eye_color", eyeColor);
            // The three values are committed together before any image is rebuilt.
            game.commitPreferences();

            Color color1 = new Color(faceColor);
            Color color2 = new Color(bodyColor);
            Color color3 = new Color(eyeColor);
            // Only the sprites, the 48 pixel class icons and the citizen and face tiles are
            // rebuilt here; the per-index save icons in CharacterImages stay as they were.
            SpriteCache.recolorSprites(color1, color2, color3, true);
            CharacterImages.retintDefault(color1, color2, color3);
            CharacterImages.retintFaces(color1, color2, color3);
            dispose();
            return true;
        } else if (cancelButton.contains(x, y)) {
            dispose();
            return true;
        } else if (prevPartButton.contains(x, y)) {
            // The part arrows wrap around: stepping back from 0 goes to 2, and forward from 2 goes
            // to 0.
            --selectedPart;
            if (selectedPart < 0) {
                selectedPart = 2;
            }

            updateSwatchSelection();
            return true;
        } else if (nextPartButton.contains(x, y)) {
            ++selectedPart;
            if (2 < selectedPart) {
                selectedPart = 0;
            }

            updateSwatchSelection();
            return true;
        } else if (redUpButton.contains(x, y)) {
            // A press steps by 1 at once and starts the hold timer that update uses for repeated
            // steps of 5.
            adjustComponent(0, 1);
            holdStartTime = Clock.now();
            redUpHeld = true;
            return true;
        } else if (redDownButton.contains(x, y)) {
            adjustComponent(0, -1);
            holdStartTime = Clock.now();
            redDownHeld = true;
            return true;
        } else if (greenUpButton.contains(x, y)) {
            adjustComponent(1, 1);
            holdStartTime = Clock.now();
            greenUpHeld = true;
            return true;
        } else if (greenDownButton.contains(x, y)) {
            adjustComponent(1, -1);
            holdStartTime = Clock.now();
            greenDownHeld = true;
            return true;
        } else if (blueUpButton.contains(x, y)) {
            adjustComponent(2, 1);
            holdStartTime = Clock.now();
            blueUpHeld = true;
            return true;
        } else if (blueDownButton.contains(x, y)) {
            adjustComponent(2, -1);
            holdStartTime = Clock.now();
            blueDownHeld = true;
            return true;
        } else {
            // Checked last, so a swatch under a button never gets the touch; picking one copies
            // its color into all three channels of the active part only.
            for (int i = 0; i < swatches.length; ++i) {
                if (swatches[i].contains(x, y)) {
                    int chosen = swatches[i].getColor().toRgb();
                    int[] target = (selectedPart == 0) ? faceRgb : ((selectedPart == 1) ? bodyRgb : eyeRgb);
                    target[0] = (16711680 & chosen) >>> 16;
                    target[1] = (65280 & chosen) >>> 8;
                    target[2] = chosen & 255;
                    return true;
                }
            }

            // Touches outside every control are reported as unhandled.
            return false;
        }
    }

    @Override
    public boolean onTouchUp(double x, double y, int pointerId) {
        // Clears every hold flag whichever pointer was lifted, which stops any repeat in update.
        redUpHeld = false;
        redDownHeld = false;
        greenUpHeld = false;
        greenDownHeld = false;
        blueUpHeld = false;
        blueDownHeld = false;
        holdStartTime = 0L;
        return true;
    }

    @Override
    protected void init() {
        nextPartButton = new DirectionIndicator(true);
        prevPartButton = new DirectionIndicator(false);
        redUpButton = new DirectionIndicator("+", true);
        redDownButton = new DirectionIndicator("-", false);
        greenUpButton = new DirectionIndicator("+", true);
        greenDownButton = new DirectionIndicator("-", false);
        blueUpButton = new DirectionIndicator("+", true);
        blueDownButton = new DirectionIndicator("-", false);
        addComponent(nextPartButton);
        addComponent(prevPartButton);
        addComponent(redUpButton);
        addComponent(redDownButton);
        addComponent(greenUpButton);
        addComponent(greenDownButton);
        addComponent(blueUpButton);
        addComponent(blueDownButton);
        // The arrays are made before the setters run, since setFaceColor and the others write into
        // them.
        faceRgb = new int[3];
        bodyRgb = new int[3];
        eyeRgb = new int[3];
        setFaceColor(readFaceColor());
        setBodyColor(readBodyColor());
        setEyeColor(readEyeColor());
        // The first entry gets its color from updateSwatchSelection
        Color[] swatchColors = new Color[]{
                null,
                Color.WHITE,
                Color.BLACK,
                Color.GRAY,
                Color.RED,
                new Color(0, 180, 0),
                Color.BLUE,
                new Color(185, 80, 120),
                Color.YELLOW,
                new Color(255, 0, 235)
        };
        // Ten swatches in two rows of five; swatch 0 starts highlighted, and its null color is
        // filled in by the updateSwatchSelection call below.
        swatches = new SelectionMarker[10];

        for (int i = 0; i < swatches.length; ++i) {
            swatches[i] = new SelectionMarker(swatchColors[i]);
            if (i == 0) {
                swatches[i].setHighlighted(true);
            }

            addComponent(swatches[i]);
        }

        updateSwatchSelection();
        decideButton = new TextWindow(ServiceLocator.getCommonStrings().get("decide"));
        addComponent(decideButton);
        cancelButton = new TextWindow(ServiceLocator.getCommonStrings().get("cancel"));
        addComponent(cancelButton);
        relayout();
    }

    @Override
    protected void paint(Graphics canvas) {
        // The owner draws first, then a black fill with alpha 200 dims it so the scene reads as an
        // overlay.
        owner.draw(canvas);
        canvas.setColor(new Color(0, 0, 0, 200));
        canvas.fillRect(0, 0, width, height);
        // leftX is the center line of the label and the preview figure, 190 pixels left of screen
        // center; with width 800 it is 210.
        int leftX = width / 2 - 70 - 120;
        canvas.setColor(Color.WHITE);
        canvas.setFont(new Font(Font.BOLD, 24));
        String faceLabel = ServiceLocator.getStrings().get("vol_color_face");
        String bodyLabel = ServiceLocator.getStrings().get("vol_color_body");
        String eyeLabel = ServiceLocator.getStrings().get("vol_color_eye");
        if (labelWidth == 0) {
            labelWidth = Math.max(Math.max(canvas.stringWidth(faceLabel), canvas.stringWidth(bodyLabel)), canvas.stringWidth(eyeLabel));
        }

        // The part arrows are placed here rather than in layout because they depend on the
        // measured label width.
        nextPartButton.setPosition(labelWidth / 2 + leftX + 30, 130);
        prevPartButton.setPosition(leftX - labelWidth / 2 - 30, 130);
        int[] activeRgb = (selectedPart == 0) ? faceRgb : ((selectedPart == 1) ? bodyRgb : eyeRgb);
        String activeLabel = (selectedPart == 0) ? faceLabel : ((selectedPart == 1) ? bodyLabel : eyeLabel);
        canvas.drawTextCenter(activeLabel, leftX, 130);
        canvas.setFont(new Font(24));
        canvas.setColor(Color.RED);
        // The values sit at width/2+140, halfway between the - buttons at +40 and the + buttons at
        // +240, on the same rows 80, 150 and 220 used in layout.
        canvas.drawTextCenter("" + activeRgb[0], width / 2 + 140, 80);
        canvas.setColor(Color.GREEN);
        canvas.drawTextCenter("" + activeRgb[1], width / 2 + 140, 150);
        canvas.setColor(new Color(80, 80, 255));
        canvas.drawTextCenter("" + activeRgb[2], width / 2 + 140, 220);
        canvas.setColor(new Color(255, 200, 152));
        Color topColor = new Color(146, 216, 104);
        Color bottomColor = new Color(87, 198, 29);
        // The 240 by 180 backdrop starts 120 pixels left of leftX, so it is centered under the
        // figure.
        int barX = width / 2 - 70 - 240;
        canvas.setPaint(new GradientPaint(barX, 180.0F, topColor, barX, 360.0F, bottomColor));
        canvas.fillRect(barX, 180, 240, 180);
        canvas.setPaint(null);
        // Preview figure drawn in the chosen colors, mirrored around leftX
        canvas.setColor(new Color(bodyRgb[0], bodyRgb[1], bodyRgb[2]));
        int[][] bodyShape = new int[][]{{leftX - 27, leftX - 42, leftX - 61, leftX - 57, leftX - 43, leftX - 40, leftX - 28, leftX - 5}, {280, 287, 305, 311, 311, 305, 295, 292}};
        canvas.fillPolygon(bodyShape);

        for (int i = 0; i < bodyShape[0].length; ++i) {
            // Reflects each x across leftX (x becomes 2*leftX - x), so leftX-27 becomes leftX+27
            // and the second fill draws the right half.
            bodyShape[0][i] = leftX - (bodyShape[0][i] - leftX);
        }

        canvas.fillPolygon(bodyShape);
        canvas.fillRect(leftX - 24, 286, 48, 24);
        int[][] legShape = new int[][]{{leftX - 24, leftX - 34, leftX - 40, leftX - 20, leftX - 14, leftX}, {310, 317, 332, 332, 317, 310}};
        canvas.fillPolygon(legShape);

        for (int i = 0; i < legShape[0].length; ++i) {
            legShape[0][i] = leftX - (legShape[0][i] - leftX);
        }

        canvas.fillPolygon(legShape);
        canvas.fillRect(leftX - 18 - 30, 328, 36, 12);
        canvas.fillRect(leftX + 12, 328, 36, 12);
        canvas.setColor(new Color(faceRgb[0], faceRgb[1], faceRgb[2]));
        // The head is a 90 pixel circle centered on leftX at y 250, drawn after the body so it
        // covers the body's top edge.
        canvas.fillOval(leftX - 45, 205, 90, 90);
        canvas.setColor(new Color(eyeRgb[0], eyeRgb[1], eyeRgb[2]));
        // The eye squares are 12 pixels wide, centered on leftX-24 and leftX+8.
        canvas.fillRect(leftX - 24 - 6, 237, 12, 12);
        canvas.fillRect(leftX + 8 - 6, 237, 12, 12);
        canvas.setColor(Color.BLACK);
        canvas.drawLine(leftX - 24, 274, leftX + 8, 274);
    }

    @Override
    protected void update() {
        // A held +/- button repeats in steps of 5 after half a second
        if (holdStartTime != 0L && 500L < Clock.now() - holdStartTime && count % 2 == 0) {
            if (redUpHeld) {
                adjustComponent(0, 5);
            } else if (redDownHeld) {
                adjustComponent(0, -5);
            } else if (greenUpHeld) {
                adjustComponent(1, 5);
            } else if (greenDownHeld) {
                adjustComponent(1, -5);
            } else if (blueUpHeld) {
                adjustComponent(2, 5);
            } else if (blueDownHeld) {
                adjustComponent(2, -5);
            }
        }

    }

    @Override
    protected void layout() {
        redUpButton.setPosition(width / 2 + 240, 80);
        redDownButton.setPosition(width / 2 + 40, 80);
        greenUpButton.setPosition(width / 2 + 240, 150);
        greenDownButton.setPosition(width / 2 + 40, 150);
        blueUpButton.setPosition(width / 2 + 240, 220);
        blueDownButton.setPosition(width / 2 + 40, 220);

        for (int i = 0; i < swatches.length; ++i) {
            // Five swatches per row, 60 pixels apart, with rows 50 pixels apart: i = 7 gives
            // column 2, row 1, placed at width/2+140, y 340.
            int col = i % 5;
            int row = MathUtil.round(i / 5);
            swatches[i].setPosition(width / 2 + 20 + col * 60, 290 + row * 50);
        }

        ButtonLayout.layoutRow(width / 2, 440, 20, decideButton, cancelButton);
    }
}
