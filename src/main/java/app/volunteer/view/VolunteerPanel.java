/*
 * Shows the actor picked in the party menu, in one of two layouts. For an actor on the grid,
 * setVolunteer places a name field, a leader check button, skill labels and a skill-setting button
 * as components of the owning screen; for any other actor it stores rank texts and places
 * description and gender labels. drawContent paints the title, portrait, headings and frames
 * around those components, and onTap routes taps to the leader and skill-setting buttons, limited
 * by the screen's tutorial event. Every change of actor goes through setVolunteer, which first
 * saves the typed name, then removes the old components before building new ones.
 */
package app.volunteer.view;

import app.character.editor.Actor;
import app.character.editor.CharacterClass;
import app.character.editor.CharacterIcons;
import app.character.editor.SkillType;
import app.character.editor.SpriteCache;
import app.chat.message.ui.Box;
import app.chat.message.ui.CommandButton;
import app.chat.message.ui.InputField;
import app.engine.CheckButton;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.Label;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import app.engine.core.TextFilter;
import app.engine.core.TextInputComponent;
import app.engine.core.Component;
import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;

/** 味方名とステータスを表示
 *
 */
public class VolunteerPanel extends Box {
    private PartyMenu screen;
    private Actor volunteer;
    /**
     * Widest of the four bold status headings, set in setVolunteer and used by drawContent to
     * place the rank column.
     */
    private int statWidth;

    private String hpRank;
    private String powerRank;
    private String speedRank;
    /**
     * Lines of the attack-type text, one per drawn row; empty until setRanks runs.
     */
    private String[] attackTypes;

    private Image portrait;

    private CheckButton leaderButton; /* リーダーにするボタン */
    private TextInputComponent nameField;
    private CommandButton settingButton;
    /**
     * Skill list passed through unchanged to the skill panel opened from onTap.
     */
    private SelectableList<SkillType> volunteers;

    private Label explainLabel;
    private Label genderLabel;
    /**
     * Labels for the current actor's skills and empty skill places, removed from the screen and
     * cleared by clearViews.
     */
    private SelectableList<Label> skillLabels;
    /**
     * Class name shown in the title bar; null makes drawContent skip the title and portrait.
     */
    private String name;
    private static final Font titleFont = new Font(Font.BOLD, 20);

    public VolunteerPanel(PartyMenu screen, SelectableList<SkillType> volunteers) {
        super();
        this.screen = screen;
        this.volunteers = volunteers;
        // Empty ranks and a zero-length attack-type array let drawContent run before any off-grid
        // actor has been set.
        powerRank = speedRank = hpRank = "";
        attackTypes = new String[0];
        initViews();
    }

    private final String explainText(CharacterClass kind) {
        Strings s = ServiceLocator.getStrings();

        String textId;
        // Each pair of male and female classes maps to one description key; any other class gives
        // null instead of a string.
        switch (kind) {
            case FIGHTER_M:
            case FIGHTER_F: {
                textId = "vol_explain_fighter";
                break;
            }

            case KNIGHT_M:
            case KNIGHT_F: {
                textId = "vol_explain_knight";
                break;
            }

            case ASSASSIN_M:
            case ASSASSIN_F: {
                textId = "vol_explain_assassin";
                break;
            }

            case ARCHER_M:
            case ARCHER_F: {
                textId = "vol_explain_archer";
                break;
            }

            case HEALER_M:
            case HEALER_F: {
                textId = "vol_explain_healer";
                break;
            }

            case SORCERER_M:
            case SORCERER_F: {
                textId = "vol_explain_sorcerer";
                break;
            }

            case CHEER_M:
            case CHEER_F: {
                textId = "vol_explain_cheer";
                break;
            }

            default: {
                return null;
            }
        }
        return s.get(textId);
    }

    /** 職業に応じた画像を取り出す */
    private final Image kindImage(CharacterClass kind) {
        CharacterClass[] allClasses = CharacterClass.values();
        int index = 0;
        while ((index < allClasses.length) && (allClasses[index] != kind)) index++;
        return SpriteCache.getRecoloredSprites(index, true)[0];
    }

    private final String genderText(CharacterClass kind) {
        Strings s = ServiceLocator.getStrings();
        if (kind.isMale()) {
            return s.get("vol_explain_male");
        } else {
            return s.get("vol_explain_female");
        }
    }

    private final void clearViews() {
        screen.removeChild(nameField);
        screen.removeChild(leaderButton);

        screen.removeChild(explainLabel);
        screen.removeChild(genderLabel);
        // Each label is removed from the screen before the list is emptied, so no stale label
        // stays drawn.
        for (int i = skillLabels.size() - 1; i >= 0; i--) {
            screen.removeChild(skillLabels.get(i));
        }
        skillLabels.clear();
        screen.removeChild(settingButton);
    }

    /** ランクを設定する */
    private final void setRanks(CharacterClass kind) {
        Strings s = ServiceLocator.getStrings();

        // Each class pair sets three ranks and the attack-type lines; any other class leaves the
        // previous values in place.
        switch (kind) {
            case FIGHTER_M:
            case FIGHTER_F: {
                hpRank = s.get("vol_higher");
                powerRank = s.get("vol_high");
                speedRank = s.get("vol_middle");
                attackTypes = s.get("vol_attack_type_sword").split("\n");
                break;
            }

            case KNIGHT_M:
            case KNIGHT_F: {
                hpRank = s.get("vol_high");
                powerRank = s.get("vol_middle");
                speedRank = s.get("vol_lower");
                attackTypes = s.get("vol_attack_type_sword").split("\n");
                break;
            }

            case ASSASSIN_M:
            case ASSASSIN_F: {
                hpRank = s.get("vol_middle");
                powerRank = s.get("vol_low");
                speedRank = s.get("vol_high");
                attackTypes = s.get("vol_attack_type_sword").split("\n");
                break;
            }

            case ARCHER_M:
            case ARCHER_F: {
                hpRank = s.get("vol_middle");
                powerRank = s.get("vol_middle");
                speedRank = s.get("vol_high");
                attackTypes = s.get("vol_attack_type_bow").split("\n");
                break;
            }

            case HEALER_M:
            case HEALER_F: {
                hpRank = s.get("vol_higher");
                powerRank = s.get("vol_higher");
                speedRank = s.get("vol_lower");
                attackTypes = s.get("vol_attack_type_healing").split("\n");
                break;
            }

            case SORCERER_M:
            case SORCERER_F: {
                hpRank = s.get("vol_low");
                powerRank = s.get("vol_low");
                speedRank = s.get("vol_low");
                attackTypes = s.get("vol_attack_type_magic").split("\n");
                break;
            }

            case CHEER_M:
            case CHEER_F: {
                hpRank = s.get("vol_low");
                powerRank = s.get("vol_higher");
                speedRank = s.get("vol_high");
                attackTypes = s.get("vol_attack_type_cheer").split("\n");
                break;
            }

            default: {
                break;
            }
        }
    }

    private final void initViews() {
        skillLabels = new SelectableList<>();
    }

    @Override
    protected void drawContent(Graphics g) {
        if (name != null) {
            /* 箱の上部に味方の種類名を表示する */
            g.setFont(titleFont);
            // A translucent black band 40 pixels tall goes behind the white class name.
            g.setColor(new Color(0, 0, 0, 40));
            g.fillRect(0, 0, this.width, 40);
            g.setColor(Color.WHITE);
            g.drawTextCenter(name, this.width / 2, 22);

            /* 味方の肖像画を描く */
            g.drawImageCentered(portrait, this.width / 2, 80);
        }

        if (volunteer != null) {
            Strings s = ServiceLocator.getStrings();

            // On-grid actors get the name and skill headings drawn next to the components
            // setVolunteer placed; other actors get stat headings and ranks.
            if (volunteer.isOnGrid()) {
                g.setColor(Color.BLACK);
                g.setFont(new Font(16));
                g.drawString(s.get("vol_name"), 20, 140);

                g.setColor(Color.BLACK);
                g.setFont(new Font(16));
                String skillString = s.get("vol_skill");
                g.drawString(skillString, 20, 194 + 6);

                g.setColor(new Color(180,120,0));
                int endX = (this.width - 10);
                // The skill frame reaches 120 pixels below its top line for a leader, with room
                // for two skill places, and 60 otherwise.
                int endY = 194 + (volunteer.isLeader() ? 120 : 60);

                g.drawLine(10, 194, 13, 194);
                // The top edge is split around the skill heading: a 3-pixel stub on the left, then
                // a line from 12 pixels past the heading's width to the right end.
                g.drawLine(10 + g.stringWidth(skillString) + 12, 194, endX, 194);
                g.drawLine(10, 194, 10, endY);
                g.drawLine(endX, 194, endX, endY);
                g.drawLine(10, endY, endX, endY);
            } else {
                g.setColor(Color.BLACK);
                g.setFont(new Font(Font.BOLD, 16));
                g.drawString(s.get("vol_hp"), 20, 140);
                g.drawString(s.get("vol_power"), 20, 164);
                g.drawString(s.get("vol_speed"), 20, 188);
                g.drawString(s.get("vol_attack_type"), 20, 6 + 206);

                // The rank column starts 20 pixels past the widest heading, which setVolunteer
                // measured in this same bold 16 font.
                int x1 = 20 + statWidth + 20;

                String lang = ServiceLocator.getCommonStrings().get("lang");
                // Spanish, Portuguese, Turkish and Russian texts use 12-point rank text; others
                // use 16.
                if (lang.equals("es") || lang.equals("pt") || lang.equals("tr") || lang.equals("ru")) {
                    g.setFont(new Font(12));
                } else {
                    g.setFont(new Font(16));
                }
                g.drawString(hpRank, x1, 140);
                g.drawString(powerRank, x1, 164);
                g.drawString(speedRank, x1, 188);

                for (int i = 0; i < attackTypes.length; i++) {
                    // Attack-type lines step 24 pixels from 212, so the first sits level with its
                    // heading and the rest run below.
                    g.drawString(attackTypes[i], x1, (i + 3) * 24 + 140);
                }
            }
        }

        // The box border is drawn last, over the content.
        PartyMenu.drawBox(g, 0, 0, getWidth(), getHeight(), 6, false, PartyMenu.darkColor, PartyMenu.lightColor);
    }

    public void saveName() {
        if (volunteer != null && nameField != null) {
            String name = nameField.getText();
            // The name is filtered when needed, then cut to its first 16 characters, the same
            // limit the field was given, before it is stored in the actor's data.
            if (TextFilter.needsFilter(name)) name = TextFilter.filter(name);
            if (16 < name.length()) name = name.substring(0, 16);
            volunteer.getData().setName(name);
        }
    }

    public Actor getVolunteer() {
        return volunteer;
    }

    public boolean onPress(double x, double y) { return false; }

    public boolean onTap(double x, double y, int tapCount) {
        if (!contains(x, y)) return false;
        // leaderButton is null unless a recruited unit is shown.
        if (leaderButton == null) return false;

        // Without a tutorial event both buttons work; during one, each button works only at its
        // own stage.
        TutorialScene event = screen.getEvent();

        if (event == null || event.isStage12()) {
            if (leaderButton.handleTouch(x, y)) {
                screen.setLeader(volunteer, leaderButton.isChecked());
                if (event != null) {
                    // Checking the leader box during stage 12 closes the event; unchecking it
                    // leaves the event open.
                    if (leaderButton.isChecked()) {
                        screen.closeEvent(false);
                    }
                }
                return true;
            }
        }
        // settingButton is set whenever leaderButton is, so it is not null here; in stage 15 it
        // opens only for the leader.
        if (event == null || (event.isStage15() && volunteer.isLeader())) {
            if (settingButton.handleTouch(x, y)) {
                ((VoltageRpgApplet)ServiceLocator.getApplet()).setEvent(new SkillPanel(screen, this, screen.getParty(), volunteer, volunteers));
                return true;
            }
        }

        return false;
    }

    public boolean onRelease(double x, double y, int tapCount) { return false; }

    /**
     * Rebuilds the components for the same actor; saveName runs first, so the typed name is stored
     * and then loaded back into the new field.
     */
    public void refresh() { setVolunteer(volunteer); }

    public void setVolunteer(Actor volunteer) {
        // The old actor's name must be saved before the field is emptied and replaced, or typed
        // edits are lost.
        saveName();
        if (nameField != null) {
            nameField.setText("");
        }

        Component viewToSet;
        clearViews();
        // Cleared too, so a later unit's taps and name never reach the old views.
        nameField = null;
        leaderButton = null;
        settingButton = null;

        /* 味方を設定する */
        this.volunteer = volunteer;
        // With no actor, the title and portrait are cleared and no components are added.
        if (volunteer == null) {
            name = null;
            portrait = null;
            return;
        }

        CharacterClass kind = this.volunteer.getCharacterClass();
        this.name = CharacterIcons.getName(kind);
        portrait = kindImage(kind);

        if (this.volunteer.isOnGrid()) {
            /* 味方の名前を付ける入力欄を用意する */
            nameField = new InputField();

            nameField.setText(this.volunteer.getData().getName());
            nameField.setSize(240, 30);
            nameField.setMaxLength(16);
            Graphics g = ServiceLocator.getGraphics();
            g.setFont(new Font(16));
            // Screen coordinates are the panel's x and y plus the offsets drawContent uses, so the
            // field starts 10 pixels after the name heading drawn at (20, 140).
            int x1 = x + 20 + g.stringWidth(ServiceLocator.getStrings().get("vol_name")) + 10;
            int y1 = y + 120;
            nameField.setPosition(x1, y1);
            screen.addComponent(nameField);

            /* リーダーにするボタンを用意する */
            leaderButton = new CheckButton(ServiceLocator.getStrings().get("vol_i_am_leader"));
            leaderButton.setSize(100, 24);
            leaderButton.setChecked(this.volunteer.isLeader());
            leaderButton.setPosition(x + 20, y + 30 * 5);
            screen.addComponent(leaderButton);

            /* 味方に設定できるスキルを表示する */
            SkillType[] skills = this.volunteer.getSkills();
            int index = 0;
            // Null skill entries are skipped, and index counts only placed labels, so labels stack
            // without gaps, each one label height plus 10 below the last.
            for (int i = 0; i < skills.length; i++) {
                if (skills[i] == null) continue;

                viewToSet = new Label(ServiceLocator.getStrings().get(skills[i].getKey()));
                viewToSet.setPosition(x + 40, y + 210 + index * (viewToSet.getHeight() + 10));
                ((SelectableList) skillLabels).add(viewToSet);
                screen.addComponent(viewToSet);
                index++;
            }
            // Placeholder labels fill up to two places for a leader and one otherwise; when the
            // actor already has that many skills, none are added.
            int maxSkills = this.volunteer.isLeader() ? 2 : 1;
            while (index < maxSkills) {
                viewToSet = new Label(ServiceLocator.getStrings().get("vol_skill_empty"));
                viewToSet.setBackground(new Color(240, 210, 150, 120));
                viewToSet.setPosition(x + 40, y + 210 + index * (viewToSet.getHeight() + 10));
                ((SelectableList) skillLabels).add(viewToSet);
                screen.addComponent(viewToSet);
                index++;
            }

            /* スキル設定画面へのボタンを用意する */
            settingButton = new MessagePanel(ServiceLocator.getStrings().get("vol_skill_setting"));
            settingButton.setBackground(new Color(240, 210, 150, 120));
            // The button sits below the reserved skill places and moves down one button height for
            // the leader's extra place.
            settingButton.setPosition(x + 20, y + 220 + (maxSkills + 1) * settingButton.getHeight() + 10);
            // Assigned here and added by the shared call at the end of the method.
            viewToSet = settingButton;
        } else {
            /* テキストを表示する用意する */
            setRanks(kind);

            /* ステータス項目名の最大幅を求める */
            Graphics g = ServiceLocator.getGraphics();
            g.setFont(new Font(Font.BOLD, 16));
            Strings s = ServiceLocator.getStrings();
            String[] statusWords = new String[]{
                    s.get("vol_hp"), s.get("vol_power"), s.get("vol_speed"), s.get("vol_attack_type")
            };
            // Keeps the widest of the four headings; the font set above must match the one
            // drawContent draws them with.
            statWidth = g.stringWidth(statusWords[0]);
            for (int i = 1; i < 4; i++) {
                int w = g.stringWidth(statusWords[i]);
                if (statWidth < w) statWidth = w;
            }

            Font descFont = new Font(Font.BOLD, 10);

            /* 選んだ職業の説明文 */
            explainLabel = new Label(explainText(kind));
            explainLabel.setFont(descFont);
            explainLabel.setPosition(x + 20, y + 240);
            explainLabel.setSize(460, 100);
            screen.addComponent(explainLabel);

            /* 女性／男性であることを表示する */
            genderLabel = new Label(genderText(kind));
            genderLabel.setFont(descFont);
            genderLabel.setPosition(x + 20, y + 240 + 100);
            genderLabel.setSize(460, 80);
            genderLabel.setTextColor(kind.isMale() ? Color.BLUE.darker() : new Color(240,0,0));
            // The explanation label is added above; the gender label is added by the shared call
            // below.
            viewToSet = genderLabel;
        }

        screen.addComponent(viewToSet);
    }

}
