/*
 * A horizontal slider component that maps a value in [minValue, maxValue] to a thumb position
 * between trackStart and trackEnd, measured from the component's x. setValue clamps the value and
 * recomputes thumbX, and setWidth recomputes trackEnd from the width and the right icon and then
 * reapplies the value so the thumb follows. setValueFromX converts a pointer x into a value, and
 * updateHover hit-tests the thumb.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.core.Color;
import app.engine.core.Component;
import app.engine.core.Platform;
import app.engine.GradientPaint;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.MathUtil;

class SliderBar extends Component {
	private double value;
	private double minValue;
	private double maxValue;
	private int trackStart; // トラック開始 X
	private int trackEnd; // トラック終端 X
	/**
	 * Thumb centre, relative to x.
	 */
	private int thumbX;
	private boolean showEdges;
	private Image leftIcon;
	private Image rightIcon;
	/**
	 * Extra vertical hit area around the thumb: 10 px on desktop, 20 px otherwise.
	 */
	private int hitMargin;
	private boolean hovered;

	/**
	 * min must differ from max, because setValue divides by their difference; trackEnd stays 0
	 * until a width is set.
	 */
	public SliderBar(double min, double max, double initValue) {
		minValue = min;
		maxValue = max;
		trackStart = 12;
		hitMargin = Platform.isDesktop() ? 10 : 20;
		setValue(initValue);
	}

	public boolean isHovered() {
		return hovered;
	}

	public void draw(Graphics buffer) {
		int x1 = x + trackStart  - 8;
		int y1 = y + 6;
		int w1 = trackEnd - trackStart  +16;
		int h1 = height - 12;

		int[][] ps = new int[2][];
		// The triangle has its point at the left middle and its tall edge at the right, and it
		// extends 8 px past each end of the track.
		ps[0] = new int[] { x1, x1 + w1, x1 + w1 };
		ps[1] = new int[] { y1 + h1 / 2, y1, y1 + h1 };
		buffer.setColor(new Color(80, 60, 60));
		buffer.fillPolygon(ps);
		
		// 左アイコンゾーン
		if (leftIcon != null) {
			buffer.drawImage(
					leftIcon,
					x,
					y + (height - leftIcon.getHeight()) / 2);
		} else if (showEdges) {
			buffer.fillRect(x, y, 4, height);
		}
		// 右アイコンゾーン
		if (rightIcon != null) {
			buffer.drawImage(
					rightIcon,
					x + width - rightIcon.getWidth(),
					y + (height - rightIcon.getHeight()) / 2);
		} else if (showEdges) {
			buffer.fillRect(x + width - 4, y, 4, height);
		}
		// サムボタン矩形
		int thumbLeft = x + thumbX - 8;
		int thumbTop = y + 3;
		Color thumbC = new Color(255, 230, 220);
		Color thumbE = new Color(140, 130, 110);
		if (hovered || !enabled) {
			thumbC = thumbC.darker();
			thumbE = thumbE.darker();
		}
		buffer.setPaint(new GradientPaint(
				x, y,
				thumbC,
				x, y + height,
				thumbE));

		// The 16-px thumb is centred on thumbX and filled 1 px inside the outline drawn below.
		buffer.fillRect(thumbLeft + 1, thumbTop + 1, 16 - 2, height-6 - 2);
		buffer.setPaint(null);
		// サムの枠線
		buffer.setColor(Color.OUTLINE);
		buffer.save();
		buffer.setLineWidth(2.0f);
		buffer.drawRoundRect(x + thumbX - 8, y + 3, 16, height-6, 6, 6);
		buffer.restore();

	}

	public void setValueFromX(double cursorX, double cursorY) {
		double rel = cursorX - x;
		if (rel < trackStart) {
			rel = trackStart;
		} else if (trackEnd < rel) {
			rel = trackEnd;
		}
		// Example: x 0, track 12..212, range 0..100 and cursorX 112 give (100 × 100) / 200 + 0 =
		// 50.
		rel = (rel - trackStart) * (maxValue - minValue) / (trackEnd - trackStart) + minValue;
		setValue(rel);
	}

	public void setHovered(boolean hover) {
		hovered = hover;
	}

	public void setValue(double value) {
		if (value < minValue) {
			value = minValue;
		}
		if (maxValue < value) {
			value = maxValue;
		}

		this.value = value;
		// Example: a value of 50 on track 12..212 gives thumbX 12 + round(200 × 0.5) = 112.
		thumbX = trackStart + MathUtil.round((trackEnd - trackStart) * (value - minValue) / (maxValue - minValue));
	}

	@Override
	public void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	@Override
	public void setWidth(int width) {
		super.setWidth(width);
		// Without a right icon, a width of 220 gives trackEnd 220 - 4 - 8 = 208.
		trackEnd = ((rightIcon == null) ? width - 4 : this.width - rightIcon.getWidth()) - 8;
		setValue(value);
	}

	public double getValue() {
		return value;
	}

	/* 座標がサムの上にあるか判定する */
	public boolean updateHover(double dMouseX, double dMouseY) {
		// The thumb is hit within 18 px of its centre horizontally; when the slider is hidden or
		// disabled this returns false and leaves hovered unchanged.
		boolean hit = false;
		if (visible && enabled) {
			hit = (x + thumbX - 8 - 10 <= dMouseX && dMouseX <= x + thumbX + 8 + 10)
					&& (y + 3 - hitMargin <= dMouseY && dMouseY <= y + 3 + height - 6 + hitMargin);
			hovered = hit;
		}
		return hit;
	}
}
