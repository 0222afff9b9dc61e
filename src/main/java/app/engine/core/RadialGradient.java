/*
 * An Android radial shader built from the engine's Color values. It runs from colors[0] at the
 * centre to colors[1] at the radius and is clamped beyond, so colors needs at least two entries.
 */
package app.engine.core;


public class RadialGradient extends android.graphics.RadialGradient {
    public RadialGradient(float cx, float cy, float radius, float[] fractions, Color[] colors) {
        super(cx, cy, radius, colors[0].toRgb(), colors[1].toRgb(), android.graphics.Shader.TileMode.CLAMP);
    }
}
