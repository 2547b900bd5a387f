/*
 * Shows a title and an info text by drawing them in a custom background Drawable of a TextView.
 * setText(title, info) stores both strings in the drawable and calls buildText, which measures
 * them and fixes the intrinsic size used for layout; draw later wraps each string to m_iMaxWidth.
 * The width and text size setters only update the drawable's limits and paints, so they must be
 * called before setText for the computed size to reflect them.
 */
package com.evleria.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

public class TextMapView extends TextView {
	// 绘制焦点
	private static class MapFocusDrawable extends Drawable {
		public static final int STATE_DEFAULT = 0;
		public static final int STATE_PRESSED = 1;

		/**
		 * Extra pixels between wrapped lines, used both when drawing and when computing height.
		 */
		private static final int TEXTSPACE = 4;
		private static final int TITLESIZE = 23;
		private static final int NAMESIZE = 18;

		private CharSequence m_Title;
		private CharSequence m_Info;

		// 标题画笔
		private TextPaint m_TitlePaint = new TextPaint();
		// 文字画笔
		private TextPaint m_TextPaint = new TextPaint();
		// 注释画笔
		private TextPaint m_DiscPaint = new TextPaint();
		private int m_iMaxWidth = 200;
		private int m_iMinWidth = 60;
		// 背景宽和高
		private float m_iWidth = m_iMinWidth;
		private float m_iHeight = 0;

		MapFocusDrawable(Context context) {
			m_TitlePaint.setAntiAlias(true);
			m_TitlePaint.setTextSize(TITLESIZE);
			
			m_TextPaint.setAntiAlias(true);
			m_TextPaint.setTextSize(NAMESIZE);
			
			m_DiscPaint.setAntiAlias(true);
			m_DiscPaint.setTextSize(NAMESIZE);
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
		public void draw(Canvas canvas) {
			// Lines start 15 px down, and each line's baseline is one text size below the running
			// Y, so a 23 px title's first baseline is at 38 and the next line starts at 15 + 23 +
			// 4 = 42.
			int Y = 15;
			Y = drawTextWithPaint(canvas, m_Title, m_TitlePaint, Y);

			Y = drawTextWithPaint(canvas, m_Info, m_DiscPaint, Y);
			Y += 10;
		}

		private int drawTextWithPaint(Canvas canvas, CharSequence strText,
				TextPaint paint, int Y) {
			if (strText == null)
				return Y;
			int l = 0;
			while (l < strText.length()) {
				// breakText counts how many characters from l fit in m_iMaxWidth; that many are
				// drawn at x = 10, and l moves past them.
				int length = paint.breakText(strText, l, strText.length(), true,
						m_iMaxWidth, null);
				canvas.drawText(strText, l, l + length, 10, Y
						+ paint.getTextSize(), paint);
				l += length;
				Y += paint.getTextSize() + TEXTSPACE;
			}
			return Y;
		}

		@Override
		public int getIntrinsicWidth() {
			return (int) Math.ceil(m_iWidth);
		}

		@Override
		public int getIntrinsicHeight() {
			return (int) Math.ceil(m_iHeight);
		}

		private void buildText() {
			// Width is the wider of the two measured strings, clamped to [m_iMinWidth,
			// m_iMaxWidth]; for example, a 150 px title and 300 px info with a max of 200 give
			// 200.
			m_iWidth = 0.0f;
			m_iHeight = 0.0f;
			float titlewidth = 0.0f;
			if (null != m_Title) {
				titlewidth = m_TitlePaint.measureText(m_Title.toString());
			}
			float infowidth = 0.0f;
			if (null != m_Info) {
				infowidth = m_DiscPaint.measureText(m_Info.toString());
			}

			m_iWidth = titlewidth;
			if (m_iWidth < infowidth) {
				m_iWidth = infowidth;
			}
			
			// 宽度不能大于最大宽度
			if (m_iWidth > m_iMaxWidth) {
				m_iWidth = m_iMaxWidth;
			}

			// 宽度不能小于最小宽度
			if (m_iWidth < m_iMinWidth) {
				m_iWidth = m_iMinWidth;
			}

			// 标题高度
			if (null != m_Title) {
				m_iHeight += getLineNum(m_Title.toString(), m_iWidth, m_TitlePaint) * (m_TitlePaint.getTextSize() + TEXTSPACE);
			}
			// 详细内容高度
			if (null != m_Info) {
				m_iHeight += getLineNum(m_Info.toString(), m_iWidth, m_DiscPaint) * (m_DiscPaint.getTextSize() + TEXTSPACE);
			}
			
			// 上下边距
			m_iHeight += 22;

			// 加分隔符
			if (null != m_Title) {
				m_iHeight += 3;
			}
		}
		
		private int getLineNum(String strContent, float width, TextPaint paint) {
			int nLineNum = 1;
			int nLenNow = 0;
			for (int i = 0; i < strContent.length(); i++) {
				// nLenNow is an int, so each character's width is truncated as it is added; when
				// the total passes width, a new line starts and i-- makes that character count
				// again on the new line.
				nLenNow += paint.measureText(strContent.substring(i, i + 1));
				if (nLenNow > width) {
					nLineNum++;
					nLenNow = 0;
					i--;
				}
			}
			return nLineNum;
		}
	}

	private MapFocusDrawable m_Background;

	public TextMapView(Context context) {
		super(context);

		m_Background = new MapFocusDrawable(context);
		setBackgroundDrawable(m_Background);
		
		m_Background.setState(ENABLED_FOCUSED_SELECTED_STATE_SET);
	}

	public CharSequence getTitle() {
		return m_Background.m_Title;
	}

	public void setText(CharSequence title, CharSequence info) {

		m_Background.m_Title = title;
		m_Background.m_Info = info;
		m_Background.buildText();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	@Override
	public void setMaxWidth(int maxpixels) {
		super.setMaxWidth(maxpixels);
		// This also caps the drawable's wrap width, used by both buildText and draw.
		m_Background.m_iMaxWidth = maxpixels;
	}
	
	@Override
	public void setMinWidth(int minpixels) {
		m_Background.m_iMinWidth = minpixels;
	}
	
	public TextPaint getTitlePaint() {
		return m_Background.m_TitlePaint;
	}

	public float getMaxWidth_2() {
		return m_Background.m_iMaxWidth;
	}

	public void setTitleTextSize(float fontSize) {
		m_Background.m_TitlePaint.setTextSize(fontSize);
	}
	
	@Override
	public void setTextSize(float fontSize) {
		// TextView.setTextSize(float) reads the value as sp while the paint takes raw pixels, so
		// the two sizes differ wherever the scale isn't 1.
		super.setTextSize(fontSize);
		m_Background.m_TextPaint.setTextSize(fontSize);
	}
	
	public void setDiscriptionTextSize(float fontSize) {
		m_Background.m_DiscPaint.setTextSize(fontSize);
	}
}
