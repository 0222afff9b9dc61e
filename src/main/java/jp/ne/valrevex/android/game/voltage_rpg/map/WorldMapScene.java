package jp.ne.valrevex.android.game.voltage_rpg.map;

import jp.ne.valrevex.util.andr_applet.game.DefaultCamera;
import app.chat.screen.CachedScene;
import app.character.editor.ColorEditScene;
import app.volunteer.view.PartyMenu;
import app.chat.message.ui.CommandButton;
import lib.framework.core.util.common.Clock;
import lib.framework.core.util.common.ConfirmDialog;
import lib.framework.core.util.common.ConfirmListener;
import lib.framework.core.util.common.DeviceInfo;
import lib.framework.core.util.common.GameColor;
import lib.framework.core.util.common.GameFont;
import lib.framework.core.util.common.GameGraphics;
import lib.framework.core.util.common.GameImage;
import lib.framework.core.util.common.MathUtil;
import lib.framework.core.util.common.NumUtil;
import lib.framework.core.util.common.SelectableList;
import lib.framework.core.util.common.ServiceLocator;
import lib.framework.core.util.common.Strings;
import lib.framework.core.util.common.ToggleSwitch;
import lib.framework.core.util.common.UiComponent;

/**
 * ワールドマップ<br>
 *
 */
public class WorldMapScene extends CachedScene {

    /**
     * Compact devices get the smaller drag threshold of 5 instead of 10.
     */
    private boolean lowSensitivity = DeviceInfo.isCompact();

    /**
     * マップ画像
     */
    private GameImage worldMapImage;
    private GameImage elementImage;

    /**
     * 街
     */
    private TownNode[] stageNodes;

    /**
     * 道
     */
    private SelectableList<SplineCurve> stageLinks;

    /**
     * 次のステージ
     */
    private int pendingStage;

    /**
     * ボタン
     */
    private CommandButton toTitleButton;
    private CommandButton partyButton;
    private CommandButton colorButton;
    private CommandButton saveButton;

    /**
     * マップ表示toggle
     */
    private ToggleSwitch mapToggle;

    /**
     * メッセージ
     */
    private String message;

    /**
     * マップのサイズ
     */
    private int mapWidth;
    private int mapHeight;

    /**
     * ズーム用スライダー
     */
    private SliderBar cursor;

    /**
     * マップを一度表示したか
     */
    private boolean mapShown;

    /**
     * タッチしたか
     */
    private boolean touching;
    private double touchStartX;
    private double touchStartY;

    /**
     * 前のタッチ時間(fling用)
     */
    private long lastTouchTime;

    /**
     * ドラッグ移動 * パーティ作成 * 色変更 * 保存 要求
     */
    private boolean dragMoved;
    private boolean partyRequested;
    private boolean colorRequested;
    private boolean saveRequested;

    /**
     * ドラッグ量
     */
    private double dragDx, dragDy;

    /**
     * ドラッグ移動量の合計
     */
    private double dragDistance;

    /**
     * タッチ後の移動速度
     */
    private double flingSpeed;

    /**
     * flingの角度
     */
    private double flingAngle;

    /**
     * スクロール状態
     */
    private int scrollState;

    /**
     * スクロール可能な範囲
     */
    private int scrollLimit;

    /**
     * コンストラクタ<br>
     */
    public WorldMapScene() {
        setup();
    }

    /**
     * スクロール範囲をチェックしてカメラを移動します
     */
    private final void clampCamera(double dx, double dy) {
        // The camera is the point at the screen center. Subtracting the drag makes the map follow
        // the finger. The bounds keep half a screen of scaled map on each side of that point. This
        // call also refreshes screenWidth and screenHeight as a side effect.
        double cameraX = activity.getCameraX() - dx;
        double cameraY = activity.getCameraY() - dy;
        double scale = activity.getMapScale();
        double right = mapWidth * scale;
        double bottom = mapHeight * scale;
        screenWidth = activity.getDrawWidth();
        screenHeight = activity.getDrawHeight();

        double bLeft = screenWidth / 2;
        double bRight = right - screenWidth / 2;
        double bTop = screenHeight / 2;
        double bBottom = bottom - screenHeight / 2;

        if (cameraX < bLeft) {
            cameraX = bLeft;
        } else if (bRight < cameraX) {
            cameraX = bRight;
        }
        if (cameraY < bTop) {
            cameraY = bTop;
        } else if (bBottom < cameraY) {
            cameraY = bBottom;
        }
        activity.setCameraPosition(cameraX, cameraY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void drawOverlay(GameGraphics g) {
        g.saveTransform();
        double cameraX = activity.getCameraX();
        double cameraY = activity.getCameraY();
        double scale = activity.getMapScale();

        // The transform is scaled before the translate, so the offset is applied in map units; the
        // transform is restored before the slider, the banner and the fade, so those draw in
        // screen pixels.
        double mapX = MathUtil.round((activity.getDrawWidth() >> 1) - cameraX);
        double mapY = MathUtil.round((activity.getDrawHeight() >> 1) - cameraY);
        g.scale(scale, scale);
        g.translate(mapX, mapY);
        // マップ画像
        g.drawImage(worldMapImage, 0, 0);
        // 道
        for (int i = stageLinks.size() - 1; i >= 0; i--) {
            SplineCurve link = stageLinks.get(i);
            link.draw(g);
        }
        // Node
        for (int i = 0; i < stageNodes.length; i++) {
            stageNodes[i].draw(g);
        }
        g.restoreTransform();

        // ズーム用スライダー
        if (state == 2) {
            cursor.draw(g);
        }

        if (state == 1) {
            if (subState == 1) {
                int y = screenHeight / 2;
                // Alpha climbs 14 per frame and reaches 238 at frame 17. It holds at 255 from 18
                // to 108, then falls to 255 - 14*18 = 3 at frame 126, when update ends the banner.
                // The text also slides up through the center, starting 27 px below it at frame 0.
                int alpha = MathUtil.round(14.0);
                if (stateTimer < 18) {
                    y += MathUtil.round((18 - stateTimer) * 1.5);
                    alpha *= stateTimer;
                } else if (108 < stateTimer) {
                    y -= MathUtil.round((stateTimer - 108) * 1.5);
                    alpha = 255 - alpha * (stateTimer - 108);
                } else {
                    alpha = 255;
                }
                g.setFont(new GameFont(GameFont.DEFAULT, 24));
                elementImage.setAlpha(alpha);
                g.drawImageCentered(elementImage, screenWidth / 2, y);
                g.setColor(new GameColor(255, 255, 255, alpha));
                g.drawString(message, screenWidth / 2, y);
            }
        } else if (state == 0 || state == 3) {
            int alpha;
            if (state == 0) {
                // Both fades take 60 frames with integer math; at frame 30 the alpha is 127. State
                // 0 fades in from black and state 3 fades out to black, and update acts on frame
                // 60.
                alpha = 255 - MathUtil.round(stateTimer * 255 / 60);
            } else {
                alpha = MathUtil.round(stateTimer * 255 / 60);
            }
            g.setColor(new GameColor(0, 0, 0, alpha));
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * 状態タイマーを取得します<br>
     *
     * @return 状態タイマー
     */
    public int getPoint() {
        return stateTimer;
    }

    /**
     * カメラをマップの右下端へ移動<br>
     */
    public void resetCamera() {
        // Passing minus the map size pushes the camera past both far edges, so the clamp leaves it
        // at the bottom-right limit.
        clampCamera(-worldMapImage.getWidth(), -worldMapImage.getHeight());
    }

    /**
     * ステージの選択状態か判定します
     *
     * @return ステージ選択状態ならtrue
     */
    public boolean isMapMode() {
        return state == 2;
    }

    /**
     * ステージを選択します
     */
    public void selectStage(int node) {
        // Node n maps to story 2n-1; for example node 3 gives 5. Node 0 would give -1, which
        // dispose treats as no stage chosen.
        pendingStage = node * 2 - 1;
        setState(3);
    }

    /**
     * 破棄<br>
     */
    @Override
    public void dispose() {
        // The view camera is cleared before the next event is queued and before the parent cleans
        // up.
        activity.setViewCamera(null);
        // 次のステージ
        if (pendingStage != -1) {
            // 次のシーンへ移動
            activity.setEvent(new StoryEvent(pendingStage));
        }
        super.dispose();
    }

    // ドラッグで移動/ズーム
    /**
     * ドラッグ動作
     */
    @Override
    public boolean onTouchMove(double x, double y) {
        if (cursor.isHovered()) {
            // ズーム
            cursor.setValueFromX(x, y);

            // カメラを中心に
            double cameraX = activity.getCameraX();
            double cameraY = activity.getCameraY();
            double value = cursor.getValue();
            // This keeps the screen center fixed while zooming. For example, with a width of 800,
            // an old scale of 1.0 and a new scale of 0.5, the camera moves by 400 * (1 - 2) =
            // -400.
            cameraX = cameraX - (screenWidth / 2) * (1.0 - 1 / activity.getMapScale())
                    + (screenWidth / 2)
                    * (1.0 - 1 / value);
            cameraY = cameraY - (screenHeight / 2) * (1.0 - 1 / activity.getMapScale())
                    + (screenHeight / 2)
                    * (1.0 - 1 / value);
            activity.setCameraPosition(cameraX, cameraY);
            activity.setMapScale(value);
            // This must follow setMapScale, because the clamp reads the new scale to get the map's
            // scaled size.
            clampCamera(0, 0);
            return true;
        }

        // カメラ移動
        if (touching) {
            dragDx = x - touchStartX;
            dragDy = y - touchStartY;
            double d = NumUtil.abs(dragDx)
                    + NumUtil.abs(dragDy);
            // Scrolling starts only after one move passes 5 px (compact devices) or 10 px,
            // measured as |dx| + |dy|. After that, every move scrolls.
            if (dragMoved || (lowSensitivity ? 5 : 10) < d) {
                // 移動させる(少しタッチしただけでは移動させない)
                clampCamera(dragDx, dragDy);
                dragMoved = true;
            }
            // The start point is reset on each move, so dragDx and dragDy hold only the latest
            // per-event delta, which the fling uses later.
            touchStartX = x;
            touchStartY = y;
            lastTouchTime = Clock.currentTimeMillis();
            // This sum grows even below the threshold, and it is what stops a wobbly tap from
            // counting as a click.
            dragDistance += d;
            return true;
        }
        return false;
    }

    /**
     * タッチダウン動作
     */
    @Override
    public boolean onTouchDown(double x, double y, int finger) {
        dragMoved = false;
        flingSpeed = 0;
        dragDx = 0;
        dragDy = 0;
        dragDistance = 0;
        lastTouchTime = Clock.currentTimeMillis();

        if (state == 1) {
            if (subState == 1) {
                // A tap during the reward banner jumps it straight to its fade-out.
                if (stateTimer < 108) {
                    stateTimer = 108;
                }
            }
            return true;
        }
        if (state != 2) {
            // 処理を終了
            return true;
        }

        // スライダーをタッチしたら処理を終了
        if (cursor.updateHover(x, y)) {
            return true;
        }

        // The buttons react only while they are not sliding in or out.
        if (scrollState == 0) {
            if (partyButton.handleTouch(x, y)) {
                // パーティボタンを押す
                partyRequested = true;
                setState(3);
                return true;
            }
            if (colorButton.handleTouch(x, y)) {
                // 色変更ボタンをクリック
                colorRequested = true;
                setState(3);
                return true;
            }
            if (toTitleButton.handleTouch(x, y)) {
                // ダイアログを出してからタイトルへ戻る
                Strings strings = ServiceLocator.getCommonStrings();
                ConfirmDialog temp = new ConfirmDialog("confirm",
                        strings.getString("to_title"),
                        strings.getString("confirm_to_title"));
                temp.setListener(new ConfirmListener() {

                    @Override
                    public void onOk() {
                        activity.goToTitle();
                    }

                    @Override
                    public void onCancel() {}

                });
                temp.show(true);
                return true;
            }
            // Save does not change state; update opens the window on the next frame in state 2.
            if (saveButton.handleTouch(x, y)) {
                // 保存画面へ
                saveRequested = true;
                return true;
            }
        }

        // マップの表示・非表示
        if (mapToggle.handleTouch(x, y)) {
            if (mapToggle.isChecked()) {
                // The buttons slide 2 px per frame, down to show and up to hide.
                scrollState = 2;
            } else {
                scrollState = -2;
            }
            return true;
        }
        // 移動用
        touching = true;
        touchStartX = x;
        touchStartY = y;
        return true;
    }

    /**
     * タッチアップ動作
     */
    @Override
    public boolean onTouchUp(double x, double y, int finger) {
        touching = false;
        if (cursor.isHovered()) {
            cursor.setHovered(false);
            return true;
        }
        if (state != 2) {
            // 処理を終了
            return true;
        }

        // A tap counts only if the total drag is under 10 and the last delta is under 5 on both
        // axes.
        if (10 <= dragDistance || 5 <= NumUtil.abs(dragDx)
                || 5 <= NumUtil.abs(dragDy)) {
            // fling動作や複雑なタッチ動作時はクリックによるステージ選択やボタン処理を行わない
            // 処理を終了
        } else {
            // ステージ選択
            double mx = activity.mapToScreenX((float) (x),
                    activity.getViewCamera());
            double my = activity.mapToScreenY((float) (y),
                    activity.getViewCamera());

            // Nodes are tested from the last to the first, so later nodes win where they overlap;
            // nodes 14 to 18 share one position.
            for (int i = stageNodes.length - 1; i >= 0; i--) {
                if (stageNodes[i].tryEnter(mx, my)) {
                    // 入れば終了
                    return true;
                }
            }
        }

        // fling用
        if (Clock.currentTimeMillis() - lastTouchTime < 50) {
            flingAngle = Math.atan2(dragDy, dragDx);
            flingSpeed = Math.sqrt(dragDx * dragDx + dragDy * dragDy);
        }
        return true;
    }

    /**
     * 初期化<br>
     */
    @Override
    protected void init() {
        activity.setViewCamera(new DefaultCamera());
        pendingStage = -1;
        worldMapImage = new GameImage("world_map.jpg");
        elementImage = new GameImage("ele1_small.png");
        mapWidth = worldMapImage.getWidth();
        mapHeight = worldMapImage.getHeight();

        // Town nodes
        stageNodes = new TownNode[18];
        // Nodes are numbered 1-based, so node n uses nodePos[n - 1].
        int[][] nodePos = {{1216, 964}, {980, 862}, {380, 912}, {262, 816},
                {1082, 588}, {1020, 318}, {518, 764}, {464, 640},
                {696, 802}, {714, 680}, {798, 426}, {1078, 184}, {894, 64},
                {626, 322}, {626, 322}, {626, 322}, {626, 322}, {626, 322}};
        for (int i = 0; i < stageNodes.length; i++) {
            stageNodes[i] = new TownNode(this, nodePos[i][0],
                    nodePos[i][1], i + 1);
        }
        // link(道)用
        stageLinks = new SelectableList<SplineCurve>();
        int x = 1;
        int y = 2;

        SplineCurve link = new SplineCurve(x, y,
                new double[][]{{nodePos[x - 1][0], nodePos[x - 1][1]},
                    {1138, 948}, {1040, 906},
                    {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 2;
        y = 5;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {928, 810}, {932, 766}, {960, 736}, {980, 720}, {1014, 696},
            {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 2;
        y = 7;
        // This road and the next start from a fixed point, not from node 2's position.
        link = new SplineCurve(x, y, new double[][]{{924, 772}, {816, 880},
            {748, 914}, {616, 900}, {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 2;
        y = 9;
        link = new SplineCurve(x, y, new double[][]{{924, 772}, {830, 794},
            {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 5;
        y = 6;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {1116, 456}, {1080, 382}, {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);
        x = 5;
        y = 12;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {1162, 458}, {1190, 368}, {1158, 300},
            {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 6;
        y = 11;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {914, 318}, {884, 366}, {870, 410},
            {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 7;
        y = 8;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 8;
        y = 14;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {424, 432}, {430, 348}, {486, 312},
            {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 9;
        y = 3;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {552, 908}, {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 9;
        y = 10;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 3;
        y = 4;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 4;
        y = 14;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {296, 734}, {362, 684}, {388, 538}, {400, 350}, {486, 312},
            {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 10;
        y = 11;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 11;
        y = 14;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 12;
        y = 13;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {972, 114}, {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 13;
        y = 14;
        link = new SplineCurve(x, y, new double[][]{
            {nodePos[x - 1][0], nodePos[x - 1][1]},
            {658, 142}, {554, 204}, {514, 244}, {506, 292},
            {nodePos[y - 1][0], nodePos[y - 1][1]}});
        stageLinks.add(link);

        x = 14;
        y = 15;
        link = new SplineCurve(x, y, null);
        stageLinks.add(link);

        x = 15;
        y = 16;
        link = new SplineCurve(x, y, null);
        stageLinks.add(link);

        x = 16;
        y = 17;
        link = new SplineCurve(x, y, null);
        stageLinks.add(link);

        x = 17;
        y = 18;
        link = new SplineCurve(x, y, null);
        stageLinks.add(link);

        double scale = 0.6;
        // The minimum zoom is 0.6 unless the map would then be narrower than the screen. For
        // example, a 960-wide screen with a 1280-wide map gives 960 / 1280 = 0.75.
        if (mapWidth * 0.6 < activity.getDrawWidth()) {
            scale = activity.getDrawWidth()
                    / (double) (mapWidth);
        }

        // ズーム用スライダー
        cursor = new SliderBar(scale, 1.0,
                activity.getMapScale());
        addComponent(cursor);

        Strings strings = ServiceLocator.getCommonStrings();

        toTitleButton = new CommandButton(strings.getString("to_title"));
        toTitleButton.setStyle(6);
        addComponent(toTitleButton);

        partyButton = new CommandButton(ServiceLocator.getGameStrings().getString("vol_make_party"));
        partyButton.setStyle(6);
        addComponent(partyButton);

        colorButton = new CommandButton(ServiceLocator.getGameStrings().getString("vol_color"));
        colorButton.setStyle(6);
        if (colorButton.getWidth() < 60) {
            colorButton.setWidth(60);
        }
        addComponent(colorButton);

        saveButton = new CommandButton(strings.getString("save"));
        saveButton.setStyle(6);
        addComponent(saveButton);

        mapToggle = new ToggleSwitch("");
        mapToggle.setPadding(10);
        mapToggle.setChecked(activity.getBooleanSetting("show_map_ui", true));
        mapToggle
                .setImages(new GameImage("ui_toggle_on.png"),
                        new GameImage("ui_toggle_off.png"));
        addComponent(mapToggle);

        int maxStage = activity.getMaxStage();

        boolean first = true;
        // Every cleared stage becomes enterable, but only stages below 13 are shown for that
        // reason alone. Each road leaving a cleared stage is shown together with its end node,
        // though that end node is not made enterable.
        for (int i = maxStage; 1 <= i; i--) {
            if (activity.isStageCleared(i)) {
                // クリアしたステージ
                if (i != 1) {
                    first = false;
                }
                stageNodes[i - 1].setVisible(i < 13);
                stageNodes[i - 1].setEnterable(true);
                for (int j = stageLinks.size() - 1; j >= 0; j--) {
                    SplineCurve slink = stageLinks.get(j);
                    if (slink.getX() == i) {
                        slink.setVisible(true);
                        stageNodes[slink.getY() - 1].setVisible(true);
                    }
                }
            }
        }
        // 初期化時の表示位置
        if (first) {
            resetCamera();
        } else {
            clampCamera(0, 0);
        }
        setState(0);

        finishInit();
    }

    /**
     * 更新<br>
     */
    @Override
    protected void update() {
        if (state == 0) {
            if (stateTimer == 60) {
                setState(1);
            }
            return;
        } else if (state == 1) {
            if (subState == 1) {
                if (stateTimer == 18) {
                    // The sound plays just as the banner's fade-in ends.
                    activity.playSound("get");
                } else if (stateTimer == 126) {
                    setSubState(0);
                }
                return;
            } else if (subState == 0) {
                // remove(0) uses up the queue, so each new class and then each new skill gets one
                // banner, one at a time.
                SelectableList<String> list = activity.getNewVolClasses();
                if (list.size() != 0) {
                    // クラスの入手表示
                    message = ServiceLocator.getGameStrings().getString("get_new_vol_class")
                            .replace("$s", list.remove(0));
                    setSubState(1);
                    return;
                }
                // スキルの入手表示
                list = activity.getNewSkills();
                if (list.size() != 0) {
                    message = ServiceLocator.getGameStrings().getString("get_new_skill")
                            .replace("$s", list.remove(0));
                    setSubState(1);
                    return;
                }
                // With the queue empty, the map becomes interactive.
                setState(2);
                return;
            }

        } else if (state == 3) {
            if (stateTimer == 60) {
                // ボタンを押したらステージ開始
                if (partyRequested) {
                    // プレイヤー編成表示
                    partyRequested = false;
                    PartyMenu menu = new PartyMenu(null,
                            activity.getEnabledVolClasses(),
                            activity.getEnabledSkills(), true);
                    activity.setEvent(menu);
                } else if (colorRequested) {
                    // 色変更画面を表示
                    colorRequested = false;
                    activity.setEvent(new ColorEditScene(this));
                } else {
                    // This branch is reached after selectStage, and it returns before setState(0)
                    // because the scene is being disposed.
                    dispose();
                    return;
                }
                // After the party or color screen is set, the map fades in again from black.
                setState(0);
            }
            return;
        } else {
            // 保存画面を表示
            if (saveRequested) {
                activity.setEvent(new SaveLoadWindow(this, true));
                saveRequested = false;
                return;
            }
            if (scrollState != 0) {
                // ボタンを表示(ボタン分スクロールさせる)
                int y = saveButton.getY();
                y += scrollState;
                if (scrollState < 0) {
                    // Hiding stops at scrollLimit - 50 = -40, which matches the y that layout
                    // gives when the toggle is off.
                    if (y <= scrollLimit - 50) {
                        y = scrollLimit - 50;
                        scrollState = 0;
                    }
                } else if (scrollState > 0) {
                    if (scrollLimit <= y) {
                        // 終了
                        scrollState = 0;
                        y = scrollLimit;
                    }
                }
                toTitleButton.setY(y);
                partyButton.setY(y);
                colorButton.setY(y);
                saveButton.setY(y);
            }

            if (flingSpeed != 0) {
                double x = flingSpeed * Math.cos(flingAngle);
                double y = flingSpeed * Math.sin(flingAngle);
                clampCamera(x, y);
                // The fling slows by 0.2 per frame; a speed of 4 stops after 20 frames.
                flingSpeed -= 0.2;
                if (flingSpeed < 0) {
                    flingSpeed = 0;
                }
            }
        }
    }

    @Override
    protected void setActive(int state) {
        flingSpeed = 0;
        boolean active = (state == 2);
        boolean showButton = mapToggle.isChecked();
        // The buttons show only in state 2 with the toggle on; the toggle itself shows in every
        // state 2.
        toTitleButton.setVisible(active && showButton);
        partyButton.setVisible(active && showButton);
        colorButton.setVisible(active && showButton);
        saveButton.setVisible(active && showButton);
        mapToggle.setVisible(active);
        // The "map" setting is written at most once per scene instance.
        if (state == 2 && !mapShown) {
            mapShown = true;
            ServiceLocator.getSettings().putBoolean("map", true);
        }
    }

    @Override
    protected void layout() {
        cursor.setSize(160, 30);
        cursor.setPosition(screenWidth - cursor.getWidth() - 10, screenHeight - 40);

        // Components are placed from the right edge to the left with 10 px gaps. The toggle stays
        // at y = 10, and the buttons sit 50 px higher when the toggle is off.
        int x = screenWidth;
        int y = 0;
        if (!mapToggle.isChecked()) {
            y = -50;
        }
        SelectableList<UiComponent> list = new SelectableList<UiComponent>();
        list.add(mapToggle);
        list.add(saveButton);
        list.add(partyButton);
        list.add(colorButton);
        list.add(toTitleButton);
        for (int i = 0; i < list.size(); i++) {
            UiComponent b = list.get(i);

            x -= 10 + b.getWidth();
            if (b == mapToggle) {
                b.setPosition(x, 10);
            } else {
                b.setPosition(x, y + 10);
            }
        }
        // This is the same y = 10 top margin the buttons use when shown.
        scrollLimit = 10;
    }

}
