/*
 * Shows text in a TextView whose background is a custom Drawable that wraps and draws the text
 * itself. setText stores the main info and an optional page line in the drawable and calls
 * buildText. buildText sizes the drawable and reserves room at the bottom for the page text. draw
 * fills info lines from the top until that room is reached, then draws the page text inside it.
 * Call setMaxWidth and setPageTextSize before setText, because buildText measures with them.
 */
package com.evleria.navi.autoinfobase;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import com.evleria.navi.FontSizeManager;
import com.evleria.navi.R;

public class AutoInfoBaseView extends TextView {

	private MapFocusDrawable m_Background = null;
	public AutoInfoBaseView(Context context) {
		super(context);
		m_Background = new MapFocusDrawable(context);
		setBackgroundDrawable(m_Background);
		m_Background.setState(ENABLED_FOCUSED_SELECTED_STATE_SET);
	}
	
	public void setText(CharSequence info,CharSequence page){
		m_Background.m_Info = info;
		// A blank page string is stored as null, so no room is reserved for it.
		m_Background.m_Page = page!= null&&page.toString().trim().equals("")?null:page;
		m_Background.buildText();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
	
	public void setMaxWidth(int maxpixels){
		super.setMaxWidth(maxpixels);
		// Keeps the drawable's wrap width equal to the TextView's limit.
		m_Background.m_iMaxWidth = maxpixels;
	}
	
	public float getMaxWidth_2(){
		return m_Background.m_iMaxWidth;
	}
	
	public CharSequence getInfo(){
		return m_Background.m_Info;
	}
	
	public void setInfoTextSize(float font){
		m_Background.m_InfoPaint.setTextSize(font);
	}
	
	public void setPageTextSize(float font){
		m_Background.m_PagePaint.setTextSize(font);
	}
	
	private static class MapFocusDrawable extends Drawable{
		private final int TOP = 10;
		private final int BOTTOM = 5;
		private final int MARGIN_RIGHT = 10;
		private final int MARGIN_LEFT = 10;
		private static final int TEXTSPACE = 10;
		private CharSequence m_Info; //显示文字
		private CharSequence m_Page; //点开更多
		private TextPaint m_InfoPaint = new TextPaint();
		private TextPaint m_PagePaint = new TextPaint();
		private int m_iMaxWidth = FontSizeManager.BUBBLEWIDTH;
		private float m_iWidth = 0;
		private float m_iHeight = 0;
		private float m_iMaxHeight = 0; //最大显示高度
		private float m_iBaseMaxHeight = 0;
		
		MapFocusDrawable(Context context){
			m_InfoPaint.setAntiAlias(true); //开启抗锯齿
			m_InfoPaint.setTextSize(FontSizeManager.LARGESIZE); //设置字体大小
			m_PagePaint.setAntiAlias(true); //开启抗锯齿
			m_PagePaint.setTextSize(FontSizeManager.LARGESIZE); //设置字体大小
			Resources oRs = context.getResources();
			Drawable oDrawable = oRs.getDrawable(R.drawable.ui_android);
			// The usable text height is the ui_android drawable's height minus the top and bottom
			// margins.
			m_iBaseMaxHeight = oDrawable.getIntrinsicHeight()-TOP-BOTTOM;
			m_iMaxHeight = m_iBaseMaxHeight;
		}
		@Override
		public void draw(Canvas canvas) {
			int starty = TOP;
			starty = (int)(drawTextWithPaint(canvas,m_Info,m_InfoPaint, starty,false));
			// The page text starts at the line buildText reserved for it, not right after the info
			// lines.
			starty = (int)m_iMaxHeight;
			drawTextWithPaint(canvas,m_Page,m_PagePaint,starty,true);
		}
		
		/**
		 * 画文字
		 */
		private int drawTextWithPaint(Canvas canvas,CharSequence info,TextPaint paint,int starty,boolean isPage){
			// Info text is skipped when even one line would reach the page area; page text has no
			// height limit.
			if(info == null || (!isPage && (starty+paint.getTextSize()+TEXTSPACE) >= m_iMaxHeight)){return starty;}
			int start = 0;
			int textsize = 0;
			while(start < info.length()&& (isPage || (!isPage && starty+paint.getTextSize()+TEXTSPACE < m_iMaxHeight))){
				// breakText returns how many characters, counting forwards, fit in m_iMaxWidth.
				textsize = paint.breakText(info, start, info.length(), true, m_iMaxWidth, null);
				// y is the baseline: with TOP 10 and text size 20, the first line sits at 30 and
				// the next starts at 40.
				canvas.drawText(info, start, start+textsize,MARGIN_LEFT, starty+paint.getTextSize(), paint);
				start +=textsize;
				starty += paint.getTextSize()+TEXTSPACE;
			}
			return starty;
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		/**
		 * Alpha and colour filters have no effect on drawing.
		 */
		@Override
		public void setAlpha(int alpha) {
			
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			
		}

		@Override
		public int getIntrinsicWidth() {
			return (int)Math.ceil(m_iWidth);
		}

		@Override
		public int getIntrinsicHeight() {
			return (int)Math.ceil(m_iHeight);
		}
		
		private void buildText(){
			m_iWidth = m_iMaxWidth;
			m_iMaxHeight = m_iBaseMaxHeight;
			m_iHeight = m_iMaxHeight;
			float pagewidth = 0;
			if(m_Page != null){pagewidth = m_PagePaint.measureText(m_Page.toString());}
			if(m_Page != null){
				// Reserves one line per m_iMaxWidth of page text; width 350 against 300 with size
				// 20 gives 2 × (20 + 10) = 60 px.
				double PageHeight = Math.ceil(pagewidth/m_iMaxWidth)*(m_PagePaint.getTextSize()+TEXTSPACE);
				m_iMaxHeight -= PageHeight;
			}
			m_iWidth += MARGIN_LEFT;
			m_iWidth += MARGIN_RIGHT;
			m_iHeight += TOP;
			m_iHeight += BOTTOM;
		}
		
	}
}
