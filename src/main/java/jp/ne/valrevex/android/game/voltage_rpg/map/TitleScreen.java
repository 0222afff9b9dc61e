/*
 * Runs the whole title scene as one state machine keyed on phase. Touches either switch phase at
 * once or set request flags (back, start, continue), which update consumes at the start of the
 * next frame before it steps the active sub-screen. setPhase always relays out, and onPhaseChanged
 * clears the opening sprites and sets which buttons, arrows and sub-screens are visible or active.
 * The list of selectable game modes is built only once, on the first frame of update, from which
 * modes the activity reports as cleared.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.chat.screen.CachedScene;
import app.engine.ButtonLayout;
import app.engine.core.Graphics;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.ObjectMap;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import app.engine.core.TextSprite;
import jp.ne.valrevex.android.game.voltage_rpg.UnlockTable;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;
import jp.ne.valrevex.util.andr_applet.game.screen.DonationScreen;
import jp.ne.valrevex.util.andr_applet.game.screen.GeneralSettingsScreen;
import jp.ne.valrevex.util.andr_applet.game.screen.HelpScreen;
import jp.ne.valrevex.util.andr_applet.game.screen.OtherSettingsScreen;
import jp.ne.valrevex.util.andr_applet.game.screen.PageArrow;

/**
 * Title flow driven by numbered states: 0 logo, 1 opening text, 2 title buttons, 3 mode select, 4
 * settings pages, 5 applying a language change, 6 help, 7 donation. The same numbers are used in
 * onTouch, update, paint, onPhaseChanged and layout, so a new state must be added to all of them.
 */
public class TitleScreen extends CachedScene {
    private TextSprite lines[];
    private TextWindow startNewButton;
    private TextWindow continueButton;
    private TextWindow settingsButton;
    private TextWindow helpButton;
    private TextWindow donationButton;
    private TextWindow startButton;
    private TextWindow backButton;
    private PageArrow leftArrow;
    private PageArrow rightArrow;
    private ArrowButton modePrevArrow;
    private ArrowButton modeNextArrow;
    private LogoScreen logoScreen;
    private GeneralSettingsScreen firstPageScreen;
    private OtherSettingsScreen secondPageScreen;
    private GameEvent helpScreen;
    private DonationScreen donationScreen;

    /**
     * Index into modeList, changed by the mode arrows and wrapped at both ends;
     * modeList.get(modeIndex) is the mode id that is started.
     */
    private int modeIndex;
    private int pageCount;

    private SelectableList<Integer> modeList;
    private SelectableList<String> episodeNames;
    /**
     * Mode id mapped to its badge lines, one line for modes 0 and 2 and two stacked lines for mode
     * 1.
     */
    private ObjectMap<Integer, TextDrawable[]> modeBadges;
    /**
     * Mode id mapped to its description; an empty string means drawModeSelect shows no
     * description.
     */
    private ObjectMap<Integer, String> modeDescriptions;

    /**
     * Becomes true once the "opening" preference has been written, so the back path does not write
     * it a second time.
     */
    private boolean openingShown;

    /**
     * These three flags are set by onTouch and cleared by update, which checks back first, then
     * start, then continue, and acts on only one per frame.
     */
    private boolean startRequested;
    private boolean continueRequested;
    private boolean backRequested;
    /**
     * Static, so the settings page last shown is kept when another TitleScreen is created. It must
     * stay below pageCount.
     */
    private static int selectedIndex=0;

    /**
     * Font shared by the opening's text lines; the title and subtitle sprites use their own fonts.
     */
    private final Font font = new Font(Font.DEFAULT_FACE, 24);

    public TitleScreen() {
        super();
        initialize();
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // The logo gets the new size before the base class handles it, so its label is re-centered
        // as well.
        if (logoScreen != null) {
            logoScreen.onSizeChanged(w, h);
        }
        super.onSizeChanged(w, h);
    }

    /**
     * Returns the language currently in use, from the common table; the settings page's selection
     * is compared against it.
     */
    private String getLanguage() {
        Strings strings = ServiceLocator.getCommonStrings();
        return strings.get("lang");
    }

    /**
     * Painted in state 5 while a changed language is being applied.
     */
    private void drawChangingSettings(Graphics canvas) {
        canvas.setColor(Color.BLACK);
        canvas.fillRect(0, 0, width, height);
        canvas.setColor(Color.WHITE);
        Strings strings = ServiceLocator.getCommonStrings();
        Font f = new Font(20);
        canvas.setFont(f);
        String s = strings.get("changing_settings");
        canvas.drawTextCenter(s, width/2, height/2);
    }

    private void drawModeSelect(Graphics canvas) {
        Strings strings = ServiceLocator.getStrings();
        canvas.setColor(Color.WHITE);
        canvas.setFont(new Font(18));
        // 真ん中からわずかに左寄りに表示する
        String str = strings.get("mode");
        // The label is centered half its width plus 40 to the left of the previous arrow. A label
        // 60 wide therefore has its center 70 left of the arrow's x.
        int labelOffset = canvas.stringWidth(str);
        labelOffset /= 2;
        labelOffset += 40;
        int x = modePrevArrow.getX() - labelOffset;
        canvas.drawTextCenter(str, x, height / 2);

        // モード名を表示する
        int id = modeList.get(modeIndex);
        TextDrawable[] lines = modeBadges.get(id);
        for (int i = lines.length - 1; 0 <= i; i--) {
            lines[i].draw(canvas);
        }
        String desc = modeDescriptions.get(id);
        // Mode 0 stores an empty description, so nothing is drawn under its name.
        if (!desc.equals("")) {
            canvas.setFont(new Font(14));
            canvas.drawTextCenter(desc, width / 2, height / 2 + 60);
        }
    }

    private void drawTitle(Graphics canvas) {
        // title
        canvas.setFont(new Font(Font.FACE_TITLE, 40));
        String title = ServiceLocator.getStrings().get("app_name");
        canvas.drawTextStyled(title, width / 2, height / 4, Color.WHITE, Color.GRAY, 2);

        // subtitle
        canvas.setFont(new Font(Font.FACE_SUBTITLE, 24));
        String subtitle = ServiceLocator.getStrings().get("sub_title");
        canvas.drawTextStyled(subtitle, width / 2, height / 4 + 60, Color.WHITE, Color.GRAY, 2);
    }

    private void playSetSound() {
        game.playSound("set2");
    }

    private void updateLogo() {
        // The logo event is stepped by hand, because it is not added as a component.
        logoScreen.step();
        if (logoScreen.isFinished()) {
            // オープニングに遷移
            setPhase(1);
        }
    }

    private void updateOpening() {
        // Frame 60 records in the preferences that the opening was seen, so leaving the opening
        // after this point still counts as having seen it.
        if (count == 60) {
            // メモリセーブもしてしまう
            ServiceLocator.preferences().putBoolean("opening", true);
            openingShown = true;
        } else if (count == 100) {
            // opに従い文字列を表示する
            String s = ServiceLocator.getStrings().get("op1");
            String[] ss = s.split("\n");
            for (int i = 0; i < ss.length; i++) {
                // Lines are spaced 60 apart and centered as a block. With 3 lines the offsets are
                // -60, 0 and +60 from the middle. lines has 5 slots, so "op1" may hold at most 5
                // lines.
                lines[i] = new TextSprite(font, ss[i], true, width / 2, height / 2 + (-(ss.length - 1) * 30) + 60 * i);
                lines[i].setStyle(0, 0, 0, 255, 255, 255, 2, 2, 2);
            }
        } else if (count == 550) {
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != null) {
                    lines[i].setBrightColor(4, 4, 4);
                    lines[i].setFadeColor(0, 0, 0);
                }
            }
        } else if (count == 650) {
            // Only slots 0 to 2 are replaced; any other slot still holds an earlier sprite that
            // was faded out at frame 550.
            lines[0] = new TextSprite(font, ServiceLocator.getStrings().get("op2"), true, width / 2, height / 2 - 60);
            lines[0].setStyle(0, 0, 0, 255, 255, 255, 2, 2, 2);
            lines[1] = new TextSprite(font, ServiceLocator.getStrings().get("op3"), true, width / 2, height / 2);
            lines[1].setStyle(0, 0, 0, 255, 255, 255, 2, 2, 2);
            lines[2] = new TextSprite(font, ServiceLocator.getStrings().get("op4"), true, width / 2, height / 2 + 60);
            lines[2].setStyle(0, 0, 0, 255, 255, 255, 2, 2, 2);
        } else if (count == 1100) {
            lines[0].setBrightColor(4, 4, 4);
            lines[1].setBrightColor(4, 4, 4);
            lines[2].setBrightColor(4, 4, 4);
            lines[0].setFadeColor(0, 0, 0);
            lines[1].setFadeColor(0, 0, 0);
            lines[2].setFadeColor(0, 0, 0);
        } else if (count == 1200) {
            // Slots 1 and 2 are emptied first, so a shorter "op5" does not leave the old op3 and
            // op4 sprites behind; slot 0 is always rewritten, because split returns at least one
            // element.
            lines[1] = null;
            lines[2] = null;
            String s = ServiceLocator.getStrings().get("op5");
            String[] ss = s.split("\n");
            for (int i = 0; i < ss.length; i++) {
                lines[i] = new TextSprite(font, ss[i], true, width / 2, height / 2 + (-(ss.length - 1) * 30) + 60 * i);
                lines[i].setStyle(0, 0, 0, 255, 255, 255, 2, 2, 2);
            }
        } else if (count == 1650) {
            for (int i = 0; i < lines.length; i++) {
                if (lines[i] != null) {
                    lines[i].setFadeColor(0, 0, 0);
                }
            }
        } else if (count == 1850) {
            // The title sprite uses the same font and position as drawTitle, so the picture stays
            // the same when state 2 takes over and onPhaseChanged clears these sprites.
            lines[0] = new TextSprite(new Font(Font.FACE_TITLE, 40), ServiceLocator.getStrings().get("app_name"), true, width / 2, height / 4);
            lines[0].setStyle(0, 0, 0, 255, 255, 255, 6, 6, 6);
            lines[0].setOutline(true);
            lines[0].setOutlineColor(Color.GRAY);
        } else if (count == 1900) {
            lines[1] = new TextSprite(new Font(Font.FACE_SUBTITLE, 24), ServiceLocator.getStrings().get("sub_title"), true, width / 2, height / 4 + 60);
            lines[1].setStyle(0, 0, 0, 255, 255, 255, 6, 6, 6);
            lines[1].setOutline(true);
            lines[1].setOutlineColor(Color.GRAY);
        } else if (count == 2000) {
            // タイトルに遷移
            setPhase(2);
        }
    }

    private void updateSelectedScreen() {
        // Only the page that is shown is active; the other is switched off.
        firstPageScreen.setActive(selectedIndex == 0);
        secondPageScreen.setActive(selectedIndex == 1);
    }

    @Override
    public void setPhase(int state) {
        super.setPhase(state);
        // Every phase change recomputes positions, because layout places buttons differently for
        // each state.
        relayout();
    }

    public void showDonation() {
        donationScreen.open();
    }

    @Override
    public void dispose() {
        logoScreen.dispose();
        firstPageScreen.dispose();
        secondPageScreen.dispose();
        helpScreen.dispose();
        donationScreen.dispose();
        super.dispose();
    }

    @Override
    public boolean onTouch(double x, double y, int id) {
        // Returns true when the touch was used; states 4, 6 and 7 take every touch.
        switch (phase) {
            case 2:
                // 各ボタンをタップすると次のスクリーンに遷移
                if (startNewButton.contains(x, y)) {
                    // If mode 0 has not been cleared, modeIndex is still 0 and modeList.get(0) is
                    // always mode 0, so the game starts straight away without the mode screen.
                    if (activity.isModeCleared(0)) {
                        // 「最初から」ボタンをタップしたとき
                        requestPhase(3);
                        game.playSound("set2");
                    } else {
                        // 選べるモードが一つだけならそのまま開始する
                        startRequested = true;
                        activity.playSound("get");
                    }
                    return true;
                }
                if (continueButton.contains(x, y)) {
                    // 「続きから」ボタンをタップしたとき
                    continueRequested = true;
                    return true;
                }
                if (settingsButton.contains(x, y)) {
                    // 「設定」ボタンをタップしたとき
                    requestPhase(4);
                    game.playSound("set2");
                    return true;
                }
                if (helpButton.contains(x, y)) {
                    // 「ヘルプ」ボタンをタップしたとき
                    setPhase(6);
                    game.playSound("set2");
                    return true;
                }
                if (donationButton.contains(x, y)) {
                    // 「ドネーション」ボタンをタップしたとき
                    setPhase(7);
                    game.playSound("set2");
                    return true;
                }
                return false;
            case 3:
                // スタートボタンタップで次に遷移
                if (startButton.contains(x, y)) {
                    // 開始要求をする
                    startRequested = true;
                    activity.playSound("get");
                    return true;
                }
                if (backButton.contains(x, y)) {
                    backRequested = true;
                    return true;
                }
                if (modePrevArrow.contains(x, y)) {
                    // Both arrows wrap around. With 3 modes, going back from index 0 gives 2, and
                    // going forward from 2 gives 0.
                    modeIndex--;
                    if (modeIndex < 0) {
                        modeIndex = modeList.size() - 1;
                    }
                    return true;
                }
                if (modeNextArrow.contains(x, y)) {
                    modeIndex++;
                    if (modeIndex >= modeList.size()) {
                        modeIndex = 0;
                    }
                    return true;
                }
                return false;
            case 4:
                if (leftArrow.contains(x, y)){
                    // Cycles through the pageCount settings pages. With 2 pages, going left from 0
                    // gives 1.
                    selectedIndex--;
                    if (selectedIndex  == -1){
                        selectedIndex = pageCount -1;
                    }
                    updateSelectedScreen();
                    playSetSound();
                }else if(rightArrow.contains(x, y)) {
                    // Going right from the last page, pageCount - 1, wraps to page 0.
                    selectedIndex++;
                    if (selectedIndex == pageCount) {
                        selectedIndex = 0;
                    }
                    updateSelectedScreen();
                    playSetSound();
                }else if(backButton.contains(x, y)){
                    String language = getLanguage();
                    String newLang = firstPageScreen.getSelectedLanguage();//選択された言語
                    // If the language was not changed, back returns to the title; otherwise state
                    // 5 applies the new language first.
                    if(newLang.equals(language)){//言語が変わっていない場合は
                        backRequested = true;
                        return true;
                    }
                    requestPhase(5);//言語がかわったとき
                    playSetSound();
                }else{
                    if(selectedIndex == 0) {
                        if(firstPageScreen.onTouch(x,y,id)){
                            return true;
                        }
                    }else if(selectedIndex == 1){
                        if(secondPageScreen.onTouch(x, y, id)){
                            return true;
                        }
                    }
                }
                return true;
            case 6:
                if (backButton.contains(x, y)){
                    setPhase(2);
                    game.playSound("set2");
                    return true;
                }
                // Every touch in help is passed on with id 0, whatever the id of the incoming
                // touch.
                helpScreen.onTouch(x,y,0);
                return true;
            case 7:
                if (backButton.contains(x, y)){
                    setPhase(2);
                    game.playSound("set2");
                    return true;
                }
                donationScreen.onTouch(x, y, 0);
                return true;
            default:
                // TITLE以外はBackで遷移
                backRequested = true;
                return true;
        }
    }

    @Override
    protected void init() {
        modeIndex = 0;
        // pageCount is the number of settings pages used in state 4, not the number of game modes.
        pageCount = 2;
        // Holds the opening's text sprites. It is emptied on every onPhaseChanged and drawn in every
        // state.
        lines = new TextSprite[5];

        // strings
        Strings strings = ServiceLocator.getStrings();
        // The button labels come from the common string table, not from the game's own table.
        strings = ServiceLocator.getCommonStrings();

        startNewButton = new TextWindow(strings.get("start_from_beginning"));
        continueButton = new TextWindow(strings.get("continue_"));
        settingsButton = new TextWindow(strings.get("settings"));
        helpButton = new TextWindow(strings.get("help"));
        donationButton = new TextWindow(strings.get("donation"));

        addComponent(startNewButton);
        addComponent(continueButton);
        addComponent(settingsButton);
        addComponent(helpButton);
        addComponent(donationButton);

        modePrevArrow = new ArrowButton(false);
        modeNextArrow = new ArrowButton(true);
        addComponent(modePrevArrow);
        addComponent(modeNextArrow);

        startButton = new TextWindow(strings.get("start"));
        addComponent(startButton);
        backButton = new TextWindow(strings.get("back"));
        addComponent(backButton);


        logoScreen = new LogoScreen();

        firstPageScreen = new GeneralSettingsScreen();
        firstPageScreen.setOption(false);
        secondPageScreen = new OtherSettingsScreen();
        helpScreen = new HelpScreen();
        // 寄付スクリーン
        int[] drawIds = new int[3];
        drawIds[0] = jp.ne.valrevex.android.game.voltage_rpg.R.raw.donation_coffee_icon;
        drawIds[1] = jp.ne.valrevex.android.game.voltage_rpg.R.raw.donation_tea_icon;
        drawIds[2] = jp.ne.valrevex.android.game.voltage_rpg.R.raw.donation_green_tea_icon;
        boolean[] showCounts = new boolean[3];
        boolean[] showAlt = new boolean[3];
        for (int i = 2; 0 <= i; i--) {
            showCounts[i] = true;
            showAlt[i] = true;
        }
        donationScreen = new DonationScreen(UnlockTable.donationKeys, drawIds, null, null, showCounts, showAlt, backButton);
        donationScreen.setTitle(strings.get("donation"));

        leftArrow = new PageArrow(false);//左方向への矢印
        rightArrow = new PageArrow(true);//右方向への矢印
        // The page arrows appear only in state 4, through onPhaseChanged.
        leftArrow.setVisible(false);
        rightArrow.setVisible(false);
        addComponent(leftArrow);
        addComponent(rightArrow);

        // Starts at the logo; setPhase also runs relayout, which in state 0 does not yet need the
        // mode list.
        setPhase(0);
        return;
    }

    @Override
    protected void update() {
        // The mode list is built once, at the base draw size. Mode 0 is always in it, mode 2 is
        // added after mode 0 is cleared, and mode 1 after mode 2 is cleared.
        if (count == 1) {
            width = game.getBaseDrawWidth();
            height = game.getBaseDrawHeight();

            // モード一覧を作成する
            Strings strings = ServiceLocator.getStrings();
            modeList = new SelectableList<Integer>();
            modeList.add(0);
            if (activity.isModeCleared(0)) {
                modeList.add(2);
            }
            if (activity.isModeCleared(2)) {
                modeList.add(1);
            }
            episodeNames = new SelectableList<String>();
            modeBadges = new ObjectMap<Integer, TextDrawable[]>();
            modeDescriptions = new ObjectMap<Integer, String>();
            // The loop runs backwards, so episodeNames is in reverse order of modeList; layout
            // only takes their widest entry, so the order does not matter there.
            for (int i = modeList.size() - 1; 0 <= i; i--) {
                TextDrawable[] lines = null;
                int id = modeList.get(i);
                if (id == 0) {
                    episodeNames.add("episode_of_danish");

                    modeDescriptions.put(id, "");

                    lines = new TextDrawable[1];
                    lines[0] = new TextDrawable(width / 2, height / 2, TextDrawable.convertText(strings.get("episode_of_danish")));
                } else if (id == 2) {
                    episodeNames.add("episode_of_memory");

                    modeDescriptions.put(id, TextDrawable.convertText(strings.get("exp_episode_of_memory")));

                    lines = new TextDrawable[1];
                    lines[0] = new TextDrawable(width / 2, height / 2, TextDrawable.convertText(strings.get("episode_of_memory")));
                } else if (id == 1) {
                    episodeNames.add("complete_mode");

                    modeDescriptions.put(id, strings.get("exp_complete_mode"));

                    lines = new TextDrawable[2];
                    lines[0] = new TextDrawable(width / 2, height / 2, TextDrawable.convertText(strings.get("episode_of_memory")));
                    lines[1] = new TextDrawable(width / 2, height / 2, TextDrawable.convertText(strings.get("complete_mode")));
                }
                for (int j = lines.length - 1; 0 <= j; j--) {
                    lines[j].setBordered(true);
                }
                // The two lines of a two-line badge sit 15 above and 15 below the middle, 30
                // apart.
                if (lines.length == 2) {
                    lines[0].setPosition(width / 2, height / 2 - 15);
                    lines[1].setPosition(width / 2, height / 2 + 15);
                }
                modeBadges.put(id, lines);
            }
        }

        if (backRequested) {
            backRequested = false;
            // タイトルに遷移
            setPhase(2);
            // A skip before frame 60 of the opening still marks it as seen.
            if (!openingShown) {
                // メモリセーブもしてしまう
                ServiceLocator.preferences().putBoolean("opening", true);
                openingShown = true;
            }
            return;
        }

        if (startRequested) {
            startRequested = false;
            // The scene is disposed and the preferences are committed before the mode changes and
            // the story event replaces this scene.
            dispose();
            ServiceLocator.preferences().commit();
            activity.setMode(modeList.get(modeIndex));
            activity.reloadMode();

            activity.setEvent(new StoryEvent(1));
            return;
        }

        if (continueRequested) {
            continueRequested = false;
            // The save/load window gets this scene, presumably so it can come back to it.
            activity.setEvent(new SaveLoadWindow(this, false));
            game.playSound("set2");
            return;
        }

        switch (phase) {
            case 0:
                updateLogo();
                break;
            case 1:
                updateOpening();
                break;
            case 4:
                // Only the settings page that is shown is stepped.
                switch (selectedIndex){
                    case 0:
                        firstPageScreen.step();
                        break;
                    case 1:
                        secondPageScreen.step();
                        break;
                }
                break;
            case 6:
                helpScreen.step();
                break;
            case 7:
                donationScreen.step();
                break;
            case 5:
                // At frame 40 of state 5 the new language is applied and all preferences are
                // saved; the early return skips the sprite updates for that frame.
                if(count ==40){
                    String newLang = firstPageScreen.getSelectedLanguage();
                    if(!newLang.equals(getLanguage())){//言語が本当にかわった場合
                        ServiceLocator.getApplet().setLanguage(newLang);
                    }
                    // 現在の言語設定を保存
                    ServiceLocator.getApplet().commitPreferences();
                    return;
                }
                break;
        }

        // Opening sprites keep animating in any state until onPhaseChanged clears them.
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                lines[i].update();
            }
        }
    }

    @Override
    protected void paint(Graphics canvas) {
        // background
        canvas.setColor(Color.BLACK);
        canvas.fillRect(0, 0, width, height);

        switch (phase) {
            case 0:
                logoScreen.draw(canvas);
                break;
            case 1:
                break;
            case 2:
                drawTitle(canvas);
                break;
            case 3:
                drawModeSelect(canvas);
                break;

            case 4:
                switch (selectedIndex){
                    case 0:
                        firstPageScreen.draw(canvas);
                        break;
                    case 1:
                        secondPageScreen.draw(canvas);
                        break;
                }
                break;

            case 6:
                helpScreen.draw(canvas);
                break;
            case 7:
                donationScreen.draw(canvas);
                break;
            case 5:
                drawChangingSettings(canvas);
                break;
        }

        // The opening sprites are drawn on top of whatever the current state painted.
        for (int i = 0, n = lines.length; i < n; i++) {
            if (lines[i] != null) {
                lines[i].draw(canvas);
            }
        }

    }

    @Override
    protected void onPhaseChanged(int phase) {
        // Emptying the slots makes any opening text vanish as soon as the phase changes, including
        // when it is skipped.
        for (int i = 0, n = lines.length; i < n; i++) {
            lines[i] = null;
        }
        // スタートボタンを表示する
        startNewButton.setVisible(phase == 2);
        continueButton.setVisible(phase == 2);
        settingsButton.setVisible(phase == 2);
        helpButton.setVisible(phase == 2);
        donationButton.setVisible(phase == 2);
        modePrevArrow.setVisible(phase == 3);
        modeNextArrow.setVisible(phase == 3);
        startButton.setVisible(phase == 3);
        backButton.setVisible(phase == 3 || phase == 4 || phase == 6);

        leftArrow.setVisible(phase == 4);
        rightArrow.setVisible(phase == 4);

        // Both settings pages are turned off here, and in state 4 updateSelectedScreen turns the
        // current one back on.
        logoScreen.setActive(false);
        firstPageScreen.setActive(false);
        secondPageScreen.setActive(false);
        helpScreen.setActive(phase == 6);
        donationScreen.setActive(phase == 7);
        if(phase == 4){
            updateSelectedScreen();//画面を移動したときに設定を戻す
            leftArrow.reset();
            rightArrow.reset();
        }


    }

    @Override
    protected void layout() {
        // Layout uses the activity's current draw size, whereas the mode badges were placed at the
        // base draw size.
        width = activity.getDrawWidth();
        height = activity.getDrawHeight();

        firstPageScreen.relayout();
        secondPageScreen.relayout();
        helpScreen.relayout();
        donationScreen.relayout();

        // This is the back button's default place; in state 3 layoutRow places it again beside the
        // start button.
        backButton.setPosition(width/2,440);
        switch (phase) {
            case 2:
                ButtonLayout.layoutRow(width / 2, height * 2 / 3 - 40, 30,
                        startNewButton, continueButton);
                ButtonLayout.layoutRow(width / 2, 440, 30,
                        settingsButton, helpButton, donationButton);
                break;
            case 3:
                // モード名の最大値を調べる
                Font f = new Font(18);
                Graphics canvas = ServiceLocator.getGraphics();
                canvas.setFont(f);
                Strings strings = ServiceLocator.getStrings();
                // The arrows sit 50 outside the widest episode name. With width 480 and a widest
                // name of 100, the previous arrow is at 140 and the next arrow at 340.
                // episodeNames has to exist, which is the case once update has run its first
                // frame.
                String m = strings.get(episodeNames.get(0));
                int maxWidth;
                maxWidth=canvas.stringWidth(m);//1つ目の要素は最大値になる可能性がある
                int nameWidth;
                for (int i = 1; i < episodeNames.size(); i++) {//2つ目の要素からチェック
                    nameWidth=canvas.stringWidth(strings.get(episodeNames.get(i)));
                    if(maxWidth<nameWidth){
                        maxWidth =nameWidth;
                    }
                }
                
                modePrevArrow.setPosition((width - maxWidth) / 2 - 50, height / 2);
                modeNextArrow.setPosition((width + maxWidth) / 2 + 50, height / 2);

                ButtonLayout.layoutRow(width / 2, 440, 30,
                        startButton, backButton);
                break;
        }

        leftArrow.setPosition(30, height / 2);
        rightArrow.setPosition(width - 30, height / 2);
        return;
    }
}
