/*
 * Measures its one-line size through the shared Graphics from ServiceLocator at construction and
 * on setFont. On draw it wraps the text to the current width, caches the lines and draws them at a
 * fixed line pitch. The cache is rebuilt when the width changes or the font is replaced.
 */
package app.engine.core;

import java.util.ArrayList;

/**
 * Static text, word-wrapped inside its width. Its size starts as the one-line text plus padding
 * (8 px at the sides, 4 px above and below); setSize makes a wrapping box.
 */
public class Label extends Component {
    private static final int PAD_H = 8;
    private static final int PAD_V = 4;
    private final String text;
    private Font font = new Font(14);
    private Color textColor = Color.BLACK;
    // Wrapped lines and the width they were made for.
    private ArrayList<String> lines;
    /**
     * -1 matches no width, so the first draw always wraps.
     */
    private int linesWidth = -1;

    public Label(String text) {
        this.text = text;
        // Needs ServiceLocator's Graphics at this point, and it leaves that Graphics set to this
        // label's font.
        resize();
    }
    public void setFont(Font f) {
        font = f;
        lines = null;
        resize();
    }
    public void setTextColor(Color c) {
        textColor = c;
    }

    private void resize() {
        Graphics g = ServiceLocator.getGraphics();
        g.setFont(font);
        // Text 60 px wide in a font 17 px high gives a 76 x 25 label.
        width = g.stringWidth(text) + PAD_H * 2;
        height = g.getFontHeight() + PAD_V * 2;
    }

    @Override
    public void draw(Graphics g) {
        if (!visible) {
            return;
        }
        super.draw(g);
        g.setFont(font);
        g.setColor(textColor);
        if (lines == null || linesWidth != width) {
            // Only the width inside the side padding is used: a width of 76 wraps at 60.
            lines = wrap(g, text, width - PAD_H * 2);
            linesWidth = width;
        }
        int lineHeight = g.getFontHeight();
        // First baseline about one font size below the top padding.
        int baseline = y + PAD_V + font.getSize();
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(lines.get(i), x + PAD_H, baseline + i * lineHeight);
        }
    }

    // Greedy wrap: breaks after the last space that fits, or between characters when a word (or
    // text without spaces, such as Japanese) is wider than the line.
    private static ArrayList<String> wrap(Graphics g, String s, int maxWidth) {
        ArrayList<String> out = new ArrayList<>();
        // The -1 keeps trailing empty pieces, so "a\n" gives two lines and blank lines remain.
        for (String para : s.split("\n", -1)) {
            int start = 0;
            if (para.isEmpty()) {
                out.add("");
            }
            while (start < para.length()) {
                int end = start;
                int lastSpace = -1;
                // Each step measures the whole piece from start, growing it by one character while
                // it still fits.
                while (end < para.length()
                        && g.stringWidth(para.substring(start, end + 1)) <= maxWidth) {
                    end++;
                    if (para.charAt(end - 1) == ' ') {
                        lastSpace = end;
                    }
                }
                if (end < para.length()) {
                    // If "ab cd" fits only up to "ab c", the break falls after the space, giving
                    // "ab" and then "cd".
                    if (lastSpace > start) {
                        end = lastSpace;
                    } else if (end == start) {
                        // When not even one character fits, one is still taken so that the loop
                        // always moves forward.
                        end = start + 1;
                    }
                }
                // The trim drops the space left at the break.
                out.add(para.substring(start, end).trim());
                start = end;
                // Skips the spaces at the break so the next line does not begin with blanks.
                while (start < para.length() && para.charAt(start) == ' ') {
                    start++;
                }
            }
        }
        return out;
    }
}
