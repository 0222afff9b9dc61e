/*
 * Turns a list of control points into a polyline of integer points and draws it as thick tan line
 * segments. The first and last control points are pushed 30 down. Two control points give a
 * straight line. With more, each segment adds its start point plus four interpolated points at t =
 * 1/6 to 4/6, then the last control point is added. For example, 3 control points give 2 × (1 + 4)
 * + 1 = 11 points. Nothing is drawn until setVisible(true) is called.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.core.Graphics;
import app.engine.core.Color;
import app.engine.core.Interpolation;
import app.engine.core.MathUtil;
import app.engine.core.SelectableList;

/**
 * 曲線の表示
 */
class SplineCurve {
    private SelectableList<int[]> points;
    private int fromNode;
    private int toNode;
    private double originX;
    private double originY;
    private boolean visible;

    public SplineCurve(int fromNode, int toNode, double[][] controlPoints) {
        this.fromNode = fromNode;
        this.toNode = toNode;

        // With no control points, points stays null and draw returns early.
        if (controlPoints == null) {
            return;
        }

        // control points
        points = new SelectableList<int[]>();

        double[] controlX = new double[controlPoints.length];
        double[] controlY = new double[controlPoints.length];
        for (int i = 0; i < controlPoints.length; i++) {
            controlX[i] = controlPoints[i][0];
            controlY[i] = controlPoints[i][1];
            // 上下に線を飛び出させる
            if (i == 0 || i == controlPoints.length - 1) {
                controlY[i] += 30;
            }
        }
        if (controlPoints.length == 2) {
            // 制御点が２つの場合は直線にした
            points.add(new int[]{MathUtil.round(controlX[0]), MathUtil.round(controlY[0])});
            points.add(new int[]{MathUtil.round(controlX[1]), MathUtil.round(controlY[1])});
        } else {
            for (int i = 0; i < controlPoints.length - 1; i++) {
                points.add(new int[]{MathUtil.round(controlX[i]), MathUtil.round(controlY[i])});
                // j runs from 1 to 4, so t takes the values 1/6, 2/6, 3/6 and 4/6, and the next
                // control point is added by the following outer pass.
                for (int j = 1; j < 5; j++) {
                    double t = j *(1.0/6.0);
                    double px = Interpolation.interpolate(controlX, i, t);
                    double py = Interpolation.interpolate(controlY, i, t);
                    points.add(new int[]{MathUtil.round(px), MathUtil.round(py)});
                }
            }
            // The final control point closes the polyline, because the loop adds only the start
            // point of each segment.
            points.add(new int[]{MathUtil.round(controlX[controlPoints.length - 1]), MathUtil.round(controlY[controlPoints.length - 1])});
        }
    }

    public int getToNode() {
        return toNode;
    }

    public int getFromNode() {
        return fromNode;
    }

    public void draw(Graphics canvas) {
        if (!visible) return;

        if (points == null) return;

        // The outer save and restore undo the translation, and the inner pair undoes the line
        // width and color, so the caller's canvas state comes back unchanged.
        canvas.save();
        canvas.translate(originX, originY);
        canvas.save();

        canvas.setLineWidth(12f);
        canvas.setColor(new Color(220, 200, 150));
        // Segments are drawn from the last pair back to the first; a list with fewer than two
        // points draws nothing.
        for (int i = points.size() - 2; 0 <= i; i--) {
            int[] end0 = points.get(i);
            int[] end1 = points.get(i + 1);
            canvas.drawLine(end0[0], end0[1], end1[0], end1[1]);
        }
        canvas.restore();
        canvas.restore();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
