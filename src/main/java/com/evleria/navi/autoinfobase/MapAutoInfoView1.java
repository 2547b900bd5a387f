/*
 * A TextView that scrolls its text by changing its left padding. With autoRun set, each onDraw
 * moves the padding one pixel left and invalidates. Once the padding reaches minus the measured
 * text length, it jumps back to the stored width. setText measures the text, and setWidth or
 * initWidth store the restart position.
 */
package com.evleria.navi.autoinfobase;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

public class MapAutoInfoView1 extends TextView 
{
	private boolean isSingle = false;
    private boolean autoRun = false;
    private int m_nWidth = 0;
    private float m_nTextLen = 0;
    private int m_nTextLP = 0;

    public MapAutoInfoView1(Context con) 
    {
        super(con);
    }

    @Override
    public void setSingleLine() 
    {
        isSingle = true;
        super.setSingleLine();
    }

    @Override
    public void setSingleLine(boolean singleLine) 
    {
        isSingle = true;
        super.setSingleLine(singleLine);
    }

    public void setAutoRun(boolean autoRun) 
    {
        this.autoRun = autoRun;
    }
    
    public void initWidth(int nWidth)
    {
    	m_nWidth = nWidth;
    }
    

    @Override
    public void setWidth(int pixels) 
    {
        m_nWidth = pixels;
        super.setWidth(pixels);
    }

    @Override
    public void setText(CharSequence text, BufferType type) 
    {
        // Measured with the current paint, so a later change of text size does not update
        // m_nTextLen.
        m_nTextLen =this.getPaint().measureText(text.toString());
        super.setText(text, type);
    }
    
    public void setAutoText(String text,int textWidth)
    {
        super.setText(text);
    	
    }

    @Override
    protected void onDraw(Canvas canvas) 
    {
    	if (autoRun) 
    	{
            // Example: width 200, text 120 px wide. From 0 the padding runs -1, -2 … -120, and the
            // next frame sets it to 200, from which it counts down again.
            if (m_nTextLP <= -m_nTextLen) 
            {
                m_nTextLP = m_nWidth;
            } 
            else 
            {
                m_nTextLP-=1;
            }

            this.setPadding(m_nTextLP, 0, 0, 0);
            invalidate();

        }

        super.onDraw(canvas);
    }
}
