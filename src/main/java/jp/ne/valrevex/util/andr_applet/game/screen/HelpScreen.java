/*
 * Builds one label per help string and shows only the current one. A touch on either PageArrow
 * changes the page. The labels and arrows are components, so the base class updates and draws
 * them, and paint() adds only the page counter under the text.
 */
package jp.ne.valrevex.util.andr_applet.game.screen;

import java.util.ArrayList;

import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Label;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

/**
 * Help pages: the strings help1, help2, ... up to the first missing one, one page each, turned
 * with the side arrows (wrapping round). The caller owns the back button.
 */
public class HelpScreen extends GameEvent {
    private final ArrayList<Label> pages = new ArrayList<>();
    private final PageArrow leftArrow = new PageArrow(false);
    private final PageArrow rightArrow = new PageArrow(true);
    private int page;

    public HelpScreen() {
        Strings strings = ServiceLocator.getCommonStrings();
        // Pages end at the first key that answers an empty string; with none, the screen shows
        // only the arrows and a counter of 1 / 0.
        for (int i = 1; !strings.get("help" + i).equals(""); i++) {
            Label label = new Label(strings.get("help" + i));
            label.setTextColor(Color.WHITE);
            label.setFont(new Font(18));
            // Only the first label starts visible; onTouch moves visibility from page to page.
            label.setVisible(pages.isEmpty());
            pages.add(label);
            addComponent(label);
        }
        addComponent(leftArrow);
        addComponent(rightArrow);
        relayout();
    }

    @Override
    protected void layout() {
        width = game.getDrawWidth();
        height = game.getDrawHeight();
        for (int i = 0; i < pages.size(); i++) {
            // All pages share one box inset 80 px from each side, so switching pages swaps the
            // text in place.
            pages.get(i).setPosition(80, 60);
            pages.get(i).setSize(width - 160, 320);
        }
        leftArrow.setPosition(30, height / 2);
        rightArrow.setPosition(width - 30, height / 2);
    }

    @Override
    protected void paint(Graphics g) {
        g.setColor(Color.WHITE);
        g.setFont(new Font(14));
        g.drawTextCenter((page + 1) + " / " + pages.size(), width / 2, 410);
    }

    @Override
    public boolean onTouch(double x, double y, int id) {
        int turn = leftArrow.contains(x, y) ? -1 : rightArrow.contains(x, y) ? 1 : 0;
        // The check for no pages also keeps the modulo below from dividing by zero.
        if (turn == 0 || pages.isEmpty()) {
            return false;
        }
        pages.get(page).setVisible(false);
        // Adding the size keeps the result from going negative: with three pages, going left from
        // page 0 gives (0 - 1 + 3) % 3 = 2.
        page = (page + turn + pages.size()) % pages.size();
        pages.get(page).setVisible(true);
        game.playSound("set2");
        return true;
    }
}
