/*
 * Runs the world map scene: a pannable, zoomable map image with town nodes and the roads between
 * them, plus a row of command buttons and a zoom slider. init builds the nodes and roads and
 * reveals those reached from cleared stages. update then steps a phase machine: 0 fades in, 1
 * announces newly gained classes and skills one at a time, 2 is free map interaction, and 3 fades
 * out before opening the party, color or story scene. Touch handlers share the drag and fling
 * fields with update, which keeps a fling moving after the finger lifts. All camera moves pass
 * through clampCamera, so the view never leaves the map image.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import jp.ne.valrevex.util.andr_applet.game.Camera;
import app.chat.screen.CachedScene;
import app.character.editor.ColorEditScene;
import app.volunteer.view.PartyMenu;
import app.chat.message.ui.CommandButton;
import app.engine.Clock;
import app.engine.core.ConfirmDialog;
import app.engine.core.ConfirmListener;
import app.engine.core.Platform;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.MathUtil;
import app.engine.core.NumUtil;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import app.engine.CheckButton;
import app.engine.core.Component;

/**
 * ワールドマップ<br>
 *
 */
public class WorldMapScene extends CachedScene {

    /**
     * When true, a drag starts moving the camera after 5 units of finger travel instead of 10.
     */
    private boolean lowSensitivity = Platform.isCompact();

    /**
     * マップ画像
     */
    private Image worldMapImage;
    /**
     * Drawn centered behind each announcement message in phase 1.
     */
    private Image elementImage;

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
    /**
     * These buttons are only handled in onTouch while scrollState is 0, so taps are ignored while
     * the row is sliding.
     */
    private CommandButton partyButton;
    private CommandButton colorButton;
    private CommandButton saveButton;

    /**
     * マップ表示toggle
     */
    private CheckButton mapToggle;

    /**
     * メッセージ
     */
    private String message;

    /**
     * マップのサイズ
     */
    private int mapWidth;
    /**
     * Taken from the map image size in init; they bound the camera in clampCamera.
     */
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
    /**
     * Reset on every move event, so the next move measures only the travel since the previous
     * event.
     */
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
    /**
     * Set by button taps in phase 2 and consumed by update: party and color wait for the phase 3
     * fade to end, while save is handled on the next phase 2 update.
     */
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
        // init is where the scene is built; the constructor only triggers it.
        initialize();
    }

    /**
     * スクロール範囲をチェックしてカメラを移動します
     */
    private final void clampCamera(double dx, double dy) {
        // Subtracting the drag makes the map follow the finger. The screen shows width / scale map
        // units from cameraX - width / 2, so the bounds put the map's left and top edges, or its
        // right and bottom edges, at the screen's. This call also refreshes screenWidth and
        // screenHeight as a side effect.
        double cameraX = activity.getCameraX() - dx;
        // The code first clamps X against left then right, so if the map is narrower than the
        // view, the right bound wins.
        double cameraY = activity.getCameraY() - dy;
        double scale = activity.getMapScale();
        // These reads refresh the shared width and height fields that layout, drawOverlay and
        // onTouchMove also use.
        width = activity.getDrawWidth();
        height = activity.getDrawHeight();

        double bLeft = width / 2;
        // Example: mapWidth 2000, width 800 and scale 0.5 give bRight = 2000 + 400 - 1600 = 800,
        // while bLeft is 400.
        double bRight = mapWidth + width / 2 - width / scale;
        double bTop = height / 2;
        double bBottom = mapHeight + height / 2 - height / scale;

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
        // This is the only place that sets the camera after a drag, fling or init, so all of them
        // respect the same bounds.
        activity.setCameraPosition(cameraX, cameraY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void drawOverlay(Graphics g) {
        g.save();
        double cameraX = activity.getCameraX();
        double cameraY = activity.getCameraY();
        double scale = activity.getMapScale();

        // Halving the draw width puts the camera point at the screen center; rounding keeps the
        // map on whole-unit offsets.
        double mapX = MathUtil.round((activity.getDrawWidth() >> 1) - cameraX);
        double mapY = MathUtil.round((activity.getDrawHeight() >> 1) - cameraY);
        // The translate comes after the scale, so mapX and mapY are in map units and are scaled
        // with the map.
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
        g.restore();

        // ズーム用スライダー
        if (phase == 2) {
            // The zoom slider is only drawn while the map is interactive, which matches when
            // onTouch lets it take touches.
            cursor.draw(g);
        }

        if (phase == 1) {
            if (subPhase == 1) {
                int y = height / 2;
                // The fade-in step is 14 per count: at count 10 the alpha is 140 and the text sits
                // 12 units below center.
                int alpha = MathUtil.round(14.0);
                if (count < 18) {
                    y += MathUtil.round((18 - count) * 1.5);
                    alpha *= count;
                } else if (108 < count) {
                    // The fade-out runs from count 108: at count 126 the alpha is 255 - 14 * 18 =
                    // 3, and update leaves subPhase 1 at that count.
                    y -= MathUtil.round((count - 108) * 1.5);
                    alpha = 255 - alpha * (count - 108);
                } else {
                    alpha = 255;
                }
                g.setFont(new Font(Font.DEFAULT_FACE, 24));
                elementImage.setAlpha(alpha);
                g.drawImageCentered(elementImage, width / 2, y);
                g.setColor(new Color(255, 255, 255, alpha));
                g.drawTextCenter(message, width / 2, y);
            }
        } else if (phase == 0 || phase == 3) {
            int alpha;
            if (phase == 0) {
                // The division is integer division, so at count 30 the fade overlay alpha is 255 -
                // 127 = 128. Phase 0 fades from black and phase 3 fades to black over 60 counts.
                alpha = 255 - MathUtil.round(count * 255 / 60);
            } else {
                alpha = MathUtil.round(count * 255 / 60);
            }
            g.setColor(new Color(0, 0, 0, alpha));
            g.fillRect(0, 0, width, height);
        }
    }

    /**
     * 状態タイマーを取得します<br>
     *
     * @return 状態タイマー
     */
    public int getCount() {
        // Gives other code read access to the phase timer that update and drawOverlay compare
        // against.
        return count;
    }

    /**
     * カメラをマップの右下端へ移動<br>
     */
    public void resetCamera() {
        // Negative deltas push the camera by a full map size, so both clamps land on bRight and
        // bBottom, showing the bottom-right corner.
        clampCamera(-worldMapImage.getWidth(), -worldMapImage.getHeight());
    }

    /**
     * ステージの選択状態か判定します
     *
     * @return ステージ選択状態ならtrue
     */
    public boolean isMapMode() {
        // Phase 2 is the only phase where buttons, nodes, drag and zoom respond.
        return phase == 2;
    }

    /**
     * ステージを選択します
     */
    public void selectStage(int node) {
        // Example: node 3 stores story 5. Phase 3 fades out, and update then calls dispose, which
        // starts the StoryEvent.
        pendingStage = node * 2 - 1;
        setPhase(3);
    }

    /**
     * 破棄<br>
     */
    @Override
    public void dispose() {
        // The view camera is cleared before the event is set and before the parent dispose runs.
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
        // While the slider holds the touch, moves adjust zoom only and never pan the map.
        if (cursor.isHovered()) {
            // ズーム
            cursor.setValueFromX(x, y);

            // カメラを中心に
            double cameraX = activity.getCameraX();
            double cameraY = activity.getCameraY();
            double value = cursor.getValue();
            // The camera shifts by the change in half-screen span so the zoom keeps the same
            // screen center. Example: width 800 and scale 1.0 to 0.5 moves cameraX by 400 * (0 -
            // (-1))... that is, by -400.
            cameraX = cameraX - (width / 2) * (1.0 - 1 / activity.getMapScale())
                    + (width / 2)
                    * (1.0 - 1 / value);
            cameraY = cameraY - (height / 2) * (1.0 - 1 / activity.getMapScale())
                    + (height / 2)
                    * (1.0 - 1 / value);
            activity.setCameraPosition(cameraX, cameraY);
            activity.setMapScale(value);
            // This must follow setMapScale, because the clamp reads the new scale to get the span
            // the screen shows.
            clampCamera(0, 0);
            return true;
        }

        // カメラ移動
        if (touching) {
            dragDx = x - touchStartX;
            dragDy = y - touchStartY;
            // The threshold uses the sum of the absolute X and Y travel, not the straight-line
            // distance.
            double d = NumUtil.abs(dragDx)
                    + NumUtil.abs(dragDy);
            // Once dragMoved is set, every later move pans even if it is tiny, until the next
            // touch down clears it.
            if (dragMoved || (lowSensitivity ? 5 : 10) < d) {
                // 移動させる(少しタッチしただけでは移動させない)
                clampCamera(dragDx, dragDy);
                dragMoved = true;
            }
            touchStartX = x;
            touchStartY = y;
            lastTouchTime = Clock.now();
            // The total travel decides in onTouchUp whether the gesture counts as a tap.
            dragDistance += d;
            return true;
        }
        return false;
    }

    /**
     * タッチダウン動作
     */
    @Override
    public boolean onTouch(double x, double y, int finger) {
        // Every touch down clears the previous gesture, which also stops any fling still running.
        dragMoved = false;
        flingSpeed = 0;
        dragDx = 0;
        dragDy = 0;
        dragDistance = 0;
        lastTouchTime = Clock.now();

        if (phase == 1) {
            if (subPhase == 1) {
                // A tap during an announcement jumps to the start of its fade-out instead of
                // dismissing it outright.
                if (count < 108) {
                    count = 108;
                }
            }
            return true;
        }
        if (phase != 2) {
            // 処理を終了
            return true;
        }

        // スライダーをタッチしたら処理を終了
        if (cursor.updateHover(x, y)) {
            return true;
        }

        // Buttons act only while the button row is at rest; the map toggle below works at any
        // time.
        if (scrollState == 0) {
            if (partyButton.handleTouch(x, y)) {
                // パーティボタンを押す
                partyRequested = true;
                setPhase(3);
                return true;
            }
            if (colorButton.handleTouch(x, y)) {
                // 色変更ボタンをクリック
                colorRequested = true;
                setPhase(3);
                return true;
            }
            if (toTitleButton.handleTouch(x, y)) {
                // ダイアログを出してからタイトルへ戻る
                Strings strings = ServiceLocator.getCommonStrings();
                ConfirmDialog dialog = new ConfirmDialog("confirm",
                        strings.get("to_title"),
                        strings.get("confirm_to_title"));
                // Returning to the title skips the phase 3 fade and calls resetGame directly from
                // the dialog's OK.
                dialog.setListener(new ConfirmListener() {

                    @Override
                    public void onOk() {
                        activity.resetGame();
                    }

                    @Override
                    public void onCancel() {}

                });
                dialog.setVisible(true);
                return true;
            }
            if (saveButton.handleTouch(x, y)) {
                // 保存画面へ
                saveRequested = true;
                // The save window is opened by update rather than here, and no fade phase is
                // entered.
                return true;
            }
        }

        // マップの表示・非表示
        if (mapToggle.handleTouch(x, y)) {
            // A positive scrollState slides the button row down into view by 2 units per update; a
            // negative one slides it up and out.
            if (mapToggle.isChecked()) {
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
        // Releasing the slider ends the zoom gesture before the phase check, so it is handled in
        // any phase.
        if (cursor.isHovered()) {
            cursor.setHovered(false);
            return true;
        }
        if (phase != 2) {
            // 処理を終了
            return true;
        }

        // A gesture counts as a tap only when total travel is under 10 and the last per-event
        // delta is under 5 on both axes.
        if (10 <= dragDistance || 5 <= NumUtil.abs(dragDx)
                || 5 <= NumUtil.abs(dragDy)) {
            // fling動作や複雑なタッチ動作時はクリックによるステージ選択やボタン処理を行わない
            // 処理を終了
        } else {
            // ステージ選択
            double mx = activity.logicalToMapX((float) (x),
                    activity.getViewCamera());
            double my = activity.logicalToMapY((float) (y),
                    activity.getViewCamera());

            // Nodes are checked last to first, the reverse of drawing order, so the node drawn on
            // top wins where nodes overlap.
            for (int i = stageNodes.length - 1; i >= 0; i--) {
                if (stageNodes[i].tryEnter(mx, my)) {
                    // 入れば終了
                    return true;
                }
            }
        }

        // fling用
        if (Clock.now() - lastTouchTime < 50) {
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
        // A fresh view camera is set here and cleared in dispose; logicalToMapX in onTouchUp reads
        // it.
        activity.setViewCamera(new Camera());
        pendingStage = -1;
        worldMapImage = new Image("world_map.jpg");
        elementImage = new Image("ele1_small.png");
        mapWidth = worldMapImage.getWidth();
        mapHeight = worldMapImage.getHeight();

        // Town nodes
        stageNodes = new TownNode[18];
        // Node numbers are 1-based: node n is at nodePos[n - 1], and the roads below use the same
        // numbering. The last five entries share one position.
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
        int fromNode = 1;
        int toNode = 2;

        // Each road lists its points in map units, usually starting and ending at the positions of
        // its two nodes.
        SplineCurve link = new SplineCurve(fromNode, toNode,
                new double[][]{{nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
                    {1138, 948}, {1040, 906},
                    {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 2;
        toNode = 5;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {928, 810}, {932, 766}, {960, 736}, {980, 720}, {1014, 696},
            {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 2;
        toNode = 7;
        // This road and the next start fromNode a fixed point, not fromNode node 2's position.
        link = new SplineCurve(fromNode, toNode, new double[][]{{924, 772}, {816, 880},
            {748, 914}, {616, 900}, {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 2;
        toNode = 9;
        link = new SplineCurve(fromNode, toNode, new double[][]{{924, 772}, {830, 794},
            {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 5;
        toNode = 6;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {1116, 456}, {1080, 382}, {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);
        fromNode = 5;
        toNode = 12;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {1162, 458}, {1190, 368}, {1158, 300},
            {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 6;
        toNode = 11;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {914, 318}, {884, 366}, {870, 410},
            {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 7;
        toNode = 8;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 8;
        toNode = 14;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {424, 432}, {430, 348}, {486, 312},
            {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 9;
        toNode = 3;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {552, 908}, {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 9;
        toNode = 10;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 3;
        toNode = 4;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 4;
        toNode = 14;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {296, 734}, {362, 684}, {388, 538}, {400, 350}, {486, 312},
            {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 10;
        toNode = 11;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 11;
        toNode = 14;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 12;
        toNode = 13;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {972, 114}, {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 13;
        toNode = 14;
        link = new SplineCurve(fromNode, toNode, new double[][]{
            {nodePos[fromNode - 1][0], nodePos[fromNode - 1][1]},
            {658, 142}, {554, 204}, {514, 244}, {506, 292},
            {nodePos[toNode - 1][0], nodePos[toNode - 1][1]}});
        stageLinks.add(link);

        fromNode = 14;
        toNode = 15;
        // These four roads between the shared-position nodes are built with no point array.
        link = new SplineCurve(fromNode, toNode, null);
        stageLinks.add(link);

        fromNode = 15;
        toNode = 16;
        link = new SplineCurve(fromNode, toNode, null);
        stageLinks.add(link);

        fromNode = 16;
        toNode = 17;
        link = new SplineCurve(fromNode, toNode, null);
        stageLinks.add(link);

        fromNode = 17;
        toNode = 18;
        link = new SplineCurve(fromNode, toNode, null);
        stageLinks.add(link);

        // The zoom floor is 0.6 unless the map would then be narrower than the screen. Example:
        // mapWidth 2000 and draw width 1500 give 1200 < 1500, so the floor is 0.75.
        double scale = 0.6;
        if (mapWidth * 0.6 < activity.getDrawWidth()) {
            scale = activity.getDrawWidth()
                    / (double) (mapWidth);
        }

        // ズーム用スライダー
        cursor = new SliderBar(scale, 1.0,
                activity.getMapScale());
        addComponent(cursor);

        Strings strings = ServiceLocator.getCommonStrings();

        toTitleButton = new CommandButton(strings.get("to_title"));
        toTitleButton.setStyle(6);
        addComponent(toTitleButton);

        partyButton = new CommandButton(ServiceLocator.getStrings().get("vol_make_party"));
        partyButton.setStyle(6);
        addComponent(partyButton);

        colorButton = new CommandButton(ServiceLocator.getStrings().get("vol_color"));
        colorButton.setStyle(6);
        // The color button is widened to at least 60 units.
        if (colorButton.getWidth() < 60) {
            colorButton.setWidth(60);
        }
        addComponent(colorButton);

        saveButton = new CommandButton(strings.get("save"));
        saveButton.setStyle(6);
        addComponent(saveButton);

        mapToggle = new CheckButton("");
        mapToggle.setPadding(10);
        // The toggle state is restored from the "show_map_ui" setting, with true as the default.
        mapToggle.setChecked(activity.loadBoolean("show_map_ui", true));
        mapToggle
                .setImages(new Image("ui_toggle_on.png"),
                        new Image("ui_toggle_off.png"));
        addComponent(mapToggle);

        int maxStage = activity.getMaxStage();

        boolean first = true;
        // Each cleared stage makes its node enterable, but its own node is shown only for stages 1
        // to 12. It also shows every road leaving it and the node at the road's other end.
        for (int i = maxStage; 1 <= i; i--) {
            if (activity.isStageCleared(i)) {
                // クリアしたステージ
                if (i != 1) {
                    // first stays true when no stage above 1 is cleared, so a new game opens at
                    // the bottom-right corner.
                    first = false;
                }
                // The loop runs downward, so a node hidden here can be shown again later. Example:
                // if stages 14 and 13 are both cleared, 14 is hidden first, then shown by the
                // 13-to-14 road.
                stageNodes[i - 1].setVisible(i < 13);
                stageNodes[i - 1].setEnterable(true);
                for (int j = stageLinks.size() - 1; j >= 0; j--) {
                    SplineCurve slink = stageLinks.get(j);
                    if (slink.getFromNode() == i) {
                        slink.setVisible(true);
                        stageNodes[slink.getToNode() - 1].setVisible(true);
                    }
                }
            }
        }
        // 初期化時の表示位置
        if (first) {
            resetCamera();
        } else {
            // A zero delta keeps the stored camera position but still clamps it to the new map and
            // screen size.
            clampCamera(0, 0);
        }
        setPhase(0);

        // relayout runs last so the buttons made above get their positions.
        relayout();
    }

    /**
     * 更新<br>
     */
    @Override
    protected void update() {
        if (phase == 0) {
            // Phase 0 lasts 60 counts, the same span drawOverlay uses for its fade.
            if (count == 60) {
                setPhase(1);
            }
            return;
        } else if (phase == 1) {
            if (subPhase == 1) {
                // The sound plays at count 18, when the message has finished fading in.
                if (count == 18) {
                    activity.playSound("get");
                } else if (count == 126) {
                    setSubPhase(0);
                }
                return;
            } else if (subPhase == 0) {
                // list.remove(0) takes each name off the list, so every class and then every skill
                // is announced once. When both lists are empty, the map becomes interactive.
                SelectableList<String> list = activity.getNewVolClasses();
                if (list.size() != 0) {
                    // クラスの入手表示
                    message = ServiceLocator.getStrings().get("get_new_vol_class")
                            .replace("$s", list.remove(0));
                    setSubPhase(1);
                    return;
                }
                // スキルの入手表示
                list = activity.getNewSkills();
                if (list.size() != 0) {
                    message = ServiceLocator.getStrings().get("get_new_skill")
                            .replace("$s", list.remove(0));
                    setSubPhase(1);
                    return;
                }
                setPhase(2);
                return;
            }

        } else if (phase == 3) {
            // At count 60 the screen is fully black, and the requested scene is opened.
            if (count == 60) {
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
                    // This branch is reached after selectStage, and it returns before setPhase(0)
                    // because the scene is being disposed.
                    dispose();
                    return;
                }
                // Returning to phase 0 fades the map back in once the opened scene is done.
                setPhase(0);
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
                    // The upper stop is scrollLimit - 50, which is -40, the same Y that layout
                    // uses when the toggle is off.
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
                // The speed drops 0.2 per update. Example: a fling at speed 3 glides for 15
                // updates, and each step is clamped to the map.
                flingSpeed -= 0.2;
                if (flingSpeed < 0) {
                    flingSpeed = 0;
                }
            }
        }
    }

    @Override
    protected void onPhaseChanged(int state) {
        // Any phase change stops a fling. The buttons are shown only in phase 2 with the toggle
        // on, and the toggle itself only in phase 2.
        flingSpeed = 0;
        boolean active = (state == 2);
        boolean showButton = mapToggle.isChecked();
        toTitleButton.setVisible(active && showButton);
        partyButton.setVisible(active && showButton);
        colorButton.setVisible(active && showButton);
        saveButton.setVisible(active && showButton);
        mapToggle.setVisible(active);
        // The "map" preference is written the first time this scene instance reaches phase 2.
        if (state == 2 && !mapShown) {
            mapShown = true;
            ServiceLocator.preferences().putBoolean("map", true);
        }
    }

    @Override
    protected void layout() {
        cursor.setSize(160, 30);
        // The slider sits 10 units from the right edge and 40 from the bottom.
        cursor.setPosition(width - cursor.getWidth() - 10, height - 40);

        int x = width;
        int y = 0;
        if (!mapToggle.isChecked()) {
            y = -50;
        }
        SelectableList<Component> list = new SelectableList<Component>();
        list.add(mapToggle);
        list.add(saveButton);
        list.add(partyButton);
        list.add(colorButton);
        list.add(toTitleButton);
        for (int i = 0; i < list.size(); i++) {
            Component b = list.get(i);

            // Components are placed right to left with 10-unit gaps, with the toggle rightmost.
            // Example: width 800 and a toggle 40 wide give the toggle x = 750.
            x -= 10 + b.getWidth();
            if (b == mapToggle) {
                b.setPosition(x, 10);
            } else {
                // With the toggle off, the buttons start at Y -40, the same stop update uses when
                // sliding them up.
                b.setPosition(x, y + 10);
            }
        }
        // The value 10 is the resting Y of the shown button row, which update treats as its lower
        // stop.
        scrollLimit = 10;
    }

}
