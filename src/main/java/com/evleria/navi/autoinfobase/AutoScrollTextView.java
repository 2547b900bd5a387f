/*
 * Draws the view's text itself as a horizontal marquee. init() takes a snapshot of the text, the
 * paint and the positions. startScroll and stopScroll switch isStarting. While it is set, onDraw
 * moves two copies of the string left by fltV pixels per frame and at once asks for the next
 * frame. Call setAspect, setScrollSpeed and setTextColor before init(), because init reads those
 * fields to build the paint and the start positions. SavedState carries the first copy's offset
 * and the running flag across state save and restore.
 */
package com.evleria.navi.autoinfobase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AutoScrollTextView extends TextView
{
    public static final String TAG = AutoScrollTextView.class.getSimpleName();

    // 文字的总长度
    public float textLength = 0f;

    // 文本的x,y坐标
    private float fltTextX = 0f;
    /**
     * x of the second copy drawn while scrolling; init places it one view width plus one text
     * length to the right, off screen.
     */
    private float fltTextX2 = 0f;
    private float fltTextY = 0f;

    /**
     * Size used by the layout math, set through setAspect rather than taken from the measured
     * view.
     */
    private float fltViewWidth = 0f;
    private float fltViewHeight = 0f;

    /**
     * When false, onDraw paints the text once at its current x; when true, it moves and paints
     * both copies.
     */
    public boolean isStarting = false;

    // 文字移动速度
    private float fltV;

    /**
     * Null until init(), and onDraw uses it without a check, so init must run before the first
     * draw.
     */
    private Paint mPaint = null;

    private String text = "";

    int nTextColor = Color.WHITE;

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    public AutoScrollTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public AutoScrollTextView(Context context)
    {
        super(context);
        initView();
    }

    public void setScrollSpeed(float v)
    {
        fltV = v;
    }

    /**
     * Does not call super, so the TextView's own colour stays as it is; the value reaches the
     * paint only when init() runs.
     */
    public void setTextColor(int color)
    {
        nTextColor = color;
    }

    public void setAspect(float x, float y)
    {
        fltViewWidth = x;
        fltViewHeight = y;
    }

    private void initView()
    {
    }

    /**
     * Baseline example: text size 22, top padding 0 and height 60 give (22 + 0 + 60) / 2 - 3 = 38;
     * the first copy starts 5 px from the left.
     */
    public void init()
    {
        mPaint = getPaint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(nTextColor);
        // The text is copied here, so a later setText is not drawn until init runs again.
        text = this.getText().toString();
        textLength = mPaint.measureText(text);
        fltTextX = 5f;
        fltTextX2 = fltViewWidth + textLength;
        fltTextY = (this.getTextSize() + this.getPaddingTop() + fltViewHeight) / 2 - 3;
    }

    /**
     * Stops, then starts again 800 ms later through the view's message queue, without blocking the
     * calling thread; both calls only set the flag and invalidate, so the positions set by init are
     * kept.
     */
    public void reset()
    {
        stopScroll();
        postDelayed(new Runnable()
        {
            public void run()
            {
                startScroll();
            }
        }, 800);
    }

    /**
     * Saves only the first copy's x and the running flag; fltTextX2 and the measured length come
     * from init, not from the saved state.
     */
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);

        ss.textX = this.fltTextX;
        ss.isStarting = this.isStarting;

        return ss;
    }

    public void onRestoreInstanceState(Parcelable state)
    {
        if (!(state instanceof SavedState))
        {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        this.fltTextX = ss.textX;
        this.isStarting = ss.isStarting;
    }

    public static class SavedState extends BaseSavedState
    {
        public boolean isStarting = false;
        public float textX = 0;

        SavedState(Parcelable superState)
        {
            super(superState);
        }

        /**
         * Reads in the order writeToParcel writes, the one-element boolean array and then the
         * float; a null or empty array leaves isStarting false.
         */
        private SavedState(Parcel in)
        {
            super(in);
            boolean[] b = in.createBooleanArray();
            if (b != null && b.length > 0)
                this.isStarting = b[0];
            textX = in.readFloat();
        }

        public void writeToParcel(Parcel out, int flags)
        {
            super.writeToParcel(out, flags);
            out.writeBooleanArray(new boolean[] { this.isStarting });
            out.writeFloat(this.textX);
        }

        /**
         * Parcelable needs this so the framework can rebuild a SavedState from a parcel through
         * the private constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
                                                                   {
                                                                       public SavedState createFromParcel(
                                                                               Parcel in)
                                                                       {
                                                                           return new SavedState(in);
                                                                       }

                                                                       public SavedState[] newArray(
                                                                               int size)
                                                                       {
                                                                           return new SavedState[size];
                                                                       }
                                                                   };
    }

    public void startScroll()
    {
        isStarting = true;
        invalidate();
    }

    public void stopScroll()
    {
        isStarting = false;
        invalidate();
    }

    /**
     * If the text fits (textLength <= fltViewWidth), the positions never move, but both copies are
     * still drawn. Otherwise, once the first copy's right end passes half the width, the second
     * copy takes its x and the first jumps to the right edge. Example: width 300, text 500, speed
     * 0.8 from x 5; the swap needs x < -350, which comes after 444 frames.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        if (isStarting == false)
        {
            canvas.drawText(text, fltTextX, fltTextY, mPaint);
        } else
        {
            if (textLength <= fltViewWidth)
            {
                // no need to scroll
            } else
            {
                fltTextX -= fltV;
                fltTextX2 -= fltV;

                if (fltTextX + textLength < fltViewWidth / 2)
                {
                    fltTextX2 = fltTextX;
                    fltTextX = fltViewWidth;
                }
            }

            canvas.drawText(text, fltTextX, fltTextY, mPaint);
            canvas.drawText(text, fltTextX2, fltTextY, mPaint);
        }

        // Asks for the next frame on every draw, even when stopped, so onDraw keeps running while
        // the view is shown.
        invalidate();
    }

}
