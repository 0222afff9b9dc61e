/*
 * A command button with a settable fill colour, a PartyMenu border whose two colours swap while
 * pressed, and bold text that turns grey when inactive.
 */
package app.volunteer.view;

import app.chat.message.ui.CommandButton;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.ServiceLocator;

public class MessagePanel extends CommandButton {

    private Color fillColor;

    public MessagePanel(String aText) {
        super(aText);
        String lang = ServiceLocator.getCommonStrings().get("lang");
        // Three listed language codes get a smaller font and minimum height (12 and 18); all
        // others get 14 and 24.
        if (lang.equals("es") || lang.equals("pt") || lang.equals("ru")) {
            setFont(new Font(Font.DEFAULT_FACE, 12));
            setMinHeight(18);
        } else {
            setFont(new Font(Font.DEFAULT_FACE, 14));
            setMinHeight(24);
        }
        fillColor = new Color(240, 210, 150);
        if (width < 100) {
            setMinWidth(100);
        }
    }

    @Override
    protected void paint(Graphics g) {
        int x = this.x - scrollX;
        int y = this.y - scrollY;
        int w = getWidth();
        int h = getHeight();
        // Pressing darkens the fill and swaps the border colours.
        g.setColor(pressed ? fillColor.darker() : fillColor);
        g.fillRect(x, y, w, h);
        int border = 4;
        PartyMenu.drawBox(g, x, y, w, h, border, false,
                pressed ? PartyMenu.lightColor.darker() : PartyMenu.darkColor,
                pressed ? PartyMenu.darkColor : PartyMenu.lightColor);
        drawContent(g);
    }

    @Override
    protected void drawContent(Graphics g) {
        // The font is set here on every draw, bold size 14, whatever font the constructor chose.
        g.setFont(new Font(Font.DEFAULT_FACE, Font.BOLD, 14));
        g.setColor(active ? activeColor : new Color(180, 180, 180));
        super.drawContent(g);
    }

    @Override
    public void setBackground(Color color) {
        fillColor = color;
    }
}
