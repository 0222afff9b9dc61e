/*
 * Holds a map position as two doubles that start at (0, 0). GameApplet.screenToMapX/Y subtract
 * half the logical draw size from it, so with draw width 800 and camera x 1000 the left screen
 * edge maps to 600.
 */
package jp.ne.valrevex.util.andr_applet.game;


// The map point shown at the centre of the screen.
public class Camera {
    private double x;
    private double y;

    public Camera() {
    }
    public double getX() {
        return x;
    }
    public double getY() {
        return y;
    }
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
