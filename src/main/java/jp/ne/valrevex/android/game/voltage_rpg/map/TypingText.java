/*
 * Reveals a string one character at a time. Each advance call shows one more character, or all of
 * them at once, and draw shows that prefix at a fixed spot, or nothing while no character is
 * visible. Once every character is shown, the next advance sets finished and returns false.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.core.Graphics;
import app.engine.core.Color;
import app.engine.core.Font;

/**
 * タイピングテキストを表す。
 *
 */
class TypingText {
    private int visibleCount;
    private int x;
    private int y;

    private String text;
    private Color color;
    private Font font;

    private boolean finished;

    public TypingText(String text, int x, int y, Color color, Font f) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.color = color;
        this.font = f;
    }

    public void draw(Graphics canvas) {
        canvas.setFont(font);
        canvas.setColor(color);
        String shownText;
        // After finished is set the full text is drawn, whatever visibleCount holds.
        if (finished) {
            shownText = text;
        } else if (visibleCount == 0) {
            return;
        } else {
            shownText = text.substring(0, visibleCount);
        }
        canvas.drawString(shownText, x, y);
    }

    // 表示文字数を進めたときにtrueを返す
    public boolean advance(boolean showAtOnce) {
        // For "abc", three calls return true, and the fourth sets finished and returns false; an
        // empty string is finished on the first call.
        if (visibleCount == text.length()) {
            finished = true;
            return false;
        } else {
            if (showAtOnce) {
                visibleCount = text.length();
            } else {
                visibleCount++;
            }
            return true;
        }
    }
}
