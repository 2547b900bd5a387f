/*
 * Shows a place name and a detail line as a bubble, drawing both itself on a custom background
 * Drawable instead of using the TextView's own text. setText hands both strings to the inner
 * drawable, whose buildText measures them and fixes its intrinsic width and height. The drawable's
 * draw then paints a horizontal divider at the top, followed by each string wrapped at the maximum
 * width. The width limits live in the drawable and buildText reads them, so set them before
 * setText if the measured size should use them.
 */
package com.evleria.navi.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import com.evleria.navi.FontSizeManager;

/**
 * 静止汽包视图
 * 
 */
public class FixedInfoView extends TextView {
	/**
	 * Installed as the view's background; it holds the strings and the width limits that setText
	 * and the width setters write into.
	 */
	private MapFocusDrawable m_Background;

	public FixedInfoView(Context context) {
		super(context);
		m_Background = new MapFocusDrawable(context);

		setBackgroundDrawable(m_Background);
		m_Background.setState(ENABLED_FOCUSED_SELECTED_STATE_SET);
	}

	/**
	 * The strings go only to the background drawable, not to the TextView's own text; ellipsizing
	 * is also switched to marquee.
	 */
	public void setText(CharSequence poiname, CharSequence poiinfo) {
		m_Background.m_Text = poiname;
		m_Background.m_Snippet = poiinfo;
		m_Background.buildText();

		setEllipsize(TextUtils.TruncateAt.MARQUEE);

	}

	@Override
	public void setMaxWidth(int maxpixels) {
		super.setMaxWidth(maxpixels);
		// Copies the limit into the drawable, where it both caps the bubble width and sets the
		// wrap width used when drawing lines.
		m_Background.m_iMaxWidth = maxpixels;
	}

	@Override
	public void setMinWidth(int minpixels) {
		m_Background.m_iMinWidth = minpixels;
	}

	public float getMaxWidth_2() {
		return m_Background.m_iMaxWidth;
	}

	/**
	 * Returns the largest element; it reads temp[0] first, so the array must hold at least one
	 * value, as the two-element array from buildText does.
	 */
	private static float getMax(float[] temp) {
		float max = temp[0];
		for (int i = 1; i < temp.length; ++i) {
			if (max < temp[i]) {
				max = temp[i];
			}
		}
		return max;
	}

	private static class MapFocusDrawable extends Drawable {

		public static final int STATE_DEFAULT = 0;
		public static final int STATE_PRESSED = STATE_DEFAULT + 1;

		/** 和上下间距 */
		private static final int TEXTSPACE = 10;

		private TextPaint m_TextPaint = new TextPaint();
		private TextPaint m_DiscPaint = new TextPaint();
		private CharSequence m_Text;
		private CharSequence m_Snippet;

		private int m_iMaxWidth = FontSizeManager.BUBBLEWIDTH;
		private int m_iMinWidth = 60;

		private float m_iWidth = m_iMinWidth;
		private float m_iHeight = 0;

		private Drawable m_TextDivider = null;
		private int divider_h = 0;

		private final int TOP = 0;
		private final int BOTTOM = 12;
		private final int MARGIN_RIGHT = 10;
		private final int MARGIN_LEFT = 10;

		MapFocusDrawable(Context context) {

			m_TextPaint.setAntiAlias(true);
			m_TextPaint.setTextSize(FontSizeManager.SMALLSIZE);

			m_DiscPaint.setAntiAlias(true);
			m_DiscPaint.setTextSize(FontSizeManager.SMALLSIZE);

			m_TextDivider = context.getResources().getDrawable(
					android.R.drawable.divider_horizontal_bright);
			// Space kept for the divider plus a TEXTSPACE gap beneath it, before the first line of
			// text.
			divider_h = m_TextDivider.getIntrinsicHeight() + TEXTSPACE;

		}

		public void draw(Canvas canvas) {

			int y = TOP;
			/* draw divider */
			drawAt(canvas, m_TextDivider, 0, y);
			y += divider_h;

			y = drawTextWithPaint(canvas, m_Text, m_TextPaint, y);

			y = drawTextWithPaint(canvas, m_Snippet, m_DiscPaint, y);
		}

		private void drawAt(Canvas canvas, Drawable d, float x, float y) {
			canvas.save();
			canvas.translate(x, y);
			d.draw(canvas);
			canvas.restore();
		}

		private int drawTextWithPaint(Canvas canvas, CharSequence str,
				TextPaint paint, int starty) {
			if (str == null)
				return starty;

			// breakText returns how many characters from i fit within m_iMaxWidth. Each slice is
			// drawn with its baseline one text size below starty, then starty moves down by the
			// text size plus MARGIN_LEFT.
			for (int i = 0; i < str.length();) {
				int count = paint.breakText(str, i, str.length(), true,
						m_iMaxWidth, null);
				canvas.drawText(str, i, i + count, MARGIN_LEFT, starty
						+ paint.getTextSize(), paint);
				starty += paint.getTextSize() + MARGIN_LEFT;
				i += count;
			}
			return starty;
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getIntrinsicWidth() {
			return (int) Math.ceil(m_iWidth);
		}

		@Override
		public int getIntrinsicHeight() {
			return (int) Math.ceil(m_iHeight);
		}

		/**
		 * Width is the wider string clamped to [m_iMinWidth, m_iMaxWidth], plus both margins; each
		 * string adds ceil(width / m_iMaxWidth) rows of text size plus TEXTSPACE. Example: a 150
		 * px name with max 120, min 60 and text size 20 gives width 120 + 20 = 140 and 2 rows,
		 * adding 60.
		 */
		private void buildText() {
			m_iWidth = 0;
			m_iHeight = 0;
			float textwidth = 0;
			if (m_Text != null) {
				textwidth = m_TextPaint.measureText(m_Text.toString());
			}
			float snippetwidth = 0;
			if (m_Snippet != null) {
				snippetwidth = m_DiscPaint.measureText(m_Snippet.toString());
			}
			float[] temp = new float[2];
			temp[0] = textwidth;
			temp[1] = snippetwidth;
			m_iWidth = getMax(temp);
			if (m_iWidth < m_iMinWidth) {
				m_iWidth = m_iMinWidth;
			}
			if (m_iWidth > m_iMaxWidth) {
				m_iWidth = m_iMaxWidth;
			}

			if (m_Text != null) {
				m_iHeight += Math.ceil(textwidth / (float) (m_iMaxWidth))
						* (m_TextPaint.getTextSize() + TEXTSPACE);
			}

			if (m_Snippet != null) {
				m_iHeight += Math.ceil(snippetwidth / (float) (m_iMaxWidth))
						* (m_DiscPaint.getTextSize() + TEXTSPACE);
			}
			m_iWidth += MARGIN_LEFT;
			m_iWidth += MARGIN_RIGHT;
			m_iHeight += BOTTOM;
			m_iHeight += divider_h;
			// The divider spans the full computed width; its bounds are set only here, so until
			// setText has run it keeps the default empty bounds.
			m_TextDivider.setBounds(0, 0, (int) m_iWidth, m_TextDivider
					.getIntrinsicHeight());
		}

	}
}
