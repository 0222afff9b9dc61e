package app.volunteer.view;

import app.character.editor.Actor;
import app.character.editor.CharacterIcons;
import app.character.editor.Party;
import app.character.editor.SkillType;
import app.chat.message.ui.CommandButton;
import app.chat.message.ui.MessageView;
import app.chat.screen.CachedScene;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.TextBuilder;
import app.engine.core.SelectableList;
import app.engine.core.Platform;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;

/** An overlay panel that is used to allot skills to characters. */
public class SkillPanel extends CachedScene {
    private static final int PADDING = 10;
    private static final int MARGIN = 16;
    /** The parent volunteer panel. */
    private VolunteerPanel parent;
    /** The character being assigned skills. */
    private Actor hero;
    /** The buttons for assigning skills. */
    private CursorPanel[] skillButtons;
    /** The button that ends the binding. */
    private CommandButton finishButton;
    /** The party screen drawn underneath this panel. */
    private PartyMenu screen;
    /** The skills that the player has unlocked. */
    private SelectableList<SkillType> unlockedSkills;
    /** An area at the bottom of the screen for descriptions. */
    private MessageView expInfo;
    /** The y-coordinate of the bottom edge of the skill frame. */
    private int infoTop;
    /**
     * The Double Attack button, which is highlighted while a tutorial
     * is active.
     */
    private CursorPanel doubleAttackButton;

    /**
     * Creates a new SkillPanel.
     *
     * @param screen  the multi-panel that used to display the party
     * @param parent  the volunteer panel used to review assignments
     * @param party   the party that the hero is part of
     * @param hero    the character to assign skills to
     * @param skills  the skills available to the hero
     */
    public SkillPanel(PartyMenu screen, VolunteerPanel parent, Party party, Actor hero, SelectableList<SkillType> skills) {
        // The buttons must exist before refreshSkills and setHero run, since both walk
        // skillButtons; initButtons also lays the panel out.
        this.screen = screen;
        this.parent = parent;
        this.unlockedSkills = skills;
        
        initButtons();
        refreshSkills(party.getMembers());
        setHero(hero);
        
        initialize();
    }
    
    /**
     * Initializes the control buttons.
     */
    private final void initButtons() {
        // One button per SkillType constant, in declaration order. Tags hold toString() and are
        // read back with valueOf(), so the two must stay equal.
        SkillType[] skills = SkillType.values();
        skillButtons = new CursorPanel[skills.length];
        Strings strings = ServiceLocator.getStrings();
        TutorialScene tutorial = screen.getEvent();
        for (int i = 0; i < skillButtons.length; i++) {
            SkillType skill = skills[i];
            skillButtons[i] = new CursorPanel(strings.get(skill.getKey()));
            skillButtons[i].setTag(skill.toString());
            // Buttons start disabled until setHero decides which ones this hero may use.
            skillButtons[i].setEnabled(false);
            
            // Only while a tutorial is running is the Double Attack button highlighted and
            // remembered.
            if (tutorial != null
            && skill.toString().equals(SkillType.DOUBLE_ATTACK.toString())) {
                skillButtons[i].setHighlighted(true);
                skillButtons[i].setHighlightColor(Color.HIGHLIGHT);
                doubleAttackButton = skillButtons[i]; 
            }
            
            addComponent(skillButtons[i]);
        }
        
        finishButton = new CommandButton(ServiceLocator.getCommonStrings().get("finish"));
        addComponent(finishButton);
        // The shortcut hint is shown only on devices without touch input.
        if (!Platform.isTouchDevice())
            finishButton.setShortcutShown(true);
        
        relayout();
    }
    
    @Override
    public void drawCached(Graphics graphics, int x, int y, int width, int height) {
        screen.drawCached(graphics, x, y, width, height);
    }
    
    @Override
    protected void drawOverlay(Graphics graphics) {
        // The party screen is drawn first and then dimmed by a translucent black fill, so this
        // panel reads as an overlay.
        screen.drawOverlay(graphics);
        
        graphics.setColor(new Color(0, 0, 0, 150));
        graphics.fillRect(0, 0, width, height);
        
        graphics.setColor(Color.TEXT);
        graphics.setFont(new Font(16));
        String caption = ServiceLocator.getStrings().get("vol_skill");
        graphics.drawString(caption, PADDING * 2, PADDING * 2);
        
        // Frame around the skill buttons, with a gap for the caption
        graphics.setColor(new Color(180, 120, 0));
        int l = PADDING, r = width - PADDING;
        int capW = graphics.stringWidth(caption);
        // The top edge is split into two pieces, leaving a gap where the caption sits.
        graphics.drawLine(l, 14, 13, 14);
        graphics.drawLine(capW + PADDING + 12, 14, r, 14);
        graphics.drawLine(l, 14, l, infoTop);
        graphics.drawLine(r, 14, r, infoTop);
        graphics.drawLine(l, infoTop, r, infoTop);
    }
    
    /**
     * Checks a skill button on the panel, indicating that a particular
     * skill is held by a character of the party.
     *
     * @param skill  the skill that is now being held
     */
    public void checkSkill(SkillType skill) {
        for (int i = 0; i < skillButtons.length; i++) {
            // Only the first button with a matching tag is checked. A skill with no button does
            // nothing.
            if (skillButtons[i].getTag().equals(skill.toString())) {
                skillButtons[i].setChecked(true);
                return;
            }
        }
    }
    
    /**
     * Sets the hero to assign skills to.
     *
     * @param hero  the hero to assign skills to
     */
    public void setHero(Actor hero) {
        this.hero = hero;
        
        boolean validHero = (hero != null) && hero.canLearnSkills();
        
        // A null or empty unlocked list places no limit, so every skill counts as unlocked.
        boolean qtyConstrained = unlockedSkills == null
                || unlockedSkills.size() == 0;
        
        for (int i = 0; i < skillButtons.length; i++) {
            boolean unlocked = qtyConstrained
                    || unlockedSkills.contains(SkillType.valueOf(
                       skillButtons[i].getTag()));
            // A button is enabled only if the hero is non-null, can learn skills, and the skill is
            // unlocked.
            skillButtons[i].setEnabled(validHero && unlocked);
        }
        
        if (!validHero)
            return;
        
        // Skills excluded for this hero cannot be selected
        SkillType[] skills = CharacterIcons.getSkills(hero.getCharacterClass());
        for (Enum<?> skill : skills) {
            for (int i = 0; i < skillButtons.length; i++) {
                if (skill.toString().equals(skillButtons[i].getTag())) {
                    skillButtons[i].setEnabled(false);
                    break;
                }
            }
        }
    }
    
    /**
     * Checks the skill buttons for all of the skills that any member
     * of the party has obtained.
     *
     * @param heroes  the heroes that have joined the party
     */
    public void refreshSkills(Actor[] heroes) {
        // All checks are cleared first, so a skill that no member holds any more ends up
        // unchecked.
        for (int i = 0; i < skillButtons.length; i++)
            skillButtons[i].setChecked(false);
        
        for (int i = 0; i < heroes.length; i++) {
            SkillType[] skills = heroes[i].getSkills();
            for (int j = 0; j < skills.length; j++)
                checkSkill(skills[j]);
        }
    }
    
    /**
     * Unchecks a skill button on the panel, indicating that a particular
     * skill is no longer being held by a character of the party.
     *
     * @param skill  the skill that is no longer being held
     */
    public void uncheckSkill(SkillType skill) {
        for (int i = 0; i < skillButtons.length; i++) {
            if (skillButtons[i].getTag().equals(skill.toString())) {
                skillButtons[i].setChecked(false);
                return;
            }
        }
    }
    
    @Override
    public void dispose() {
        parent.refresh();
        super.dispose();
    }
    
    @Override
    public boolean onTouch(double x, double y, int gesture) {
        if (finishButton.handleTouch(x, y)) {
            TutorialScene tutorial = screen.getEvent();
            // While a tutorial is active, Finish does nothing until Double Attack is checked. The
            // tutorial event is closed only after this panel closes.
            if (tutorial == null || doubleAttackButton.isChecked()) {
                dispose();
                if (tutorial != null)
                    screen.closeEvent(false);
            }
            
            return true;
        }
        
        // Buttons are searched from last to first, and the first hit handles the touch.
        for (int i = skillButtons.length - 1; i >= 0; i--) {
            if (skillButtons[i].handleTouch(x, y)) {
                SkillType skill;
                try {
                    skill = SkillType.valueOf(skillButtons[i].getTag());
                } catch(Exception e) {
                    return false;
                }
                
                // The checked state after the touch decides the action. Checked applies the skill
                // to this hero after unchecking any skill it replaces. Unchecked removes the skill
                // from every member.
                if (skillButtons[i].isChecked()) {
                    SkillType overriden = hero.getData().addSkill(skill);
                    if (overriden != null)
                        uncheckSkill(overriden);
                    screen.applySkill(hero, skill);
                } else {
                    screen.removeSkillFromAll(skill);
                }
                
                if (screen.getEvent() != null
                		&& skillButtons[i] == doubleAttackButton)
                	doubleAttackButton.setHighlighted(!doubleAttackButton.isChecked());
                
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    protected void layout() {
        int bw = skillButtons[0].getWidth();
        int bh = skillButtons[0].getHeight();
        int x = 26;
        int y = PADDING * 3;
        
        for (int i = 0; i < skillButtons.length; i++) {
            skillButtons[i].setPosition(x, y);
            x += bw + MARGIN;
            // A row wraps once the next slot would pass width - bw - MARGIN. For example, with
            // width 400, bw 80 and MARGIN 16, buttons sit at x = 26, 122 and 218, then x = 314
            // exceeds 304 and a new row starts.
            if (width - bw - MARGIN < x) {
                x = 26;
                y += bh + MARGIN - 2;
            }
        }
        infoTop = y + bh + MARGIN - 2;
        
        // The description view is built once and sized from the first layout. Later layouts only
        // move it.
        if (expInfo == null) {
            expInfo = new MessageView(
                    width - PADDING * 2, height - infoTop - 60,
                    new Color(255, 255, 255, 180));
            TextBuilder html = new TextBuilder();
            Strings strings = ServiceLocator.getStrings();
            html.append("<span style=\"font-size: 8pt;\">");
            html.append(strings.get("vol_exp_skill"));
            html.append("<br>");
            SkillType[] skills = SkillType.values();
            String lan = ServiceLocator.getCommonStrings().get("lang");
            String start = "[", end = "] ", activeLan =
              strings.get("vol_active_skill"),
              passiveLan = strings.get("vol_passive_skill");
            // Japanese and Chinese use full-width brackets around skill names instead of "[" and
            // "] ".
            if (lan.equals("ja") || lan.equals("zh")) {
                start = "\u3010";
                end = "\u3011";
            }
            for (int i = 0; i < skills.length; i++) {
                String capability = skills[i].getKey();
                html.append(start);
                html.append(strings.get(capability));
                html.append(end);
                
                // Description keys drop a leading "vol_" and add "vol_exp_", so "vol_x" looks up
                // "vol_exp_x". A key without the prefix is used whole.
                if (capability.startsWith("vol_"))
                    capability = capability.substring(4);
                capability = strings.get("vol_exp_" + capability);
                capability = capability.replace("$active", activeLan);
                capability = capability.replace("$passive", passiveLan);
                html.append(capability);
                html.append("<br>");
            }
            html.append("</span>");
            expInfo.loadHtml(html.toString());
            expInfo.scrollToBottom();
            
            addComponent(expInfo);
        }
        expInfo.setPosition(PADDING, infoTop + PADDING * 2);
        
        finishButton.setPosition(width - finishButton.getWidth() - PADDING,
                height - PADDING * 3);
    }
}
