/*
 * Draws a column of product rows and turns a tap on a row into a DonationStore purchase, whose
 * result is shown as a line of text under the rows. It works in two modes. Inside a caller, the
 * caller calls its hooks while the prompt is one of its states. After open(), it is pushed onto
 * the manager's stack, fills the screen black, draws the back button and closes when that button
 * is tapped. The opened flag chooses between the two modes in paint() and onTouch(), and
 * setActive() shows the back button whenever the prompt becomes active.
 */
package jp.ne.valrevex.util.andr_applet.game.screen;

import java.io.InputStream;

import android.graphics.BitmapFactory;

import app.engine.Button;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import billing.DonationStore;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

/**
 * Donation prompt: one row per product, with its icon, its name (showAlt) and how often it was
 * given (showCounts). A tap on a row asks the store and reports its answer; nothing is unlocked.
 * The back button belongs to the caller, which handles it while the prompt is one of its states;
 * after open() the prompt stands on the event stack by itself and closes on that button.
 */
public class DonationScreen extends GameEvent {
    private static final int ROW_W = 440;
    private static final int ROW_H = 72;
    /**
     * All arrays are indexed like productIds; names, and prices in paint(), may be null, while
     * iconRawIds, showCounts and showAlt must be at least as long.
     */
    private final String[] productIds;
    private final Image[] icons;
    private final String[] names;
    private final String[] prices;
    private final boolean[] showCounts;
    private final boolean[] showAlt;
    private final Button backButton;
    private String title = "";
    private String answer = "";
    // Set while open() has put the prompt on the event stack; the back button's visibility before.
    private boolean opened;
    private boolean backWasVisible;

    public DonationScreen(String[] productIds, int[] iconRawIds, String[] names, String[] prices, boolean[] showCounts, boolean[] showAlt, app.engine.Button backButton) {
        this.productIds = productIds;
        this.prices = prices;
        this.showCounts = showCounts;
        this.showAlt = showAlt;
        this.backButton = backButton;
        Strings strings = ServiceLocator.getCommonStrings();
        icons = new Image[productIds.length];
        // Without names the product ids are looked up as string keys.
        this.names = new String[productIds.length];
        for (int i = 0; i < productIds.length; i++) {
            this.names[i] = names != null ? names[i] : strings.get(productIds[i]);
            // An icon that fails to load stays null and paint() leaves its place empty; the error
            // goes to the applet's handler.
            try (InputStream in = ServiceLocator.getContext().getResources().openRawResource(iconRawIds[i])) {
                icons[i] = new Image(BitmapFactory.decodeStream(in));
            } catch (java.io.IOException e) {
                game.handleException(e);
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Shows the prompt on its own, over whatever is on screen; ignored while it is already shown
    // (active) or once its owner has disposed it.
    public void open() {
        if (isFinished() || isReady()) {
            return;
        }
        opened = true;
        // Cleared so that a reply from an earlier visit is not shown again.
        answer = "";
        // Remembered so that closing can give the button back the visibility the caller had set.
        backWasVisible = backButton.isVisible();
        ServiceLocator.getManager().add(this);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // The caller hides the back button in this state; the prompt needs it.
        if (active) {
            backButton.setVisible(true);
        }
    }

    private int rowX() {
        // Centres the rows: a draw width of 800 gives x 180, so the rows cover 180 to 620.
        return (width - ROW_W) / 2;
    }

    private int rowY(int i) {
        // Row i starts at y 100 + 88i: with three products the rows span 100–172, 188–260 and
        // 276–348, and the answer line sits at rowY(3) + 24 = 388.
        return 100 + i * (ROW_H + 16);
    }

    @Override
    protected void layout() {
        width = game.getDrawWidth();
        height = game.getDrawHeight();
    }

    @Override
    protected void paint(Graphics g) {
        if (opened) {
            g.setColor(Color.BLACK);
            // Only when standing alone is the screen cleared to black; inside a caller, nothing is
            // cleared here.
            g.fillRect(0, 0, width, height);
        }
        g.setColor(Color.WHITE);
        g.setFont(new Font(24));
        g.drawTextCenter(title, width / 2, 60);
        Strings strings = ServiceLocator.getCommonStrings();
        for (int i = 0; i < productIds.length; i++) {
            int x = rowX();
            int y = rowY(i);
            g.setColor(Color.BACKDROP);
            g.fillRect(x, y, ROW_W, ROW_H);
            g.setColor(Color.TEXT);
            g.drawRect(x, y, ROW_W, ROW_H);
            if (icons[i] != null) {
                g.drawImage(icons[i], x + 4, y + 4);
            }
            g.setFont(new Font(18));
            // Without showAlt, the name column of that row stays empty.
            if (showAlt[i]) {
                g.drawString(names[i], x + 84, y + 30);
            }
            if (prices != null) {
                g.drawString(prices[i], x + ROW_W - 100, y + 30);
            }
            if (showCounts[i]) {
                g.setFont(new Font(14));
                // The count is asked of DonationStore on every frame, so it follows a purchase
                // without any refresh here.
                g.drawString(strings.get("donation_count") + " " + DonationStore.getCount(productIds[i]), x + 84, y + 58);
            }
        }
        g.setFont(new Font(16));
        g.drawTextCenter(answer, width / 2, rowY(productIds.length) + 24);
        if (opened) {
            // The back button is not one of this event's components, so it is drawn by hand, and
            // only while standing alone.
            backButton.draw(g);
        }
    }

    @Override
    public boolean onTouch(double x, double y, int id) {
        // Checked before the rows, so a back button placed over a row closes the prompt instead of
        // buying.
        if (opened && backButton.contains(x, y)) {
            opened = false;
            backButton.setVisible(backWasVisible);
            // Removing itself surfaces the event beneath; clearing active afterwards is what lets
            // a later open() pass its guard again.
            ServiceLocator.getManager().removeEvent(this);
            setActive(false);
            game.playSound("set2");
            return true;
        }
        for (int i = 0; i < productIds.length; i++) {
            // A tap in the 16 px gap between rows hits no row.
            if (rowX() <= x && x < rowX() + ROW_W && rowY(i) <= y && y < rowY(i) + ROW_H) {
                // The reply only picks the message; nothing else here depends on whether the
                // purchase went through.
                boolean paid = DonationStore.purchase(productIds[i]);
                answer = ServiceLocator.getCommonStrings().get(paid ? "donation_thanks" : "donation_unpaid");
                game.playSound("set2");
                return true;
            }
        }
        // The base onTouch is never called, so no component gets a pointerDown from this screen.
        return false;
    }
}
