/*
 * Draws a map scale bar: it measures the ground distance of a fixed offset east of the map centre
 * at the current zoom, rounds it to a tidy value, and prints it in m or km. The bar width is then
 * scaled by the rounded distance divided by the measured distance, with the left half filled and
 * the whole bar outlined.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.MainInfo;

public class MapScaleView extends View{
	
	private Paint paint1 = new Paint();//画边框的画笔
	private Paint paint2 = new Paint(); //画底色的画笔
	private int rate_w = 50; //显示刻度的宽度
	private static int RATE_H =6;//显示刻度的高度
	private int blank = 0; //每一级的实际距离之间的差距 单位：像素
	
	
	/**
	 * The map is fetched once when the view is built, and onDraw reads the centre from it.
	 */
	HelloMap mapview = MainInfo.GetInstance().GetMap();
	
	public MapScaleView(Context context) {
		super(context);
		blank = 30*2;
	 }
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		// The size is the background's minimum size, so a background must be set before the view
		// is measured.
		super.setMeasuredDimension(getBackground().getMinimumWidth(), getBackground().getMinimumHeight());
	}
	
	
	 @Override
	 protected void onDraw(Canvas g) {
		  getBackground().draw(g);
		  int w = getWidth();
		  int start_x = 48, start_y = 30; //刻度中点坐标
		  int x1 = start_x - rate_w /2, y1 = start_y;//左上角的顶点
		  int x2 = start_x, y2 = start_y +RATE_H;//中点下方的顶点
		  int x3 = start_x + rate_w /2, y3 = y2 ;//右下角顶点
		  
		  StringBuffer sb = new StringBuffer();
		  int cur_zoom = MainInfo.GetInstance().GetMap().getZoom();
		  int zoomNum = (int)MainInfo.GetInstance().GetMap().getController().getZoomVal();
		  paint2.setTextSize(12);
		  //测量本级的距离
		  MapCoordinate startpoint = new MapCoordinate();
		  MapCoordinate endpoint = new MapCoordinate();
		 mapview.MapGetCenter(startpoint);
		 // The measured span grows linearly with the truncated zoom value: zoomNum*5*60 map units
		 // east of the centre.
		 endpoint.x = startpoint.x + zoomNum * 5 * blank;
		 endpoint.y = startpoint.y;
		 int onelevel = GisToolSet.GetLonLatDist(startpoint, endpoint);
		 //取整后显示的距离
		 int firstNum = getFirstNum(onelevel);
		 int bitNum = getBitNum(onelevel);
		 // The first digit is kept and the second is rounded up to 5 or 10. For 3270: firstNum 3,
		 // bitNum 4, come 270, subfirsh 2, so subsecond is 5 and showlevel is 3000+500 = 3500. For
		 // 3800, subfirsh 8 becomes 10, giving 4000. For 3050, subfirsh 0 stays 0, giving 3000.
		 int come = (int)(onelevel - firstNum*Math.pow(10.0, bitNum-1));
		 int subfirsh = (int)(come / Math.pow(10.0, bitNum-2));
		 int subsecond;
		 if(subfirsh>0 && subfirsh<=5){
			 subsecond = 5;
		 }else if(subfirsh >5 && subfirsh<=9){
			 subsecond = 10;
		 }else{
			 subsecond = subfirsh;
		 }
		 int showlevel =(int)Math.pow(10.0, bitNum-1)*firstNum + (int)Math.pow(10.0, bitNum-2)*subsecond;
		 
		 // Kilometres keep a decimal part when not whole, so 3500 is shown as 3.5km.
		 if(showlevel <1000){
			 sb.append(showlevel);
			 sb.append("m");
		 }else{
			 sb.append(showlevel%1000 == 0 ? String.valueOf(showlevel/1000) : String.valueOf(showlevel/1000.0));
			 sb.append("km");
		 }		 
		 g.drawText(sb.toString(), start_x-15, y1-8, paint2);
		 
		 
		 paint1.setStyle(Paint.Style.STROKE);
		 // rate_w becomes a half-width here. For 3500 shown against 3270 measured: 30*3500/3270 =
		 // 32, so the bar runs from x 16 to 80.
		 rate_w = blank/2 *showlevel/onelevel;
		 x1 =  48 - rate_w; x3 = 48+rate_w;
		 g.drawRect(x1, y1, x3, y3, paint1);
		 // paint2 keeps the default fill style, so this fills only the left half, from x1 to the
		 // centre x2.
		 g.drawRect(x1, y1, x2, y2, paint2);

	 }
	 
	 /**
	  * Dividing by 10 until one digit remains gives the leading digit: 3270 gives 3.
	  */
	 private int getFirstNum(int num){
	 	int res= num;
	 	while(res/10 >0){
	 		res /= 10;
	 	}
	 	return res;
}
	 /**
	  * Counts decimal digits, with 0 counted as one: 3270 gives 4.
	  */
	 private int getBitNum(int num){
		 int bit = 1;
		 int res = num;
		 while(res/10 >0){
			 res /=10;
			 bit++;
		 }
		 return bit;
}
}
