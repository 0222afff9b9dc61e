/*
 * A check-style button whose look follows its active flag: a solid or translucent fill, a
 * PartyMenu border, centred text, and a blink highlight shown on alternate 20-frame spans.
 */
package app.volunteer.view;

import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.CheckButton;
import app.engine.core.ServiceLocator;

public class CursorPanel extends CheckButton {
    private int frameCount;

    public CursorPanel(String aText) {
        super(aText);
        String lang = ServiceLocator.getCommonStrings().get("lang");
        // Four listed language codes get size 8 text; all others get size 12.
        if (lang.equals("es") || lang.equals("pt") || lang.equals("tr") || lang.equals("ru")) {
            setFont(new Font(8));
        } else {
            setFont(new Font(12));
        }
        setMinHeight(16);
        if (width < 100) {
            setMinWidth(100);
        }
        setSpacing(5);
    }

    @Override
    protected void paint(Graphics g) {
        int x = this.x - scrollX;
        int y = this.y - scrollY;
        int w = getWidth();
        int h = getHeight();
        g.setColor(active ? new Color(240, 210, 150) : new Color(240, 210, 150, 80));
        g.fillRect(x, y, w, h);
        int border = 4;
        PartyMenu.drawBox(g, x, y, w, h, border, false,
                active ? PartyMenu.darkColor : Color.DEFAULT,
                active ? PartyMenu.lightColor : Color.DEFAULT);
        drawContent(g);
        // frameCount only advances while blink is set; with frameCount at 25, 25 % 40 is 25, which
        // is not below 20, so no highlight that frame.
        if (blink) {
            if (frameCount++ % 40 < 20) {
                drawHighlight(g);
            }
        }
    }

    @Override
    protected void drawContent(Graphics g) {
        g.setFont(font);
        // Text is grey when the button is inactive or pressed, and activeColor otherwise.
        g.setColor(!active || pressed ? new Color(180, 180, 180) : activeColor);
        g.drawTextCenter(text, this.x + width / 2, this.y + height / 2);
    }
}
