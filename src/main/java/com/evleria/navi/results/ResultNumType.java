/*
 * Draws a numbered marker on a Canvas. defaultType paints the frame glyph in strdefaultType in the
 * frame colour, then paints number+1 over it in the number colour. Text sizes and offsets are
 * chosen per frame type. The setters only change fields that are read at draw time, so they must
 * run before defaultType. setFrameType replaces the glyph but leaves ndefaultFrameType alone, and
 * that public field alone picks the switch case, so glyph and layout are set separately.
 */
package com.evleria.navi.results;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 搜索结果，输入的字母显示列表
 */
public class ResultNumType
{
	//默认边框的类型：仿西行的圆圈
	public int ndefaultFrameType = 0;
	//默认边框的颜色
	public int ndefaultFrameColor = Color.BLACK;
	//默认序号的颜色
	public int ndefaultNumColor = Color.BLACK;
	//默认序号外框的大小
	public int ndefaultChangeSize = 0;
	//默认序号的字符，注：此字符决定框的类型
	public String strdefaultType = "\u0015cb";
	
	/**
	 * 设置输入的字母位置序号的背景框的类型
	 * @param position 对应的类型
	 */
	public void setFrameType(int position)
	{
		// position indexes strPointStyle, so only 0 to 7 are valid. Any other value throws
		// ArrayIndexOutOfBoundsException and keeps the old glyph.
		strdefaultType = strPointStyle[position];
	}
	/**
	 * 边框类型，目前有8种类型。
	 */
	public String[] strPointStyle = new String[]{"○","◇","◯","□","△","◁","▷","▽"};
	/**
	 * 设置字符位置序号的边框颜色
	 * @param position 对应的颜色
	 */
	public void setFrameColor(int position)
	{
		// The argument is stored as a colour int, like the Color constants, and is passed straight
		// to Paint.setColor.
		ndefaultFrameColor = position;
	}
	/**
	 * 设置序号的颜色
	 * @param position 对应的颜色
	 */
	public void setNumColor(int position)
	{
		ndefaultNumColor = position;
	}
	/**
	 * 定制序号背景框的大小
	 * @param position 对应的大小
	 */
	public void setChangSize(int position)
	{
		// This offset is added to every text size in defaultType. For example, 10 makes the frame
		// 90 and a one-digit number 40 in case 0, while the offsets stay fixed.
		ndefaultChangeSize = position;
	}
	/**
	 * 画出序号背景框
	 * @param number 序号的值
	 * @param canvas 对应的画布
	 */
	public void defaultType(int number,Canvas canvas)
	{
		//对应的画笔
		Paint paint = new Paint();
		//设置边框的颜色
		paint.setColor(ndefaultFrameColor);
		//设置边框的大小
		paint.setTextSize(80+ndefaultChangeSize);
		//画边框
		canvas.drawText(strdefaultType, -6, 48,paint);
		//设置序号的颜色
		paint.setColor(ndefaultNumColor);
		//根据不同的序号框型来设置不同的字符大小
		switch (ndefaultFrameType)
		{
		// number is zero-based and shown as number+1, so number<9 covers the one-digit labels 1 to
		// 9. Number 9 prints 10 in the smaller size and further left. A frame type outside 0 to 7
		// matches no case, so only the frame is drawn.
		case 0:
			//0-9的序号的位置不同，字符的大小也不同
			if(number<9)
			{
				//对应0－9的序号内框，字符的大小
				paint.setTextSize(30+ndefaultChangeSize);
				canvas.drawText((number+1)+"",10,30,paint);	
			}
			else
			{
				//对应0-9以上序号的字符大小
				paint.setTextSize(25+ndefaultChangeSize);
				// Trace for case 0: number 12 prints "13" at size 25 with its baseline at (4, 27),
				// while number 0 prints "1" at size 30 at (10, 30).
				canvas.drawText((number+1)+"",4,27,paint);
			}
			break;
		case 1:
			//0-9的序号的位置不同，字符的大小也不同
			if(number<9)
			{
				//对应0－9的序号内框，字符的大小
				paint.setTextSize(26+ndefaultChangeSize);
				canvas.drawText((number+1)+"",11,28,paint);	
			}
			else
			{
				//对应0-9以上序号的字符大小
				paint.setTextSize(20+ndefaultChangeSize);
				canvas.drawText((number+1)+"",7,26,paint);
			}
			break;
		case 2:
			//0-9的序号的位置不同，字符的大小也不同
			if(number<9)
			{
				//对应0－9的序号内框，字符的大小
				paint.setTextSize(30+ndefaultChangeSize);
				canvas.drawText((number+1)+"",10,28,paint);	
			}
			else
			{
				//对应0-9以上序号的字符大小
				paint.setTextSize(26+ndefaultChangeSize);
				canvas.drawText((number+1)+"",4,26,paint);
			}
			break;
		case 3:
			//0-9的序号的位置不同，字符的大小也不同
			if(number<9)
			{
				//对应0－9的序号内框，字符的大小
				paint.setTextSize(30+ndefaultChangeSize);
				canvas.drawText((number+1)+"",10,28,paint);	
			}
			else
			{
				//对应0-9以上序号的字符大小
				paint.setTextSize(26+ndefaultChangeSize);
				canvas.drawText((number+1)+"",4,26,paint);
			}
			break;
		case 4:
			//0-9的序号的位置不同，字符的大小也不同
			if(number<9)
			{
				//对应0－9的序号内框，字符的大小
				paint.setTextSize(22+ndefaultChangeSize);
				canvas.drawText((number+1)+"",12,28,paint);	
			}
			else
			{
				//对应0-9以上序号的字符大小
				paint.setTextSize(16+ndefaultChangeSize);
				canvas.drawText((number+1)+"",9,28,paint);
			}
			break;
		case 5:
			//0-9的序号的位置不同，字符的大小也不同
			if(number<9)
			{
				//对应0－9的序号内框，字符的大小
				paint.setTextSize(22+ndefaultChangeSize);
				canvas.drawText((number+1)+"",12,27,paint);	
			}
			else
			{
				//对应0-9以上序号的字符大小
				paint.setTextSize(16+ndefaultChangeSize);
				canvas.drawText((number+1)+"",11,24,paint);
			}
			break;
		case 6:
			//0-9的序号的位置不同，字符的大小也不同
			if(number<9)
			{
				//对应0－9的序号内框，字符的大小
				paint.setTextSize(22+ndefaultChangeSize);
				canvas.drawText((number+1)+"",9,25,paint);	
			}
			else
			{
				//对应0-9以上序号的字符大小
				paint.setTextSize(16+ndefaultChangeSize);
				canvas.drawText((number+1)+"",7,23,paint);
			}
			break;
		case 7:
			
			//0-9的序号的位置不同，字符的大小也不同
			if(number<9)
			{
				//对应0－9的序号内框，字符的大小
				paint.setTextSize(22+ndefaultChangeSize);
				canvas.drawText((number+1)+"",12,23,paint);	
			}
			else
			{
				//对应0-9以上序号的字符大小
				paint.setTextSize(16+ndefaultChangeSize);
				canvas.drawText((number+1)+"",10,19,paint);
			}
			break;
		}
	}
}
