/*
 * Draws a button as a resizable balloon built from corner, edge, centre and arrow images. The
 * inner drawable loads the pieces and sizes each non-centre piece to half its intrinsic size.
 * set(width, height) then stretches the edges and the centre to fill the frame. draw lays the
 * pieces out around an 11-pixel border. drawableStateChanged tints every piece with a multiply
 * colour filter while the button is pressed or focused, and clears the filter otherwise.
 */
package com.evleria.navi.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.evleria.navi.R;

/**
 * 图片气泡
 * 
 */
public class PicMapButton extends Button {
	private MapFocusDrawable m_Background;

	/**
	 * This is the base Drawable.setState(int[]) with a state set; the tinting uses the drawable's
	 * own int overload, called from drawableStateChanged.
	 */
	public PicMapButton(Context context) {
		super(context);
		m_Background = new MapFocusDrawable(context);
		setBackgroundDrawable(m_Background);
		m_Background.setState(ENABLED_FOCUSED_SELECTED_STATE_SET);
	}

	/**
	 * Width and height are the balloon frame in pixels; build derives the edge and centre bounds
	 * from them, and getIntrinsicHeight reports the height plus 11.
	 */
	public void set(int width, int height) {
		m_Background.m_iWidth = width;
		m_Background.m_iHeight = height;
		m_Background.build();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Pressed and focused both map to STATE_PRESSED, so a focused button looks the same as a
		// pressed one; invalidateSelf then requests a redraw with the new filters.
		if (isPressed()) {
			m_Background.setState(MapFocusDrawable.STATE_PRESSED);
		} else if (hasFocus()) {
			m_Background.setState(MapFocusDrawable.STATE_PRESSED);
		} else {
			m_Background.setState(MapFocusDrawable.STATE_DEFAULT);
		}
		m_Background.invalidateSelf();
	}

	private static class MapFocusDrawable extends Drawable {

		public static final int STATE_DEFAULT = 0;
		public static final int STATE_PRESSED = STATE_DEFAULT + 1;

		private float m_iWidth = 0;
		private float m_iHeight = 0;
		private int m_iState = 0;

		private Drawable m_Balloon_Left = null;
		private Drawable m_Balloon_Right = null;
		private Drawable m_Balloon_Upper = null;
		private Drawable m_Balloon_Lower = null;
		private Drawable m_Balloon_ll = null;
		private Drawable m_Balloon_lr = null;
		private Drawable m_Balloon_ul = null;
		private Drawable m_Balloon_ur = null;
		private Drawable m_Balloon_arrow = null;
		private Drawable m_Balloon_center = null;

		MapFocusDrawable(Context context) {

			m_Balloon_Left = context.getResources().getDrawable(
					R.drawable.balloon_left);
			m_Balloon_Right = context.getResources().getDrawable(
					R.drawable.balloon_right);
			m_Balloon_Upper = context.getResources().getDrawable(
					R.drawable.balloon_upper);
			m_Balloon_Lower = context.getResources().getDrawable(
					R.drawable.balloon_lower);
			m_Balloon_ll = context.getResources().getDrawable(
					R.drawable.balloon_ll);
			m_Balloon_lr = context.getResources().getDrawable(
					R.drawable.balloon_lr);
			m_Balloon_ul = context.getResources().getDrawable(
					R.drawable.balloon_ul);
			m_Balloon_ur = context.getResources().getDrawable(
					R.drawable.balloon_ur);
			m_Balloon_arrow = context.getResources().getDrawable(
					R.drawable.balloon_arrow);
			m_Balloon_center = context.getResources().getDrawable(
					R.drawable.balloon_center);

			// Every piece except the centre gets half its intrinsic width and height. Corners and
			// the arrow keep these bounds, while build later replaces one dimension of each edge
			// and gives the centre its size.
			m_Balloon_Left.setBounds(0, 0,
					m_Balloon_Left.getIntrinsicWidth() / 2, m_Balloon_Left
							.getIntrinsicHeight() / 2);
			m_Balloon_Right.setBounds(0, 0,
					m_Balloon_Right.getIntrinsicWidth() / 2, m_Balloon_Right
							.getIntrinsicHeight() / 2);
			m_Balloon_Upper.setBounds(0, 0,
					m_Balloon_Upper.getIntrinsicWidth() / 2, m_Balloon_Upper
							.getIntrinsicHeight() / 2);
			m_Balloon_Lower.setBounds(0, 0,
					m_Balloon_Lower.getIntrinsicWidth() / 2, m_Balloon_Lower
							.getIntrinsicHeight() / 2);
			m_Balloon_ll.setBounds(0, 0, m_Balloon_ll.getIntrinsicWidth() / 2,
					m_Balloon_ll.getIntrinsicHeight() / 2);
			m_Balloon_lr.setBounds(0, 0, m_Balloon_lr.getIntrinsicWidth() / 2,
					m_Balloon_lr.getIntrinsicHeight() / 2);
			m_Balloon_ul.setBounds(0, 0, m_Balloon_ul.getIntrinsicWidth() / 2,
					m_Balloon_ul.getIntrinsicHeight() / 2);
			m_Balloon_ur.setBounds(0, 0, m_Balloon_ur.getIntrinsicWidth() / 2,
					m_Balloon_ur.getIntrinsicHeight() / 2);
			m_Balloon_arrow.setBounds(0, 0,
					m_Balloon_arrow.getIntrinsicWidth() / 2,
					m_Balloon_arrow.getIntrinsicHeight() / 2);

		}

		/**
		 * The centre is drawn first so the frame pieces paint over its border. Corners sit at 0 or
		 * at width/height minus 11, and edges fill the space between them starting at 11.
		 */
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
			// The arrow's drawn width is half its intrinsic width, so subtracting a quarter of the
			// intrinsic width centres it: width 100 and intrinsic width 40 give x = 50 - 10 = 40.
			drawAt(canvas, m_Balloon_arrow, m_iWidth / 2
					- m_Balloon_arrow.getIntrinsicWidth() / 4, m_iHeight - 11);
		}

		private void drawAt(Canvas canvas, Drawable d, float x, float y) {
			canvas.save();
			canvas.translate(x, y);
			d.draw(canvas);
			canvas.restore();
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void setAlpha(int alpha) {

		}

		/**
		 * STATE_PRESSED applies the same opaque ARGB colour in MULTIPLY mode to all ten pieces,
		 * shading them toward that colour; any other value clears every filter.
		 */
		public void setState(int stat) {
			m_iState = stat;
			switch (m_iState) {
			case STATE_PRESSED: {
				m_Balloon_Left.setColorFilter(Color.argb(255, 255, 199, 0),
						PorterDuff.Mode.MULTIPLY);
				m_Balloon_Right.setColorFilter(Color.argb(255, 255, 199, 0),
						PorterDuff.Mode.MULTIPLY);
				m_Balloon_Upper.setColorFilter(Color.argb(255, 255, 199, 0),
						PorterDuff.Mode.MULTIPLY);
				m_Balloon_Lower.setColorFilter(Color.argb(255, 255, 199, 0),
						PorterDuff.Mode.MULTIPLY);
				m_Balloon_ll.setColorFilter(Color.argb(255, 255, 199, 0),
						PorterDuff.Mode.MULTIPLY);
				m_Balloon_lr.setColorFilter(Color.argb(255, 255, 199, 0),
						PorterDuff.Mode.MULTIPLY);
				m_Balloon_ul.setColorFilter(Color.argb(255, 255, 199, 0),
						PorterDuff.Mode.MULTIPLY);
				m_Balloon_ur.setColorFilter(Color.argb(255, 255, 199, 0),
						PorterDuff.Mode.MULTIPLY);
				m_Balloon_arrow.setColorFilter(Color.argb(255, 255, 199, 0),
						PorterDuff.Mode.MULTIPLY);
				m_Balloon_center.setColorFilter(Color.argb(255, 255, 199, 0),
						PorterDuff.Mode.MULTIPLY);
				break;
			}
			default:

				m_Balloon_Left.clearColorFilter();
				m_Balloon_Right.clearColorFilter();
				m_Balloon_Upper.clearColorFilter();
				m_Balloon_Lower.clearColorFilter();
				m_Balloon_ll.clearColorFilter();
				m_Balloon_lr.clearColorFilter();
				m_Balloon_ul.clearColorFilter();
				m_Balloon_ur.clearColorFilter();
				m_Balloon_arrow.clearColorFilter();
				m_Balloon_center.clearColorFilter();

				break;
			}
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
			// Reports 11 pixels beyond the frame height, so the arrow, drawn from m_iHeight - 11,
			// has 22 pixels of height below its top edge within the reported size.
			return (int) Math.ceil(m_iHeight + 11);
		}

		/**
		 * Edges and centre stretch to the frame minus the two 11-pixel corners. For 100 by 60,
		 * Upper and Lower become 78 wide, Left and Right become 38 tall, and the centre becomes 78
		 * by 38.
		 */
		private void build() {

			m_Balloon_Left.setBounds(0, 0,
					m_Balloon_Left.getIntrinsicWidth() / 2,
					(int) m_iHeight - 22);
			m_Balloon_Right.setBounds(0, 0, m_Balloon_Right
					.getIntrinsicWidth() / 2, (int) m_iHeight - 22);
			m_Balloon_Upper.setBounds(0, 0, (int) m_iWidth - 22, m_Balloon_Upper
					.getIntrinsicHeight() / 2);
			m_Balloon_Lower.setBounds(0, 0, (int) m_iWidth - 22, m_Balloon_Lower
					.getIntrinsicHeight() / 2);
			m_Balloon_center
					.setBounds(0, 0, (int) m_iWidth - 22, (int) m_iHeight - 22);
		}

	}
}
