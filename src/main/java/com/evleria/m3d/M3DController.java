/*
 * Holds the camera pitch, kept between 10 and 90 degrees, and derives eye and look-at coordinates
 * from it and the window height. A change through setAngle or lookDownUp recomputes those
 * coordinates, sends the angle to the native engine and passes the integer angle to each
 * registered listener. Every coordinate scales with the height, which stays 0 until onSizeChanged
 * runs.
 */
package com.evleria.m3d;

import java.util.ArrayList;
import java.util.List;

public class M3DController {
	private float m_iBendAngle=90;
	float ex=0,ey=-86.6f,ez=50,lx=0,ly=86.6f,lz=-50;
	private int m_iWindowH;
	
	List<AngleListener> lisList=new ArrayList<AngleListener>();
	public float getAngle(){
		return m_iBendAngle;
	}
	public void registerAngleListener(AngleListener lis){
		// A listener that is already registered is not added twice.
		if(!lisList.contains(lis))
		lisList.add(lis);
	}
	public void unRegisterAngleListener(AngleListener lis){
		lisList.remove(lis);
	}
	public void setAngle(int angle){
		// Unchanged or out-of-range angles are ignored and no listener is called; the stored float
		// is truncated for the comparison, so 45.5 matches 45.
		if(angle==(int)m_iBendAngle)
			return;
		if(angle<=90&&angle>=10){
			m_iBendAngle=(float)angle;	
			ajustEyeLook();
			for(AngleListener lis:lisList){
				lis.onAngleChanged((int)m_iBendAngle);
			}
		}
	}
	/**
	 * 调整俯仰角（10 到 90 度之间）
	 * @param angle 角度增量
	 * @return 角度已改变或增量为0时 true，已到极限 false
	 */
	public boolean lookDownUp(float angle){	
		if(0f==angle){
			return true;
		}else{
			if(m_iBendAngle>=90&&angle>0)
				return false;
			if(m_iBendAngle<=10&&angle<0)
				return false;
			// The sum is clamped: at 85 a step of +10 ends at 90 and still returns true.
			m_iBendAngle+=angle;
			if(m_iBendAngle>=90)m_iBendAngle=90;
			if(m_iBendAngle<=10)m_iBendAngle=10;
			ajustEyeLook();
					
			for(AngleListener lis:lisList){
				lis.onAngleChanged((int)m_iBendAngle);
			}
			return true;
		}
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(w!=oldw||h!=oldh){
			m_iWindowH=h;
			ajustEyeLook();
		}
	}
	private void ajustEyeLook(){
		ex = 0;
		// At 90 degrees with height 800: ey = 0, ez = 800/16 = 50, ly = 0 and lz = -50, so the eye
		// sits straight above the look point.
		ey = -(float) Math.cos( m_iBendAngle*3.141592653589793/180)
				* m_iWindowH / 16	
				+ (1 - (float) Math.sin(m_iBendAngle*3.141592653589793/180))
				* m_iWindowH / 28;
		
		ez =  (float) Math.sin(m_iBendAngle*3.141592653589793/180)
				* m_iWindowH / 16					
				+ (1 - (float) Math.cos(m_iBendAngle*3.141592653589793/180))
				* m_iWindowH / 32;// 抬高的高度
		
		lx = 0;
		ly = (float) Math.cos(m_iBendAngle*3.141592653589793/180)
				* m_iWindowH / 16;
		
		lz = -(float) Math.sin(m_iBendAngle*3.141592653589793/180) * m_iWindowH / 16
				- (1 - (float) Math.cos(m_iBendAngle*3.141592653589793/180))
				* m_iWindowH / 32;
		
		M3DEngine.setLookAngle((int)m_iBendAngle);
	}
	public interface AngleListener{
		void onAngleChanged(int angle);
	}
}
