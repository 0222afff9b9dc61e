/*
 * A clamped linear gradient from c1 at the first point to c2 at the second, built from engine
 * colours.
 */
package app.engine;

import app.engine.core.Color;

public class GradientPaint extends android.graphics.LinearGradient {
    public GradientPaint(float x1, float y1, Color c1, float x2, float y2, Color c2) {
        super(x1, y1, x2, y2, c1.toRgb(), c2.toRgb(), android.graphics.Shader.TileMode.CLAMP);
    }
}
