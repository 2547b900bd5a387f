/*
 * A TextView whose background is a custom Drawable that draws a divider and then a main text and a
 * snippet, each wrapped into lines. setText(text, snippet) stores both on the drawable and calls
 * buildText, which measures the intrinsic size from the current paints and width limits. The size
 * setters change the paints or limits but do not re-measure, so they take effect on measurement
 * only after a later setText. Drawing always uses the paints' current sizes.
 */
package com.evleria.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

public class FixedInfoView extends TextView
{
	private MapFocusDrawable m_Background;
	private static class MapFocusDrawable extends Drawable
	{	
		public static final int STATE_DEFAULT = 0;
		public static final int STATE_PRESSED = 1;		
		private TextPaint m_TitlePaint; 	
		private TextPaint m_TextPaint; 
		private TextPaint m_DiscPaint; 
		private CharSequence m_Text;
		private CharSequence m_Snippet; 
		/**
		 * Wrap width for drawn lines and upper clamp for the measured width; setMaxWidth keeps it
		 * in step with the TextView.
		 */
		private int m_iMaxWidth;
		private int m_iMinWidth;	
		private float m_iWidth;
		private float m_iHeight;
		private Drawable m_TextDivider;
		private static final int NAMESIZE			= 18;
		private static final int TITLESIZE			= 23;
		private static final int TEXTSPACE			= 4;
		
		MapFocusDrawable(Context context) {	
			m_TitlePaint = new TextPaint();
			m_TextPaint = new TextPaint();
			m_DiscPaint = new TextPaint();
			m_iMaxWidth = 200;
			m_iMinWidth = 60;
			m_iWidth = m_iMinWidth;
			m_iHeight = 0;
			
			m_TitlePaint.setAntiAlias(true);
			m_TitlePaint.setTextSize(TITLESIZE);
			m_TextPaint.setAntiAlias(true);
			m_TextPaint.setTextSize(NAMESIZE);	
			m_DiscPaint.setAntiAlias(true);
			m_DiscPaint.setTextSize(NAMESIZE);
			m_TextDivider = null;
			m_TextDivider = context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright);
		}
		

		@Override
		public void draw(Canvas canvas)
		{
			// The divider sits at the top and text starts 3 pixels below it, matching the 3 added
			// to the height in buildText.
			int y = 0 ;
			drawAt(canvas, m_TextDivider, 0, y); 
			y += 3;
			y = drawTextWithPaint(canvas, m_Text, m_TextPaint, y);
			y = drawTextWithPaint(canvas, m_Snippet, m_DiscPaint, y);
		}
		
		private void drawAt(Canvas canvas, Drawable drawable, float x, float y) {
	        canvas.save();
	        canvas.translate(x,y);
	        drawable.draw(canvas);
	        canvas.restore();
	    }
		
		/**
		 * Returns the y below the last line drawn, so the snippet continues where the main text
		 * ended. A null text returns iStartY unchanged.
		 */
		private int drawTextWithPaint(Canvas canvas, CharSequence csText, TextPaint textPaint, int iStartY)
		{
			if(csText!= null)
			{
				int ncount = 0;
				int i = 0;
				while(i < csText.length())
				{
					//将字符串分割开，然后一行一行的绘制
					ncount = textPaint.breakText(csText, i, csText.length(), true, m_iMaxWidth, null);
					// The baseline is one text size below the line top, with a left margin of 10.
					canvas.drawText(csText, i, i+ncount, 10, iStartY + textPaint.getTextSize(), textPaint);
					iStartY += textPaint.getTextSize()+TEXTSPACE;
					i += ncount;
				}
			}
			return iStartY;
		}

		@Override
		public int getOpacity()
		{
			return 0;
		}

		@Override
		public void setAlpha(int alpha)
		{

		}

		@Override
		public void setColorFilter(ColorFilter cf)
		{

		}

		@Override
		public int getIntrinsicWidth()
		{
			return (int)Math.ceil(m_iWidth);
		}

		@Override
		public int getIntrinsicHeight()
		{
			return (int)Math.ceil(m_iHeight);
		}
		
		/**
		 * Width is the wider of text and snippet, clamped to the min and max, plus 21. Each part
		 * adds one line height (text size plus TEXTSPACE) per ceil of its width over that clamped
		 * width. For example, text 300 wide and snippet 100 wide at the default sizes with max 200
		 * gives a width of 200, a height of 2×22 + 1×22 + 3 = 69, and a final width of 221. A null
		 * part adds no lines.
		 */
		private void buildText() {
			m_iWidth = 0;
			m_iHeight = 0;
			float textwidth = 0;
			float snippetwidth = 0;
			if(m_Text != null)
			{
				textwidth = m_TextPaint.measureText(m_Text.toString());
			}
			if(m_Snippet != null)
			{
				snippetwidth = m_DiscPaint.measureText(m_Snippet.toString());
			}
			
			m_iWidth = textwidth;
			if(m_iWidth < snippetwidth)
			{
				m_iWidth = snippetwidth;
			}
			
			if(m_iWidth > m_iMaxWidth)
			{
				m_iWidth = m_iMaxWidth;
			}
			
			if(m_iWidth < m_iMinWidth)
			{
				m_iWidth = m_iMinWidth;
			}
			
			m_iHeight += Math.ceil(textwidth/m_iWidth)*(m_TextPaint.getTextSize()+TEXTSPACE);
			m_iHeight += Math.ceil(snippetwidth/m_iWidth)*(m_DiscPaint.getTextSize()+TEXTSPACE);
			m_iWidth += 21;
			m_iHeight += 3;
			// The divider is stretched to the final width, since draw paints it with its bounds at
			// the origin.
			m_TextDivider.setBounds(0,0,(int)m_iWidth,m_TextDivider.getIntrinsicHeight()); 
			
		}
	}

	public FixedInfoView(Context context)
	{
		super(context);
		m_Background = new MapFocusDrawable(context);
		setBackgroundDrawable(m_Background);
		m_Background.setState(ENABLED_FOCUSED_SELECTED_STATE_SET);
	}
	
	public void setText(CharSequence csText, CharSequence csSnippet)
	{
		m_Background.m_Text = csText;
		m_Background.m_Snippet = csSnippet;
		m_Background.buildText();	
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
	
	@Override
	public void setMaxWidth(int maxpixels) {
		super.setMaxWidth(maxpixels);
		m_Background.m_iMaxWidth = maxpixels;
    }
	
	@Override
	public void setMinWidth(int minpixels) {
		// Only the drawable's minimum changes; the TextView's own minimum width is left as it was.
		m_Background.m_iMinWidth= minpixels;
    }	
	
	public TextPaint getTitlePaint(){
		return m_Background.m_TitlePaint;
	}
	
	public float getMaxWidth_2(){
		return m_Background.m_iMaxWidth;
	}
	
	public void setTitleTextSize(float size){
		 m_Background.m_TitlePaint.setTextSize(size);
	}
	
	@Override
	public void setTextSize(float size){
		super.setTextSize(size);
		m_Background.m_TextPaint.setTextSize(size);
	}
	
	public void setDiscriptionTextSize(float size){
		 m_Background.m_DiscPaint.setTextSize(size);
	}
}
