/*
 * A 100 by 80 cell in a grid of unit cards that holds at most one actor and its portrait. The card
 * draws the portrait faded, then overlays either the class's base stats with the actor's bonuses
 * or the actor's skill names, as picked by a mode shared by all cards through setMode.
 * takeVolunteer and setVolunteer move actors into and out of the cell.
 */
package app.volunteer.view;

import app.character.editor.Actor;
import app.character.editor.CharacterClass;
import app.character.editor.SkillType;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.ServiceLocator;
import app.engine.core.StringUtil;
import app.engine.core.Strings;

class UnitCard {

    private Actor volunteer;
    private int col;
    private int row;
    private int x, y;

    // 0: status, 1: skill
    private static InfoMode currentMode = InfoMode.STATUS;

    private Image portrait;

    UnitCard(int x, int y, int col, int row) {
        // row moves the card right by 100 and col moves it down by 80, the same size that contains
        // tests.
        this.x = x + row * 100;
        this.y = y + col * 80;
        this.col = col;
        this.row = row;
    }

    static void setMode(InfoMode mode) {
        currentMode = mode;
    }

    int getRow() { return row; }

    Actor getVolunteer() { return volunteer; }

    int getContentX() { return x + 6; }
    int getContentY() { return y + 6; }

    int getCol() { return col; }

    int getX() { return x; }

    int getY() { return y; }

    boolean contains(double x1, double y1) {
        return ((x <= x1) && (x1 < (x + 100))) && ((y <= y1) && (y1 < (y + 80)));
    }

    boolean hasVolunteer() { return volunteer != null; }

    void draw(Graphics g) {
        if (volunteer == null) return;
        if (portrait == null) return;

        // The portrait is drawn at alpha 100 and set back to 255 right after, so the faded state
        // does not carry over to another draw of the same image.
        portrait.setAlpha(100);
        g.drawImage(portrait, getContentX(), getContentY());
        portrait.setAlpha(255);

        Strings s = ServiceLocator.getStrings();
        if (currentMode == InfoMode.STATUS) {
            String shortHp = "vol_short_hp";
            String shortPower = "vol_short_power";
            String shortSpeed = "vol_short_speed";
            g.setFont(new Font(Font.MONOSPACE, Font.PLAIN, 14));
            int x1 = x + 6 + 3;
            // The three stat lines are bottom-aligned 14 pixels apart: y3 is 9 above the card's
            // bottom edge, and y2 and y1 sit 14 and 28 above it.
            int y3 = y + 80 - 6 - 3;
            int y1 = y3 - 14 * 2;
            int y2 = y3 - 14;
            CharacterClass kind = volunteer.getCharacterClass();
            g.setColor(new Color(20, 50, 20));
            g.drawString(s.get(shortHp) + StringUtil.padLeft(kind.getHealth(), 3,' '), x1, y1);
            g.drawString(s.get(shortPower) + StringUtil.padLeft(kind.getAttack(), 3,' '), x1, y2);
            g.drawString(s.get(shortSpeed) + StringUtil.padLeft(kind.getSpeed(), 3,' '), x1, y3);

            // Bonuses start in a column 18 pixels past the HP label's width; positive ones get a
            // plus sign and green, negative ones red with the number's own minus, and zero bonuses
            // are skipped.
            int statusX = x1 + g.stringWidth(s.get(shortHp)) + 18;
            String sign;
            if (volunteer.getHpBonus() != 0) {
                boolean isPlus = (volunteer.getHpBonus() > 0);
                sign = isPlus ? "+" : "";
                g.setColor(isPlus ? Color.GREEN : Color.RED);
                g.drawString(" " + sign + volunteer.getHpBonus(), statusX, y1);
            }
            if (volunteer.getPowerBonus() != 0) {
                boolean isPlus = (volunteer.getPowerBonus() > 0);
                sign = isPlus ? "+" : "";
                g.setColor(isPlus ? Color.GREEN : Color.RED);
                g.drawString(" " + sign + volunteer.getPowerBonus(), statusX, y2);
            }
            if (volunteer.getSpeedBonus() != 0) {
                boolean isPlus = (volunteer.getSpeedBonus() > 0);
                sign = isPlus ? "+" : "";
                g.setColor(isPlus ? Color.GREEN : Color.RED);
                g.drawString(" " + sign + volunteer.getSpeedBonus(), statusX, y3);
            }
        } else if (currentMode == InfoMode.SKILL) {
            int skillX = x + 6;
            SkillType[] skills = volunteer.getSkills();

            int skillY = y + 6;

            g.setFont(new Font(14));
            for (int i = 0; i < skills.length; i++) {
                if (skills[i] == null) continue;
                // Lines stack upward from the card's bottom by skill count; with two skills the
                // baselines fall at y + 50 and y + 70, and a null skill keeps its gap.
                int y1 = 80 - (4 + 14) * skills.length + skillY + 20 * i;
                g.setColor(new Color(240, 210, 150, 100));
                g.fillRect(skillX - 2, y1 - 14, 93, 14 + 4);
                g.setColor(Color.BLACK);
                g.drawString(s.get(skills[i].getKey()), skillX, y1);
            }
        }
    }

    Actor takeVolunteer() {
        // The portrait stays set, but draw stops early while no actor is held.
        Actor a = volunteer;
        volunteer = null;
        return a;
    }

    void setVolunteer(Actor volunteer, Image portrait) {
        this.volunteer = volunteer;
        this.portrait = portrait;
    }
}
