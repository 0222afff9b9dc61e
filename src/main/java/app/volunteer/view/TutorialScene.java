/*
 * Runs a numbered tutorial over a PartyMenu: each phase dims the menu except for one region, shows
 * localized text, and advances when the lower-right panel is tapped. At phases 6, 8, 10, 12 and 15
 * it asks the owner to close the event so the user can act on the menu. FieldScene then checks
 * isUnitAllowed, isPointerAllowed, isPlacedCountMet and isStage10, and closes the event when a
 * goal is met. The skip button ends the tutorial at any time, and tapping the panel in phase 16
 * also ends it.
 */
package app.volunteer.view;

import app.character.editor.CharacterClass;
import app.chat.screen.CachedScene;
import app.engine.Button;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Geometry;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import jp.ne.valrevex.android.game.voltage_rpg.map.TextDrawable;
import app.engine.NextButton;

/** チュートリアルシーンです */
public class TutorialScene extends CachedScene {
    private Button skipButton;
    private NextButton tutorialPanel;
    /**
     * The PartyMenu that this tutorial overlays, draws and closes events on.
     */
    private PartyMenu owner;

    public TutorialScene(PartyMenu owner) {
        this.owner = owner;
        initialize();
    }

    @Override
    public void drawCached(Graphics g, int x, int y, int width, int height) {
        // Cached drawing is delegated entirely to the owner menu.
        owner.drawCached(g, x, y, width, height);
    }

    public boolean isPointerAllowed(int col, int row) {
        // The column and row are ignored; drops are allowed only in phases 6 and 8.
        if (phase == 6) {
            return true;
        } else return phase == 8;
    }

    public boolean isUnitAllowed(CharacterClass type) {
        if (phase == 6) {
            // In phase 6 only FIGHTER_M may be picked, compared by string form; phase 8 allows any
            // class, and every other phase allows none.
            return CharacterClass.FIGHTER_M.toString().equals(type.toString());
        } else return phase == 8;
    }

    /**
     * placedCount is the number of placed units: 1 at stage 6, 5 (the party limit) at stage 8.
     */
    public boolean isPlacedCountMet(int placedCount) {
        if (phase == 6) {
            return placedCount == 1;
        } else if (phase == 8) {
            return placedCount == 5;
        }
        // Any other phase never counts as met.
        return false;
    }

    public boolean isStage12() {
        return phase == 12;
    }

    public boolean isStage10() {
        return phase == 10;
    }

    public boolean isStage15() {
        return phase == 15;
    }

    public void advanceStage() {
        // Advances one phase, the same step a panel tap takes.
        setPhase(phase + 1);
    }

    @Override
    public boolean onTouch(double tapX, double tapY, int id) {
        // The skip button is checked first; every touch returns true, so touches outside both
        // buttons are swallowed.
        if (skipButton.contains(tapX, tapY)) {
            finished = true;
            return true;
        }
        if (tutorialPanel.contains(tapX, tapY)) {
            // Phase 16 is the last; tapping the panel there ends the tutorial instead of advancing
            // it.
            if (phase == 16) {
                finished = true;
                return true;
            }
            setPhase(phase + 1);
            return true;
        }
        return true;
    }

    @Override
    protected void init() {
        skipButton = new Button(ServiceLocator.getStrings().get("skip_tutorial"));
        skipButton.setPadding(6, 6);
        skipButton.setFont(new Font(18));
        skipButton.setBold(true);
        skipButton.setBackground(Color.WHITE);
        skipButton.setTextColor(Color.BLACK);
        addComponent(skipButton);

        tutorialPanel = new NextButton();
        tutorialPanel.setPadding(30, 30);
        addComponent(tutorialPanel);

        relayout();
    }

    @Override
    protected void paint(Graphics g) {
        owner.draw(g);
        g.setColor(new Color(0, 0, 0, 160));
        // Phase 1 dims the top row, the band right of the class grid and everything below it,
        // leaving the class grid lit.
        if (phase == 1) {
            int memo = owner.getMemoRowHeight();
            int grid = owner.getGridWidth();
            int panel = owner.getGridHeight();
            g.fillRect(0, 0, width, memo);
            g.fillRect(grid, memo, width - grid, panel);
            g.fillRect(0, memo + panel, width, height - memo - panel);
        } else if (phase == 2) {
            int memo = owner.getMemoRowHeight();
            int grid = owner.getGridWidth();
            int panel = owner.getGridHeight();
            int party = owner.getPartyGridWidth();
            g.fillRect(0, 0, width, memo);
            g.fillRect(0, memo, grid, panel);
            g.fillRect(grid + party, memo, width - grid - party, panel);
            g.fillRect(0, memo + panel, width, height - memo - panel);
        } else if (phase == 5) {
            int memo = owner.getMemoRowHeight();
            int memberWidth = owner.getMemberListWidth();
            int panel = owner.getGridHeight();
            g.fillRect(0, 0, width, memo);
            // Leaves the band left of width-memberWidth uncovered.
            g.fillRect(width - memberWidth, memo, memberWidth, panel);
            g.fillRect(0, memo + panel, width, height - memo - panel);
            //arrow
            int x0 = 34;
            // The arrow starts near the left edge just under the memo row and ends at slot (0, 0),
            // shifted down by the memo height.
            int y0 = memo + 24 + 10;
            int x1 = owner.getSlotX(0, 0);
            int y1 = owner.getSlotY(0, 0) + memo;
            int length = MathUtil.round(Geometry.distance(x0, y0, x1, y1));
            double angle = Geometry.angle(y1 - y0, x1 - x0);
            // 80-frame cycle. The line grows for 60 frames, then the full arrow shows for 20.
            // Example: frame 30 draws half the length.
            int frame = count % 80;
            g.setColor(Color.ARROW);
            g.save();
            g.setLineWidth(8);
            if (frame < 60) {
                // While the line grows, its end point moves along the angle by the current
                // fraction of the full length.
                double dst = length * (frame / 60.0);
                int x2 = MathUtil.round(Geometry.cos(angle) * dst);
                int y2 = MathUtil.round(dst * Geometry.sin(angle));
                g.drawLine(x0, y0, x0 + x2, y0 + y2);
            } else {
                //body
                g.drawLine(x0, y0, x1, y1);
                //arrow head
                g.drawLine(x1, y1, x1 + MathUtil.round(20 * Geometry.cos(angle + Math.PI + Math.PI / 4)), y1 + MathUtil.round(20 * Geometry.sin(angle + Math.PI + Math.PI / 4)));
                // With the stroke above, this makes two 20-pixel strokes that leave the tip at the
                // reverse angle plus and minus 45 degrees, forming the head.
                g.drawLine(x1, y1, x1 + MathUtil.round(20 * Geometry.cos(angle + Math.PI - Math.PI / 4)), y1 + MathUtil.round(20 * Geometry.sin(angle + Math.PI - Math.PI / 4)));
            }
            g.restore();
        } else if (phase == 3 || phase == 11 || phase == 14) {
            int memo = owner.getMemoRowHeight();
            int memberWidth = owner.getMemberListWidth();
            int panel = owner.getGridHeight();
            g.fillRect(0, 0, width, memo);
            // Leaves the rightmost memberWidth strip of the band uncovered.
            g.fillRect(0, memo, width - memberWidth, panel);
            g.fillRect(0, memo + panel, width, height - memo - panel);
        } else {
            // Every other phase dims the whole screen.
            g.fillRect(0, 0, width, height);
        }
        g.setFont(new Font(18));
        g.setColor(Color.WHITE);
        Strings mStrings = ServiceLocator.getStrings();
        int heightCenter = height / 2;
        // Text is placed either at the screen centre or 24 pixels above the bottom.
        int baseY = height - 24;
        String key;
        // Phases without a branch here, among them 6, 8, 10, 12 and 15, draw no text.
        if (phase == 0) {
            key = "tutorial1";
            g.drawTextCenter(TextDrawable.convertText(mStrings.get(key)), width / 2, heightCenter);
        } else if (phase == 1) {
            key = "tutorial2";
            g.drawTextCenter(TextDrawable.convertText(mStrings.get(key)), width / 2, baseY);
        } else if (phase == 2) {
            key = "tutorial3";
            g.drawTextCenter(TextDrawable.convertText(mStrings.get(key)), width / 2, baseY);
        } else if (phase == 3) {
            key = "tutorial4";
            g.drawTextCenter(TextDrawable.convertText(mStrings.get(key)), width / 2, baseY);
        } else if (phase == 4) {
            key = "tutorial5";
            g.drawTextCenter(TextDrawable.convertText(mStrings.get(key)), width / 2, heightCenter);
        } else if (phase == 5) {
            key = "tutorial6";
            g.drawTextCenter(TextDrawable.convertText(mStrings.get(key)), width / 2, baseY);
        } else if (phase == 7) {
            // Four lines sit around the centre: with height 480 the centre is 240, and the lines
            // land at 160, 200, 280 and 320.
            heightCenter -= 80;
            g.drawTextCenter(TextDrawable.convertText(mStrings.get("tutorial7")), width / 2, heightCenter);
            heightCenter += 40;
            g.drawTextCenter(TextDrawable.convertText(mStrings.get("tutorial8")), width / 2, heightCenter);
            heightCenter += 80;
            g.drawTextCenter(TextDrawable.convertText(mStrings.get("tutorial9")), width / 2, heightCenter);
            heightCenter += 40;
            key = "tutorial10";
            g.drawTextCenter(TextDrawable.convertText(mStrings.get(key)), width / 2, heightCenter);
        } else if (phase == 9) {
            // Three lines, at centre -80, -40 and +60.
            heightCenter -= 80;
            g.drawTextCenter(TextDrawable.convertText(mStrings.get("tutorial11")), width / 2, heightCenter);
            heightCenter += 40;
            g.drawTextCenter(TextDrawable.convertText(mStrings.get("tutorial12")), width / 2, heightCenter);
            heightCenter += 100;
            g.drawTextCenter(TextDrawable.convertText(mStrings.get("tutorial13")), width / 2, heightCenter);
        } else if (phase == 11) {
            // Phases 11 and 14 draw left-aligned text at x = 30, matching their dimming, which
            // leaves the right strip uncovered.
            heightCenter -= 30;
            g.drawString(TextDrawable.convertText(mStrings.get("tutorial14")), 30, heightCenter);
            heightCenter += 60;
            key = "tutorial15";
            g.drawString(TextDrawable.convertText(mStrings.get(key)), 30, heightCenter);
        } else if (phase == 13) {
            // Three lines, at centre -50, 0 and +50.
            heightCenter -= 50;
            g.drawTextCenter(TextDrawable.convertText(mStrings.get("tutorial16")), width / 2, heightCenter);
            heightCenter += 50;
            g.drawTextCenter(TextDrawable.convertText(mStrings.get("tutorial17")), width / 2, heightCenter);
            heightCenter += 50;
            key = "tutorial18";
            g.drawTextCenter(TextDrawable.convertText(mStrings.get(key)), width / 2, heightCenter);
        } else if (phase == 14) {
            heightCenter -= 50;
            g.drawString(TextDrawable.convertText(mStrings.get("tutorial19")), 30, heightCenter);
            heightCenter += 50;
            g.drawString(TextDrawable.convertText(mStrings.get("tutorial20")), 30, heightCenter);
            heightCenter += 50;
            key = "tutorial21";
            g.drawString(TextDrawable.convertText(mStrings.get(key)), 30, heightCenter);
        } else if (phase == 16) {
            // Final phase text, with the same four-line spacing as phase 7.
            heightCenter -= 80;
            g.drawTextCenter(TextDrawable.convertText(mStrings.get("tutorial22")), width / 2, heightCenter);
            heightCenter += 40;
            g.drawTextCenter(TextDrawable.convertText(mStrings.get("tutorial23")), width / 2, heightCenter);
            heightCenter += 80;
            g.drawTextCenter(TextDrawable.convertText(mStrings.get("tutorial24")), width / 2, heightCenter);
            heightCenter += 40;
            key = "tutorial25";
            g.drawTextCenter(TextDrawable.convertText(mStrings.get(key)), width / 2, heightCenter);
        }
    }

    @Override
    protected void onPhaseChanged(int phase) {
        // In these phases the owner's event is closed with true, handing the screen to the menu
        // for the user's action.
        if (phase == 6
                || phase == 8
                || phase == 10
                || phase == 12
                || phase == 15) {
            owner.closeEvent(true);
        }

    }

    @Override
    protected void layout() {
        // The skip button sits at the top-right, 8 pixels in from the edge.
        skipButton.setPosition(width - skipButton.getWidth() - 8, 0);
        // The panel is flush right and pushed 16 pixels past the bottom edge.
        tutorialPanel.setPosition(width - tutorialPanel.getWidth(), height - tutorialPanel.getHeight() + 16);
    }
}
