/*
 * Holds a mirror image and its flipped copy and draws the one that matches an actor's side,
 * centered 32 pixels to the actor's left for a right-side actor and to its right otherwise;
 * loadMirrorImage must run first.
 */
package app.character.editor;

import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.ImageUtil;

public class MirrorIcon {
    private static Image[] mirrorImage;

    public static void drawMirror(Graphics graphics, Actor actor, boolean flip) {
        int drawX = actor.getX() + (actor.isRightSide() ? -32 : 32);
        int drawY = actor.getY();
        Image image = mirrorImage[actor.isRightSide() ? 0 : 1];
        graphics.drawImage(image, drawX - image.getWidth() / 2, drawY - image.getHeight() / 2);
    }

    public static void loadMirrorImage() {
        mirrorImage = new Image[2];
        mirrorImage[1] = new Image("vol_mirror.png");
        // Index 0 holds the flipped copy
        mirrorImage[0] = ImageUtil.flip(mirrorImage[1], 0);
    }
}
