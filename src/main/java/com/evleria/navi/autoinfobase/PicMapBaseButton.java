/*
 * A Button whose background is a nine-piece balloon built from separate corner, edge and centre
 * images. The inner drawable places each piece by translating the canvas, with an 11 px border.
 * set(width, height) must be called so build() can stretch the edges and the centre to that size;
 * until then the size is 0. drawableStateChanged maps the button state to one of two tints, a
 * multiply colour filter or none. setAlpha passes the alpha on to every piece.
 */
package com.evleria.navi.autoinfobase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Button;

import com.evleria.navi.R;

public class PicMapBaseButton extends Button {

	/**
	 * The one drawable set as the background, kept so state, size and alpha changes reach its
	 * pieces directly.
	 */
	private MapFocusBaseDrawable m_Background;

	public PicMapBaseButton(Context context) {
		super(context);
		
		m_Background = new MapFocusBaseDrawable(context);
		setBackgroundDrawable(m_Background);
		// The int array argument picks the inherited Drawable.setState(int[]), not the int
		// overload below, so this does not change the tint.
		m_Background.setState(ENABLED_FOCUSED_SELECTED_STATE_SET);		
	}

	/**
	 * Example: set(100, 40) makes the upper and lower edges 78 px wide, the left and right edges
	 * 18 px tall and the centre 78x18.
	 */
	public void set(int iWidth,int iHeight){
		m_Background.m_iWidth = iWidth;
		m_Background.m_iHeight = iHeight;		
		m_Background.build();
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Pressed and focused both choose STATE_PRESSED, and any other state clears the tint;
		// invalidateSelf then redraws with the new filters.
		if (isPressed()){
			m_Background.setState(MapFocusBaseDrawable.STATE_PRESSED);
		}else if (hasFocus()){
			m_Background.setState(MapFocusBaseDrawable.STATE_PRESSED);
		}else{
			m_Background.setState(MapFocusBaseDrawable.STATE_DEFAULT);
		}
		m_Background.invalidateSelf();
	}
	
	//0 is invisible 255 is opaque
	public void setAlpha(int a){
		m_Background.setAlpha(a);
	}

	private class MapFocusBaseDrawable extends Drawable {
		
		public static final int STATE_DEFAULT = 0;
		public static final int STATE_PRESSED = 1;

		/**
		 * Floats, so draw() can place pieces at fractional offsets; build casts them to int for
		 * the bounds.
		 */
		private float m_iWidth = 0;
		private float m_iHeight = 0;
		private int m_iState = STATE_DEFAULT;
		
		private Drawable m_Balloon_Left = null;
		private Drawable m_Balloon_Right = null;
		private Drawable m_Balloon_Upper = null;
		private Drawable m_Balloon_Lower = null;
		private Drawable m_Balloon_ll = null;
		private Drawable m_Balloon_lr = null;
		private Drawable m_Balloon_ul = null;
		private Drawable m_Balloon_ur = null;
        private Drawable m_Balloon_center = null;
        

		/**
		 * Each piece gets bounds of half its intrinsic size. The corners keep these, while build()
		 * later replaces the bounds of the four edges. The centre has no bounds until build()
		 * runs.
		 */
		MapFocusBaseDrawable(Context context) {
			m_Balloon_Left = context.getResources().getDrawable(R.drawable.balloon_left);
			m_Balloon_Right = context.getResources().getDrawable(R.drawable.balloon_right);
			m_Balloon_Upper = context.getResources().getDrawable(R.drawable.balloon_upper);
			m_Balloon_Lower = context.getResources().getDrawable(R.drawable.balloon_lower);
			
			m_Balloon_ll = context.getResources().getDrawable(R.drawable.balloon_ll);
			m_Balloon_lr = context.getResources().getDrawable(R.drawable.balloon_lr);
			m_Balloon_ul = context.getResources().getDrawable(R.drawable.balloon_ul);
			m_Balloon_ur = context.getResources().getDrawable(R.drawable.balloon_ur);
			m_Balloon_center = context.getResources().getDrawable(R.drawable.balloon_center);
			
			m_Balloon_Left.setBounds(0,0,m_Balloon_Left.getIntrinsicWidth()/2,m_Balloon_Left.getIntrinsicHeight()/2);
			m_Balloon_Right.setBounds(0,0,m_Balloon_Right.getIntrinsicWidth()/2,m_Balloon_Right.getIntrinsicHeight()/2);
			m_Balloon_Upper.setBounds(0,0,m_Balloon_Upper.getIntrinsicWidth()/2,m_Balloon_Upper.getIntrinsicHeight()/2);
			m_Balloon_Lower.setBounds(0,0,m_Balloon_Lower.getIntrinsicWidth()/2,m_Balloon_Lower.getIntrinsicHeight()/2);
			
			m_Balloon_ll.setBounds(0,0,m_Balloon_ll.getIntrinsicWidth()/2,m_Balloon_ll.getIntrinsicHeight()/2);
			m_Balloon_lr.setBounds(0,0,m_Balloon_lr.getIntrinsicWidth()/2,m_Balloon_lr.getIntrinsicHeight()/2);
			m_Balloon_ul.setBounds(0,0,m_Balloon_ul.getIntrinsicWidth()/2,m_Balloon_ul.getIntrinsicHeight()/2);
			m_Balloon_ur.setBounds(0,0,m_Balloon_ur.getIntrinsicWidth()/2,m_Balloon_ur.getIntrinsicHeight()/2);
			
		}

		/**
		 * The centre is drawn first so the border pieces paint over it. Corners sit at 0 or at
		 * size - 11, and edges start 11 px in. Example: at width 100 and height 40, the right
		 * column is at x 89 and the lower row at y 29.
		 */
		@Override
		public void draw(Canvas canvas) {
			drawAt(canvas, m_Balloon_center, 11, 11);
			drawAt(canvas, m_Balloon_ul, 0, 0);
			drawAt(canvas, m_Balloon_Left, 0, 11);
			drawAt(canvas, m_Balloon_ll, 0, m_iHeight - 11);
			drawAt(canvas, m_Balloon_Upper, 11, 0);
			drawAt(canvas, m_Balloon_Lower, 11, m_iHeight - 11);
			drawAt(canvas, m_Balloon_ur, m_iWidth - 11, 0);
			drawAt(canvas, m_Balloon_Right, m_iWidth - 11, 11);
			drawAt(canvas, m_Balloon_lr, m_iWidth - 11, m_iHeight - 11);

		}
		
		/**
		 * save and restore undo each translate before the next piece is placed.
		 */
		private void drawAt(Canvas canvas , Drawable drawable, float x, float y){
			canvas.save();
			canvas.translate(x, y);
			drawable.draw(canvas);
			canvas.restore();		
		}

		@Override
		public int getOpacity() {
			// 0 is the value of PixelFormat.UNKNOWN.
			return 0;
		}

		@Override
		public void setAlpha(int arg0) {
			Log.d("freeze","alpha = " + arg0);
			m_Balloon_Left.setAlpha(arg0);
			m_Balloon_Right.setAlpha(arg0);
			m_Balloon_Upper.setAlpha(arg0);
			m_Balloon_Lower.setAlpha(arg0);
			m_Balloon_ll.setAlpha(arg0);
			m_Balloon_lr.setAlpha(arg0);
			m_Balloon_ul.setAlpha(arg0);
			m_Balloon_ur.setAlpha(arg0);
			m_Balloon_center.setAlpha(arg0);				
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}
		
		@Override
		public int getIntrinsicWidth() {
			return (int)Math.ceil(m_iWidth);
		}
		
		/**
		 * Reports 11 px more than m_iHeight, so a height of 40 gives 51.
		 */
		@Override
		public int getIntrinsicHeight() {
			return (int)Math.ceil(m_iHeight+11);
		}

		/**
		 * STATE_PRESSED multiplies every piece by one fixed opaque colour, and any other value
		 * clears the filters. It does not redraw by itself; drawableStateChanged calls
		 * invalidateSelf afterwards.
		 */
		public void setState(int s) {
			m_iState = s;

			switch (m_iState) {
			case STATE_PRESSED:
				int colorRed = Color.argb(255, 0xff, 0xc7, 0x00); 
				m_Balloon_Left.setColorFilter(colorRed,Mode.MULTIPLY);
				m_Balloon_Right.setColorFilter(colorRed,Mode.MULTIPLY);
				m_Balloon_Upper.setColorFilter(colorRed,Mode.MULTIPLY);
				m_Balloon_Lower.setColorFilter(colorRed,Mode.MULTIPLY);
				m_Balloon_ll.setColorFilter(colorRed,Mode.MULTIPLY);
				m_Balloon_lr.setColorFilter(colorRed,Mode.MULTIPLY);
				m_Balloon_ul.setColorFilter(colorRed,Mode.MULTIPLY);
				m_Balloon_ur.setColorFilter(colorRed,Mode.MULTIPLY);
				m_Balloon_center.setColorFilter(colorRed,Mode.MULTIPLY);				
				break;
			default: 
				m_Balloon_Left.clearColorFilter();
				m_Balloon_Right.clearColorFilter();
				m_Balloon_Upper.clearColorFilter();
				m_Balloon_Lower.clearColorFilter();
				m_Balloon_ll.clearColorFilter();
				m_Balloon_lr.clearColorFilter();
				m_Balloon_ul.clearColorFilter();
				m_Balloon_ur.clearColorFilter();
				m_Balloon_center.clearColorFilter();
				break;
			}
		}

		/**
		 * 22 is the two 11 px borders. Edges keep half their intrinsic thickness, the corners keep
		 * the bounds from the constructor, and sizes of at least 22 px keep these bounds
		 * non-negative.
		 */
		private void build() {
			m_Balloon_Left.setBounds(0,0,m_Balloon_Left.getIntrinsicWidth()/2,(int)m_iHeight-22);
			m_Balloon_Right.setBounds(0,0,m_Balloon_Right.getIntrinsicWidth()/2,(int)m_iHeight-22);
			m_Balloon_Upper.setBounds(0,0,(int)m_iWidth-22,m_Balloon_Upper.getIntrinsicHeight()/2);
			m_Balloon_Lower.setBounds(0,0,(int)m_iWidth-22,m_Balloon_Lower.getIntrinsicHeight()/2);
			m_Balloon_center.setBounds(0,0,(int)m_iWidth-22,(int)m_iHeight-22);
		}
	}
}
