/*
 * Lays message text out into positioned TypingText rows, then reveals them one row at a time. The
 * constructor consumes text from the front, handling markup, spaces, newlines and plain characters
 * while tracking the pen position cx/cy and the current colour and font. Pending characters
 * collect in sb and become a row through addRow whenever markup, a newline, a wrap or the end of
 * the text occurs. draw paints every row, and revealNext types the row at index revealed while a
 * wait indicator animates until all rows are shown.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import app.engine.TextBuilder;

/**
 * メッセージ文字列を折り返し、行ごとの TypingText に配置する。
 * - $message(id)、$color(r,g,b)、$font(size) の埋め込み指定を扱う。
 * - 半角スペースを含む文字列は単語単位、含まない文字列は文字単位で折り返す。
 * - 句読点は行頭に送らず、前の行に含める。
 * - kinsoku が有効な場合、改行後の行は「「」「"」で始まる場合を除いて1文字分字下げする。
 */
class MessageLayout {
    /**
     * Rows are in creation order, which is also the order in which revealNext types them.
     */
    private SelectableList<TypingText> rows = new SelectableList<>();
    /**
     * Count of fully typed rows, and so the index of the row being typed.
     */
    private int revealed;
    private CitizenSprite waitIndicator;

    /**
     * The wrap limit is rightEdge - lineMargin; cx and cy are absolute pen positions starting at
     * textLeft/textTop.
     */
    public MessageLayout(String text, int textLeft, int textTop, int rightEdge, int lineMargin,
                         Color textColor, Font textFont, boolean kinsoku) {
        Graphics buffer = ServiceLocator.getGraphics();
        // Setting the font on the shared Graphics makes every stringWidth call measure in the
        // current font.
        buffer.setFont(textFont);
        // A half-width space anywhere in the text selects word-by-word wrapping (wrapByWord true);
        // otherwise the text wraps character by character.
        boolean wrapByWord = text.indexOf(" ") != -1;
        TextBuilder sb = new TextBuilder();
        int cx = textLeft, cy = textTop;
        // The indent unit is a full-width ideographic space for Japanese and an ASCII space
        // otherwise.
        String indentChar = ServiceLocator.getApplet().isJapanese() ? "\u3000" : " ";
        Strings strings = ServiceLocator.getStrings();
        Color currentColor = textColor;
        Font currentFont = textFont;

        while (text.length() != 0) {
            // $message() 展開
            while (text.contains("$message(")) {
                // The id runs up to the first ")" after "$message(". The loop repeats until no
                // "$message(" is left, so expanded strings that contain markup are expanded too.
                int start = text.indexOf("$message(") + 9;
                // Example: "$message(greet)" gives start just past "(" and id "greet"; replace
                // then substitutes every occurrence of that exact markup.
                String id = text.substring(start, text.indexOf(")", start));
                text = text.replace("$message(" + id + ")", strings.get(id));
            }

            // $color(r,g,b)
            if (text.startsWith("$color(")) {
                // Pending characters are emitted as a row here, in the colour and font they were
                // read in, so no row spans a markup change; cx moves on past them.
                if (sb.length() != 0) {
                    addRow(sb, cx, cy, currentColor, currentFont);
                    cx += buffer.stringWidth(sb.toString());
                    sb = new TextBuilder();
                }
                int end = text.indexOf(")");
                // Example: "$color(255,0,0)" yields "255,0,0" split into three ints; counts other
                // than three or four leave the colour unchanged.
                String[] vals = text.substring(7, end).split(",");
                if (vals.length == 3) {
                    currentColor = new Color(Integer.parseInt(vals[0]), Integer.parseInt(vals[1]),
                            Integer.parseInt(vals[2]));
                } else if (vals.length == 4) {
                    currentColor = new Color(Integer.parseInt(vals[0]), Integer.parseInt(vals[1]),
                            Integer.parseInt(vals[2]), Integer.parseInt(vals[3]));
                }
                text = text.substring(end + 1);
                continue;
            }

            // $font(size): 以降のフォントを差し替える
            if (text.startsWith("$font(")) {
                if (sb.length() != 0) {
                    addRow(sb, cx, cy, currentColor, currentFont);
                    cx += buffer.stringWidth(sb.toString());
                    sb = new TextBuilder();
                }
                int end = text.indexOf(")");
                // Example: "$font(20)" switches to new Font(20), and updates buffer so later
                // widths and line spacing use it; any other count is ignored.
                String[] vals = text.substring(6, end).split(",");
                if (vals.length == 1) {
                    currentFont = new Font(Integer.parseInt(vals[0]));
                    buffer.setFont(currentFont);
                }
                text = text.substring(end + 1);
                continue;
            }

            // スペース
            if (text.charAt(0) == ' ') {
                // A leading space is never emitted as text; it only moves the pen right by one
                // space width.
                cx += buffer.stringWidth(" ");
                text = text.substring(1);
                continue;
            }
            // スペースを含むテキスト：単語単位で行分割する
            if (wrapByWord) {
                int spaceIdx = text.indexOf(" ");
                int nlIdx = text.indexOf("\n");
                // The word ends at the nearest space, newline or $color/$font markup.
                int dolIdx = text.indexOf("$");
                // color( / font( の指定以外の $ は区切りとしない
                if (dolIdx != -1 && !text.substring(dolIdx + 1).startsWith("color(")
                        && !text.substring(dolIdx + 1).startsWith("font(")) {
                    dolIdx = -1;
                }
                String sub;
                boolean nl = false;
                if (spaceIdx == -1 && nlIdx == -1 && dolIdx == -1) {
                    sub = text;
                    text = "";
                } else {
                    int minIdx = 10000;
                    if (spaceIdx != -1 && spaceIdx < minIdx) minIdx = spaceIdx;
                    if (nlIdx != -1 && nlIdx < minIdx) minIdx = nlIdx;
                    if (dolIdx != -1 && dolIdx < minIdx) minIdx = dolIdx;
                    // A space stays in text so the space branch advances cx, a newline is dropped
                    // and sets nl, and markup is left for the markup branches.
                    if (minIdx == spaceIdx) {
                        sub = text.substring(0, spaceIdx);
                        text = text.substring(spaceIdx);
                    } else if (minIdx == nlIdx) {
                        sub = text.substring(0, nlIdx);
                        text = text.substring(nlIdx + 1);
                        nl = true;
                    } else if (minIdx == dolIdx) {
                        sub = text.substring(0, dolIdx);
                        text = text.substring(dolIdx);
                        nl = false;
                    } else {
                        sub = null;
                    }
                    // A leading comma or period in the remainder, optionally followed by a closing
                    // quote, is appended to the word so it is not placed at the start of a line.
                    if (text.matches("^[,\\.、，。][\\\"”」].*")) {
                        sub += text.substring(0, 2);
                        text = text.substring(2);
                    } else if (text.matches("^[,\\.、，。].*")) {
                        sub += text.substring(0, 1);
                        text = text.substring(1);
                    }
                }
                // Example: rightEdge 300, lineMargin 20, cx 250 and a 40-px word give 290 > 280,
                // so the word moves to the next line; a word wider than the whole line is still
                // placed in one piece.
                if (rightEdge - lineMargin < cx + buffer.stringWidth(sub)) {
                    if (sub.length() == 0 || !needsIndent(kinsoku, sub.substring(0, 1))) {
                        cy += lineSpacing(buffer);
                        cx = textLeft;
                    } else {
                        cy += lineSpacing(buffer);
                        cx = textLeft + buffer.stringWidth(indentChar);
                    }
                }
                // In word mode each word becomes its own row.
                rows.add(new TypingText(sub, cx, cy, currentColor, currentFont));
                cx += buffer.stringWidth(sub);
                if (nl) {
                    cy += lineSpacing(buffer);
                    // After a newline the next line is indented by one indentChar when
                    // needsIndent holds for its first character.
                    cx = text.length() != 0 && needsIndent(kinsoku, text.substring(0, 1))
                            ? textLeft + buffer.stringWidth(indentChar)
                            : textLeft;
                }
                continue;
            }
            // 明示的な改行
            if (text.charAt(0) == '\n') {
                // In character mode a newline flushes the pending row, and the character after the
                // newline decides the indent.
                if (sb.length() != 0) {
                    addRow(sb, cx, cy, currentColor, currentFont);
                    sb = new TextBuilder();
                }
                cy += lineSpacing(buffer);
                cx = text.length() > 1 && needsIndent(kinsoku, text.substring(1, 2))
                        ? textLeft + buffer.stringWidth(indentChar)
                        : textLeft;
                text = text.substring(1);
                continue;
            }
            // 通常文字：右端超過チェック
            String currentChar = text.substring(0, 1);
            // The whole pending sb plus the next character is measured from cx; characters
            // accepted by isPunctuation never trigger a wrap, so they stay at the end of the line
            // even past the limit.
            if (rightEdge - lineMargin < cx + buffer.stringWidth(sb.toString() + currentChar)
                    && !isPunctuation(currentChar)) {
                if (sb.length() != 0) {
                    if (text.matches("^[,\\.、，。][\\\"”」].*")) {
                        sb.append(text.substring(0, 2));
                        text = text.substring(2);
                        currentChar = text.substring(0, 1);
                    } else if (text.matches("^[,\\.、，。].*")) {
                        sb.append(text.substring(0, 1));
                        text = text.substring(1);
                        currentChar = text.substring(0, 1);
                    }
                    // The pending row is placed at its own start cx, and the character that
                    // overflowed becomes the first character of the new line.
                    addRow(sb, cx, cy, currentColor, currentFont);
                    sb = new TextBuilder();
                }
                cy += lineSpacing(buffer);
                cx = needsIndent(kinsoku, currentChar)
                        ? textLeft + buffer.stringWidth(indentChar)
                        : textLeft;
            }
            sb.append(currentChar);
            text = text.substring(1);
        }
        if (sb.length() != 0) {
            addRow(sb, cx, cy, currentColor, currentFont);
            sb = new TextBuilder();
        }
        // Releases whichever font was current at the end, which is textFont itself when no $font
        // markup appeared.
        currentFont.release();
    }

    private void addRow(TextBuilder sb, int cx, int cy, Color col, Font fnt) {
        // The row is placed at the given start position; callers advance cx themselves where
        // needed.
        rows.add(new TypingText(sb.toString(), cx, cy, col, fnt));
    }

    private int lineSpacing(Graphics buffer) {
        // Line spacing is 1.3 times the current font height: a height of 16 gives 20.8 before
        // rounding.
        return MathUtil.round(buffer.getFontHeight() * 1.3);
    }

    private boolean needsIndent(boolean kinsoku, String ch) {
        // An empty string yields false, so an empty word never gets an indent.
        return kinsoku
                && !ch.equals("")
                && !ch.equals("「")
                && !ch.equals("\"");
    }

    private boolean isPunctuation(String ch) {
        return ch.equals(",")
                || ch.equals(".")
                || ch.equals("、")
                || ch.equals("。")
                || ch.equals("」")
                || ch.equals("”")
                || ch.equals("…")
                || ch.equals("!")
                || ch.equals("！")
                || ch.equals("?")
                || ch.equals("？")
                || ch.equals("-")
                || ch.equals("―");
    }

    /**
     * Rows paint in creation order, whether or not they are revealed; each TypingText decides how
     * much of itself to draw.
     */
    public void draw(Graphics buffer) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).draw(buffer);
        }
    }

    public void setWaitIndicator(CitizenSprite ind) {
        waitIndicator = ind;
        if (ind != null) ind.setAnimated(true);
    }

    /**
     * In fast mode every row is advanced with true and revealed jumps to the row count; otherwise
     * the current row is advanced, and revealed moves on once advance returns false. Returns
     * false, and stops the indicator, only when every row is already revealed.
     */
    public boolean revealNext(boolean bFast) {
        if (rows.size() == revealed) {
            if (waitIndicator != null) waitIndicator.setAnimated(false);
            return false;
        }
        if (bFast) {
            revealed = rows.size();
            for (int i = 0; i < revealed; i++) rows.get(i).advance(true);
        } else {
            if (!rows.get(revealed).advance(bFast)) revealed++;
        }
        return true;
    }
}
