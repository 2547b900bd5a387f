/*
 * Draws a button whose background is a balloon frame built from ten image pieces, tinted amber
 * while the button is pressed or focused. MapFocusDrawable loads the pieces at half their image
 * size. set() gives it a content size and calls build() to stretch the edges and centre to fit.
 * draw() then places each piece by translating the canvas. drawableStateChanged maps the button's
 * pressed and focus state onto the drawable's two states and asks it to redraw. Until set() is
 * called, the drawable's width and height are zero.
 */
package com.evleria.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.Button;

public class PicMapButton extends Button {

	/**
	 * The outer class writes this drawable's size and paint fields directly rather than through
	 * methods.
	 */
	private MapFocusDrawable m_Background;

	private static class MapFocusDrawable extends Drawable {

		private TextPaint m_TitlePaint = new TextPaint();
		private TextPaint m_TextPaint = new TextPaint();
		private TextPaint m_DiscPaint = new TextPaint();

		private static final int TITLESIZE = 23;
		private static final int NAMESIZE = 18;

		public static final int STATE_DEFAULT = 0;
		public static final int STATE_PRESSED = 1;

		private float m_iWidth = 0.0f;
		private float m_iHeight = 0.0f;
		/**
		 * Holds the last value given to setState(int); only STATE_PRESSED changes how the pieces
		 * look.
		 */
		private int m_iState = 0;

		private Drawable m_TextDivider = null;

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
			super();

			m_TitlePaint.setAntiAlias(true);
			m_TitlePaint.setTextSize(TITLESIZE);
			m_TextPaint.setAntiAlias(true);
			m_TextPaint.setTextSize(NAMESIZE);
			m_DiscPaint.setAntiAlias(true);
			m_DiscPaint.setTextSize(NAMESIZE);

			m_TextDivider = context.getResources().getDrawable(
					android.R.drawable.divider_horizontal_bright);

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

			// Every piece starts at half its intrinsic size. build() later replaces the bounds of
			// the edges and centre, but the corners and the arrow keep this size. draw() positions
			// them with a fixed inset of 11.
			m_Balloon_Left.setBounds(0, 0,
					m_Balloon_Left.getIntrinsicWidth() / 2,
					m_Balloon_Left.getIntrinsicHeight() / 2);
			m_Balloon_Right.setBounds(0, 0,
					m_Balloon_Right.getIntrinsicWidth() / 2,
					m_Balloon_Right.getIntrinsicHeight() / 2);
			m_Balloon_Upper.setBounds(0, 0,
					m_Balloon_Upper.getIntrinsicWidth() / 2,
					m_Balloon_Upper.getIntrinsicHeight() / 2);
			m_Balloon_Lower.setBounds(0, 0,
					m_Balloon_Lower.getIntrinsicWidth() / 2,
					m_Balloon_Lower.getIntrinsicHeight() / 2);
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

		@Override
		public void draw(Canvas canvas) {

			// The centre is painted first so that the corners and edges drawn afterwards cover its
			// border.
			drawAt(canvas, m_Balloon_center, 11, 11);
			drawAt(canvas, m_Balloon_ul, 0, 0);
			drawAt(canvas, m_Balloon_Left, 0, 11);
			drawAt(canvas, m_Balloon_ll, 0, m_iHeight - 11);

			drawAt(canvas, m_Balloon_Upper, 11, 0);
			drawAt(canvas, m_Balloon_Lower, 11, m_iHeight - 11);

			drawAt(canvas, m_Balloon_ur, m_iWidth - 11, 0);
			drawAt(canvas, m_Balloon_Right, m_iWidth - 11, 11);
			drawAt(canvas, m_Balloon_lr, m_iWidth - 11, m_iHeight - 11);

			// The arrow is drawn at half its intrinsic width, so subtracting a quarter centres it.
			// For example, a width of 121 and an arrow intrinsic width of 40 give x = 60.5 - 10 =
			// 50.5.
			drawAt(canvas, m_Balloon_arrow, m_iWidth / 2
					- m_Balloon_arrow.getIntrinsicWidth() / 4, m_iHeight - 11);
		}

		private void drawAt(Canvas canvas, Drawable drawable, float x, float y) {
			// Each piece has its bounds at the origin. Translating inside save/restore moves it
			// into place without leaving the offset on the canvas for the next piece.
			canvas.save();
			canvas.translate(x, y);
			drawable.draw(canvas);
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
		 * Pressed multiplies every piece by an opaque amber. Any other value removes the tint from
		 * all ten pieces.
		 */
		public void setState(int state) {
			m_iState = state;

			switch (m_iState) {
			case STATE_PRESSED:
				m_Balloon_Left.setColorFilter(
						Color.argb(255, 255, 199, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_Right.setColorFilter(
						Color.argb(255, 255, 199, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_Upper.setColorFilter(
						Color.argb(255, 255, 199, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_Lower.setColorFilter(
						Color.argb(255, 255, 199, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_ll.setColorFilter(
						Color.argb(255, 255, 199, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_lr.setColorFilter(
						Color.argb(255, 255, 199, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_ul.setColorFilter(
						Color.argb(255, 255, 199, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_ur.setColorFilter(
						Color.argb(255, 255, 199, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_arrow.setColorFilter(
						Color.argb(255, 255, 199, 0), PorterDuff.Mode.MULTIPLY);
				m_Balloon_center.setColorFilter(
						Color.argb(255, 255, 199, 0), PorterDuff.Mode.MULTIPLY);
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
			// Rounds a fractional width up to whole pixels.
			return (int) Math.ceil(m_iWidth);
		}

		@Override
		public int getIntrinsicHeight() {
			// Reports 25 pixels more than the frame height, so a height of 65 gives 90.
			return (int) Math.ceil(m_iHeight) + 25;
		}

		private void build() {

			// Pads the content size. set(100, 50) gives a width of 121 and a height of 65. set()
			// overwrites both fields first, so repeated calls do not accumulate padding.
			m_iWidth += 21;
			m_iHeight += 15;

			// The edges and centre stretch to the size minus 22, the two 11-pixel insets. A width
			// of 121 gives 99 for the upper, lower and centre pieces; a height of 65 gives 43 for
			// the left, right and centre pieces.
			m_Balloon_Left.setBounds(0, 0,
					m_Balloon_Left.getIntrinsicWidth() / 2, (int) m_iHeight
							- 22);
			m_Balloon_Right.setBounds(0, 0,
					m_Balloon_Right.getIntrinsicWidth() / 2, (int) m_iHeight
							- 22);
			m_Balloon_Upper.setBounds(0, 0, (int) m_iWidth - 22,
					m_Balloon_Upper.getIntrinsicHeight() / 2);
			m_Balloon_Lower.setBounds(0, 0, (int) m_iWidth - 22,
					m_Balloon_Lower.getIntrinsicHeight() / 2);
			m_Balloon_center.setBounds(0, 0, (int) m_iWidth - 22,
					(int) m_iHeight - 22);

			// The divider spans the full padded width at its own intrinsic height.
			m_TextDivider.setBounds(0, 0, (int) m_iWidth,
					m_TextDivider.getIntrinsicHeight());

		}
	}

	public PicMapButton(Context context) {
		super(context);

		m_Background = new MapFocusDrawable(context);
		this.setBackgroundDrawable(m_Background);
		// An int[] argument resolves to the inherited Drawable.setState(int[]), not to the int
		// overload declared above.
		m_Background.setState(ENABLED_FOCUSED_SELECTED_STATE_SET);
	}

	/**
	 * Sets the balloon's content size in pixels and rebuilds the piece bounds; call this before
	 * the button is shown.
	 */
	public void set(int w, int h) {
		m_Background.m_iWidth = w;
		m_Background.m_iHeight = h;

		m_Background.build();
	}

	public void setTitleTextSize(float size) {
		m_Background.m_TitlePaint.setTextSize(size);
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		// Keeps the drawable's name paint the same size as the button's own text.
		m_Background.m_TextPaint.setTextSize(size);
	}

	public void setDiscriptionTextSize(float size) {
		m_Background.m_DiscPaint.setTextSize(size);
	}

	@Override
	protected void drawableStateChanged() {

		super.drawableStateChanged();

		// Focus gets the same highlight as a press. The tint is cleared only when the button is
		// neither pressed nor focused.
		if (isPressed())
			m_Background.setState(MapFocusDrawable.STATE_PRESSED);
		else if (hasFocus())
			m_Background.setState(MapFocusDrawable.STATE_PRESSED);
		else
			m_Background.setState(MapFocusDrawable.STATE_DEFAULT);

		// A tint change leaves the bounds untouched, so the drawable must be invalidated
		// explicitly to repaint.
		m_Background.invalidateSelf();
	}
}
