/*
 * Shows a black screen with a centered text label, then fades the label out and disposes itself.
 * Timing follows the inherited frame counter: the label is built at frame 50, its fade starts at
 * frame 269 (350 - 31 - 50), and the event ends at frame 350.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.core.Graphics;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.MathUtil;
import app.engine.core.TextSprite;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

public class LogoScreen extends GameEvent {
    private TextSprite logoLabel;

    public LogoScreen() {
        super();
        initialize();
    }

    @Override
    protected void paint(Graphics canvas) {
        canvas.setColor(Color.BLACK);
        canvas.fillRect(0, 0, width, height);

        // The label stays null until frame 50, so the first frames paint only black.
        if (logoLabel != null) {
            logoLabel.draw(canvas);
        }
    }

    @Override
    protected void update() {
        if (count == 50) {
            width = game.getBaseDrawWidth();
            height = game.getBaseDrawHeight();

            Font f = new Font(Font.FACE_TITLE, 28);
            logoLabel = new TextSprite(f, "Lumen presents", true, width / 2, height / 2);
            logoLabel.setStyle(0, 0, 0, 255, 255, 255, 8, 8, 8);
        }
        // This runs at frame 269, after the label was created at frame 50, so logoLabel is not
        // null here.
        if (count == 350 - MathUtil.round(31 / 1.0) - 50) {
            logoLabel.setFadeColor(0, 0, 0);
        }
        if (logoLabel != null) {
            logoLabel.update();
        }

        if (350 <= count) {
            dispose();
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        // A resize before frame 50 changes nothing here, because update reads the size itself when
        // it creates the label.
        if (logoLabel == null) return;
        width = game.getDrawWidth();
        height = game.getDrawHeight();
        logoLabel.setPosition(width / 2, height / 2);
    }
}
