/*
 * Shows a place bubble with a title, address, telephone number and description, drawn by a custom
 * background Drawable instead of as TextView text. setText stores the four strings in the drawable
 * and calls buildText, which measures each with its own paint to fix the intrinsic size. draw
 * later prints them top to bottom in the order title, address, telephone, description, each
 * wrapped at the maximum width. Width limits and text sizes are read by buildText, so change them
 * before setText if the measured size should follow.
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
 * 带文字气泡视图
 * 
 */
public class TextMapView extends TextView {
	private MapFocusDrawable m_Background;

	public TextMapView(Context context) {
		super(context);
		m_Background = new MapFocusDrawable(context);

		setBackgroundDrawable(m_Background);
		m_Background.setState(ENABLED_FOCUSED_SELECTED_STATE_SET);
	}

	/**
	 * Returns the title last passed to setText; the TextView itself never receives it.
	 */
	public CharSequence getTitle() {
		return m_Background.m_Title;
	}

	public void setText(CharSequence title, CharSequence addr,
			CharSequence tel, CharSequence info) {

		m_Background.m_Title = title;
		m_Background.m_Addr = addr;
		m_Background.m_Tel = tel;

		// An empty String description is stored as null, so the null checks in buildText and draw
		// skip it entirely.
		if (info != null && info.equals("")) {// 置空
			info = null;
		}
		m_Background.m_Info = info;
		m_Background.buildText();

		setEllipsize(TextUtils.TruncateAt.MARQUEE);

	}

	@Override
	public void setMaxWidth(int maxpixels) {
		super.setMaxWidth(maxpixels);
		// The same value caps the bubble width and sets the wrap width for each drawn line.
		m_Background.m_iMaxWidth = maxpixels;
	}

	@Override
	public void setMinWidth(int minpixels) {
		m_Background.m_iMinWidth = minpixels;
	}

	/**
	 * Returns the drawable's own paint, so changes to it affect later measuring and drawing of the
	 * title.
	 */
	public TextPaint getTitlePaint() {
		return m_Background.m_TitlePaint;
	}

	public float getMaxWidth_2() {
		return m_Background.m_iMaxWidth;
	}

	/**
	 * Neither size setter measures again: the new size appears in drawing at once, but in the
	 * intrinsic size only after the next setText.
	 */
	public void setTitleTextSize(float size) {
		m_Background.m_TitlePaint.setTextSize(size);
	}

	public void setDiscriptionTextSize(float size) {
		m_Background.m_DiscPaint.setTextSize(size);
	}

	/**
	 * Needs a non-empty array, since it starts from temp[0]; buildText always passes four widths.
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

		/**
		 * The constructor sets the sizes: the title uses LARGESIZE, the address and telephone use
		 * SMALLSIZE, and the description uses MINISIZE.
		 */
		private TextPaint m_TitlePaint = new TextPaint();
		private TextPaint m_DiscPaint = new TextPaint();
		private TextPaint m_AddrPaint = new TextPaint();
		private TextPaint m_TelPaint = new TextPaint();
		private CharSequence m_Title;
		private CharSequence m_Info;
		private CharSequence m_Addr;
		private CharSequence m_Tel;

		private int m_iMaxWidth = FontSizeManager.BUBBLEWIDTH;
		private int m_iMinWidth = 60;

		private float m_iWidth = m_iMinWidth;
		private float m_iHeight = 0;

		/** 上下左右间距 */

		private final int TOP = 10;
		private final int BOTTOM = 5;
		private final int MARGIN_RIGHT = 10;
		private final int MARGIN_LEFT = 10;

		MapFocusDrawable(Context context) {

			m_TitlePaint.setAntiAlias(true);
			m_TitlePaint.setTextSize(FontSizeManager.LARGESIZE);

			m_AddrPaint.setAntiAlias(true);
			m_AddrPaint.setTextSize(FontSizeManager.SMALLSIZE);

			m_TelPaint.setAntiAlias(true);
			m_TelPaint.setTextSize(FontSizeManager.SMALLSIZE);

			m_DiscPaint.setAntiAlias(true);
			m_DiscPaint.setTextSize(FontSizeManager.MINISIZE);
		}

		public void draw(Canvas canvas) {

			int y = TOP;

			y = drawTextWithPaint(canvas, m_Title, m_TitlePaint, y);

			y = drawTextWithPaint(canvas, m_Addr, m_AddrPaint, y);
			y = drawTextWithPaint(canvas, m_Tel, m_TelPaint, y);

			y = drawTextWithPaint(canvas, m_Info, m_DiscPaint, y);

		}

		private int drawTextWithPaint(Canvas canvas, CharSequence str,
				TextPaint paint, int starty) {
			if (str == null)
				return starty;

			// Each pass draws as many characters as breakText fits within m_iMaxWidth, with the
			// baseline one text size below starty, then moves down by the text size plus
			// MARGIN_LEFT.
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
		 * Height starts at TOP, and each present string adds ceil(width / m_iMaxWidth) rows of
		 * text size plus TEXTSPACE; width is the widest string clamped to the limits plus both
		 * margins. Example: a 300 px title at size 30 with max 200 gives 2 rows adding 80, width
		 * 200 + 20 = 220, and height 10 + 80 + 5 = 95.
		 */
		private void buildText() {
			m_iWidth = 0;
			m_iHeight = TOP;
			float titlewidth = 0;
			if (m_Title != null) {
				titlewidth = m_TitlePaint.measureText(m_Title.toString());
			}
			float infowidth = 0;
			if (m_Info != null) {
				infowidth = m_DiscPaint.measureText(m_Info.toString());
			}

			float addrwidth = 0;
			if (m_Addr != null) {
				addrwidth = m_AddrPaint.measureText(m_Addr.toString());
			}

			float telwidth = 0;
			if (m_Tel != null) {
				telwidth = m_TelPaint.measureText(m_Tel.toString());
			}

			float[] temp = new float[4];
			temp[0] = titlewidth;
			temp[1] = infowidth;
			temp[2] = addrwidth;
			temp[3] = telwidth;
			m_iWidth = getMax(temp);
			if (m_iWidth < m_iMinWidth) {
				m_iWidth = m_iMinWidth;
			}
			if (m_iWidth > m_iMaxWidth) {
				m_iWidth = m_iMaxWidth;
			}

			if (m_Title != null) {
				m_iHeight += Math.ceil(titlewidth / (float) (m_iMaxWidth))
						* (m_TitlePaint.getTextSize() + TEXTSPACE);
			}
			if (m_Info != null) {
				m_iHeight += Math.ceil(infowidth / (float) (m_iMaxWidth))
						* (m_DiscPaint.getTextSize() + TEXTSPACE);
			}

			if (m_Addr != null) {
				m_iHeight += Math.ceil(addrwidth / (float) (m_iMaxWidth))
						* (m_AddrPaint.getTextSize() + TEXTSPACE);
			}

			if (m_Tel != null) {
				m_iHeight += Math.ceil(telwidth / (float) (m_iMaxWidth))
						* (m_TelPaint.getTextSize() + TEXTSPACE);
			}

			m_iWidth += MARGIN_LEFT;
			m_iWidth += MARGIN_RIGHT;
			m_iHeight += BOTTOM;

		}

	}
}
