/*
 * Shows a rules panel as a timed overlay: a dark backdrop and a three-piece scroll image fade in,
 * the scroll unrolls, a title and five rule paragraphs fade in, then it all runs backwards and the
 * event disposes itself. update() moves through phases 0 to 3 and changes the alpha and scrollY
 * fields. paint() only reads those fields. The rule text is wrapped once, on the first paint that
 * shows text, because it needs the Graphics font widths; the lines are then kept in textLines.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;
import app.engine.TextBuilder;

import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

public class RuleScroll extends GameEvent {
	
	private Image topImage;
	private Image middleImage;
	private Image bottomImage;
	private int backgroundAlpha;
	private int textAlpha;
	private int imageAlpha;
	/**
	 * Visible height in pixels of the middle piece; 14 is the rolled-up size at the start and at
	 * the end of phase 3.
	 */
	private int scrollY;
	private SelectableList<TextDrawable> textLines;
	private Font titleFont;
	private Font ruleFont;
	
	public RuleScroll() {
		initialize();
	}

	@Override
	public boolean onTouch(double x, double y, int id) {
		if (phase != 3) {
			setPhase(3);
		}
		return true;
	}

	@Override
	protected void init() {
		scrollY = 14;
		topImage = new Image("scroll_top.png");
		topImage.setAlpha(0);
		middleImage = new Image("scroll_middle.png");
		middleImage.setAlpha(0);
		bottomImage = new Image("scroll_bottom.png");
		bottomImage.setAlpha(0);
		textLines = new SelectableList<TextDrawable>();
		titleFont = new Font(Font.BOLD, 18);
		ruleFont = new Font(14);
	}

	@Override
	protected void paint(Graphics g) {
		g.setColor(new Color(0, 0, 0, backgroundAlpha));
		g.fillRect(0, 0, width, height);
		final int width = topImage.getWidth();
		// The top piece sits at y 30, and the middle piece starts 9 px above the top piece's
		// bottom edge so the pieces overlap.
		final int x = (this.width - width) / 2;
		final int y = topImage.getHeight() + 30;
		g.drawImage(topImage, x, 30);
		// Only scrollY pixels of the middle piece are shown, and the bottom piece is drawn 6 px
		// above that edge, so it follows the unrolling.
		g.clipRect(x, y - 9, width, scrollY);
		g.drawImage(middleImage, x, y - 9);
		g.restore();
		g.drawImage(bottomImage, x, y - 9 + scrollY - 6);
		if (textAlpha != 0) {
			g.setFont(titleFont);
			g.setColor(new Color(0, 0, 0, textAlpha));
			Strings strings = ServiceLocator.getStrings();
			g.drawTextCenter(strings.get("story27_rule_1"), this.width / 2, 100);
			g.setFont(ruleFont);
			if (textLines.size() == 0) {
				int left = x + 100;
				int right = x + width - 100;
				// Lines must fit in maxWidth - 10, the scroll width less 100 px per side and 10 px
				// slack.
				int maxWidth = right - left;
				int currentY = 140;
				// Paragraph keys run from 2 to 6. Text with no space is wrapped per character,
				// otherwise per word. Later lines of a paragraph are indented 30 px and placed 26
				// px lower, and each paragraph adds 30 px more.
				for (int i = 2; i <= 6; i++) {
					String txt = TextDrawable.convertText(strings.get("story27_rule_" + i));
					if (txt.indexOf(" ") == -1) {
						// 日本語時の処理
						boolean isFirstLine = true;
						while (true) {
							int indentation = 30;
							if (isFirstLine) {
								indentation = 0;
							}
							int currentWidth = indentation;
							TextBuilder currentLine = new TextBuilder();
							int j = 0;
							for (; j < txt.length(); j++) {
								String word = txt.substring(j, j + 1);
								currentLine.append(word);
								currentWidth += g.stringWidth(word);
								// The character that passes the limit stays on the line, and a
								// following punctuation mark (with a closing quote after it) is
								// pulled up too, so it never starts the next line.
								if (maxWidth - 10 < currentWidth) {
									if (txt.substring(j + 1).matches("^[,\\.、，。][\\\"”」].*")) {
										// 句読点と閉じ引用符が続いていれば含めてしまう
										currentLine.append(txt.substring(j + 1, j + 3));
										j += 2;
									} else if (txt.substring(j + 1).matches("^[,\\.、，。].*")) {
										// 最後に句読点があれば含めてしまう
										currentLine.append(txt.substring(j + 1, j + 2));
										j++;
									}
									break;
								}
							}
							textLines.add(new TextDrawable(isFirstLine ? left : left + 30, currentY, currentLine.toString()));
							// Equality means the rest of the paragraph fitted, so the paragraph is
							// done.
							if (currentLine.toString().equals(txt)) {
								break;
							}
							currentY += 26;
							txt = txt.substring(j + 1);
							isFirstLine = false;
						}
					} else {
						// 単語を空白で区切る言語の処理
						int spaceWidth = g.stringWidth(" ");
						boolean isFirstLine = true;
						while (true) {
							int indentation = 30;
							if (isFirstLine) {
								indentation = 0;
							}
							int currentWidth = indentation;
							TextBuilder currentLine = new TextBuilder();
							while (true) {
								String word = null;
								int index = txt.indexOf(" ");
								if (index == -1) {
									word = txt;
								} else {
									word = txt.substring(0, index);
								}
								int wordWidth = g.stringWidth(word);
								// A word that would pass the limit goes to the next line; each
								// added word also counts one space width.
								if (maxWidth - 10 < currentWidth + wordWidth) {
									break;
								}
								currentWidth += (wordWidth + spaceWidth);
								currentLine.append(word);
								currentLine.append(" ");
								// This is a reference check: word is the same object as txt only
								// when no space was left, so this was the last word.
								if (word == txt) {
									txt = null;
									break;
								}
								txt = txt.substring(index + 1);
							}
							textLines.add(new TextDrawable(isFirstLine ? left : left + 30, currentY, currentLine.toString()));
							if (txt == null) {
								break;
							}
							if (currentLine.toString().equals(txt)) {
								break;
							}
							currentY += 26;
							isFirstLine = false;
						}
					}
					currentY += 30;
				}
			}
			for (int i = textLines.size() - 1; i >= 0; i--) {
				textLines.get(i).draw(g);
			}
		}
	}

	@Override
	protected void update() {
		switch (phase) {
		case 0:
			// Backdrop alpha rises by 2 to 180, taking 90 ticks, and the images to 255, taking 128
			// ticks; at count 150 the scroll starts to unroll.
			if (backgroundAlpha < 180) {
				backgroundAlpha += 2;
				if (180 < backgroundAlpha) {
					backgroundAlpha = 180;
				}
			}
			if (imageAlpha < 255) {
				imageAlpha += 2;
				if (255 < imageAlpha) {
					imageAlpha = 255;
				}
				topImage.setAlpha(imageAlpha);
				middleImage.setAlpha(imageAlpha);
				bottomImage.setAlpha(imageAlpha);
			}
			if (count == 150) {
				setPhase(1);
			}
			break;
		case 1:
			scrollY += 3;
			// The largest height is the screen height less a 60 px margin and the top and bottom
			// pieces, plus 14 px; scrollY grows 3 per tick until it reaches this.
			int threshold = height - 60 - topImage.getHeight() - bottomImage.getHeight() + 9 + 5;
			if (threshold < scrollY) {
				scrollY = threshold;
			}
			if (count == 150) {
				setPhase(2);
			}
			break;
		case 2:
			if (textAlpha < 255) {
				// The text fades in by 3 per tick, taking 85 ticks, and stays until count 800 or a
				// touch.
				textAlpha += 3;
				if (255 < textAlpha) {
					textAlpha = 255;
				}
			}
			if (count == 800) {
				setPhase(3);
			}
			break;
		case 3:
			// Closing runs in order: the text fades out, the scroll rolls up to 14, the images
			// fade, and dispose() runs once imageAlpha is 0.
			if (textAlpha > 0) {
				textAlpha -= 3;
				if (textAlpha < 0) {
					textAlpha = 0;
				}
			}
			if (textAlpha == 0) {
				if (14 < scrollY) {
					scrollY -= 3;
					if (scrollY < 14) {
						scrollY = 14;
					}
				}
			}
			if (scrollY == 14) {
				if (imageAlpha > 0) {
					imageAlpha -= 2;
					if (imageAlpha < 0) {
						imageAlpha = 0;
					}
					topImage.setAlpha(imageAlpha);
					middleImage.setAlpha(imageAlpha);
					bottomImage.setAlpha(imageAlpha);
				}
			}
			if (imageAlpha == 0) {
				dispose();
			}
			break;
		}
	}

}
