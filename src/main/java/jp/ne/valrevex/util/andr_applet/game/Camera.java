package jp.ne.valrevex.util.andr_applet.game;


public class Camera {
    public Camera() {
    }
    public double getX() {
        return 0;
    }
    public double getY() {
        return 0;
    }
    public void setPosition(double x, double y) {
    }
}
