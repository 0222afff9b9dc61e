package jp.ne.valrevex.util.andr_applet.game.screen;

import app.engine.Button;

public class PageArrow extends Button {
    public PageArrow(boolean pointsRight) {
        super("");
    }
    public void reset() {
    }
}
