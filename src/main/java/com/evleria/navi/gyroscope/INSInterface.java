/*
 * Dead-reckons a vehicle's heading, speed and map position from the orientation sensor, gyroscope
 * and accelerometer. setInitStart(true) registers one listener for all three sensors. The
 * accelerometer and gyroscope paths each average about two seconds of samples to learn gravity and
 * gyro bias, then integrate the remaining motion into an estimated velocity and a yaw angle about
 * the gravity axis. InitIns seeds the position and blends GPS speed into that velocity, Bind
 * aligns the heading with the route, and UpdatePosByGyroscope or GetFixPos step a coordinate along
 * the fused heading. InitIns must run before the position methods, which use pos.
 */
package com.evleria.navi.gyroscope;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.MainInfo;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.PubFunction;

import java.util.List;

public class INSInterface {
	//计算重力均值所需的加速度采样个数
	private int mTotalAvgCnt=200;
	/**
	 * Number of samples now held in mAvgAcc; ajustInitG resets it to 0 once it reaches
	 * mTotalAvgCnt, so the index never passes 199 in the 600-float buffer.
	 */
	private int mCurAvgCnt=0;
	//存储加速度采样值
	private float[] mAvgAcc=new float[mTotalAvgCnt*3];
	//修正后的重力方向加速度
	private double[] mCurAcc=new double[3];
	//车辆行驶方向，此方向为单位矢量
	private double[] mSpeedDir=new double[3];
	//车辆行驶方向是否已经设置
	private boolean mbSpeedDirSetted=false;
	//车辆行驶触发方向的最低速度
	private double mSpeedThreshhold=8;
	public boolean isSensorWork(){
		return m_bSensorWork;
	}
	
	public boolean isInitStart(){
		return m_bInitStart;
	}
	/**
	 * 初始化时获取加速度阶段，记录下初始化阶段的起始时间
	 */
	private long mAccInitBeginTime=0;
	/**
	 * true registers the sensors and arms the listener; false unregisters only if a registration
	 * is recorded and clears heading, binding and speed state so the next start re-learns gravity
	 * and gyro bias from scratch (mInitTimeA and mInitTimeG back to 0).
	 */
	public void setInitStart(boolean mBInitStart) {
		if (mBInitStart) {
			Resume();
			m_bInitStart = true;
			mSensorAvailable = true;
			m_bSensorWork=true;
		} else {
			if (mSensorAvailable) {
				Destroy();
				mSensorAvailable = false;
			}
			m_bInitStart = false;
			mDirBind = false;
			firstBindPos = null;
			mEstimateSpeed[0]=0;
			mEstimateSpeed[1]=0;
			mEstimateSpeed[2]=0;
			mAngleToNorth = 0;
			mInitTimeA = 0;
			mInitTimeG = 0;
			lastBindPos = null;
			lastAngle = -1;
			list=null;			
			m_bSensorWork=false;
		}
	}
	/**
	 * 初始化阶段的重力加速度
	 */
	private double[] mInitAcc=new double[3];
	/**
	 * 初始化阶段重力加速度的模
	 */
	private double mInitMod=0;
	/**
	 * 初始化阶段重力加速度的模的平方根
	 */
	private double mInitModSqrt;
	/**
	 * 最后一次加速度值
	 */
	private float mLastAcc[]=new float[3];
	/**
	 * 最后一次加速度采样时间戳
	 */
	private long mLastAccTimeStamp=0;
	/**
	 * 估计的速度值
	 */
	private double[] mEstimateSpeed=new double[3];
	
	private boolean m_bInitStart = false;
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	private long mGyoInitBeginTime=0;
	//陀螺仪初始值
	private double[] mInitGyo=new double[3];
	private float mLastGyo[]=new float[3];
	private long mLastGyoTimeStamp=0;
	//陀螺仪积分值
	private double[] mGyoAngValue=new double[3];
	private double[] mLastGyoAngValue=new double[3];
	/**
	 * Yaw in radians, accumulated from gyro increments projected onto the unit gravity vector, so
	 * only rotation about the vertical axis counts; reset by InitIns and setInitStart(false).
	 */
	private double mAngleToNorth;
	private boolean isGyoReady = false;
	private boolean isAccReady = false;
	
	/**
	 * 初始化时的时间
	 */
	private long mInitTimeA;
	private long mInitTimeG;
	/**
	 * 初始化阶段总的时间
	 */
	private static final long mTotalInitTime=2000L;
	/**
	 * Heading offset in whole degrees from Bind: orientation azimuth minus the route segment
	 * angle, subtracted from the azimuth when building angle.
	 */
	private int mInitAngle;

	private Context mContext;
	private SensorManager sensorManager;
	private float direction;
	private float v;
	private MapCoordinate pos;
	private MapCoordinate lastpos;
	private MapCoordinate firstBindPos;
	private MapCoordinate curBindPos;
	private MapCoordinate lastBindPos;
	private float lastAngle = -1;
	/**
	 * Queue of heading/position pairs that UpdatePosByRoute consumes from the front when a node's
	 * angle is within 10 degrees of direction.
	 */
	List<INSNode> list; 
	
	private boolean m_bSensorWork = false;
	
	
	
	class INSNode
	{
		float angle;
		
		MapCoordinate pos;
	}

	public INSInterface(Context context) {
		this.mContext = context;
		this.sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	public float getDirection() {
		return direction;
	}

	public void setDirection(float dir) {
	this.direction = dir;
	}

	public float getV() {
		return v;
	}

	public void setV(float v) {
		this.v = v;
	}

	public MapCoordinate getPos() {
		return pos;
	}

	public void setPos(MapCoordinate pos) {
		this.pos.x=pos.x;
		this.pos.y=pos.y;
	}
	/**
	 * 当前获取到的方位角
	 */
	private float angle;

	private float delta;
	/**
	 * 正东速度
	 */
	private float eastspeed;
	/**
	  * 正北速度
	  */
	private float northspeed;
	private float dnorth;
	private float deast;

	private final static double iPI = 0.0174532925199433;
	private final static int ANGLE_FACTOR = 40;
	
	private final static int NEXT_POINT_DIST = 20;
	
	private static final int BIND_DIST = 20;
	
	/**
	 * Bundles one orientation, gyroscope and accelerometer reading; the constructor copies element
	 * by element, so later changes to the source arrays do not reach it.
	 */
	class SensorData
	{
		public float[] dir=new float[3];
		public float[] gyr=new float[3];
		public float[] acc=new float[3];
	
		
		public SensorData(float[] d,float[]acc,float[] gyr ){
			dir[0]=d[0];
			dir[1]=d[1];
			dir[2]=d[2];
			
			this.gyr[0]=gyr[0];
			this.gyr[1]=gyr[1];
			this.gyr[2]=gyr[2];
			
			this.acc[0]=acc[0];
			this.acc[1]=acc[1];
			this.acc[2]=acc[2];
			
		}
		
	}
	
	private final SensorEventListener sensorEventListener = new SensorEventListener() {
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Events that arrive before setInitStart(true) or after it is cleared are dropped, so
			// no integration state moves while stopped.
			if (m_bInitStart == false) {
				return;
			}
			
			/**
			 * 初始化阶段，记录加速度用于后期修正
			 */
			//如果为加速度值
			if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
				//如果为初始化第一个点
				if(mInitTimeA==0){
					// The learning window is timed with the wall clock (mTotalInitTime = 2000 ms),
					// while the integration below uses the event's nanosecond timestamps.
					mInitTimeA=System.currentTimeMillis();
					isAccReady = false;
					mAccInitBeginTime=0;
					mInitAcc[0]=0;
					mInitAcc[1]=0;
					mInitAcc[2]=0;
				}
				//如果不是第一个点，并且当前时间小于初始化阶段结束时间
				else if((System.currentTimeMillis()-mInitTimeA)<mTotalInitTime){
					//开始采样
					if(mAccInitBeginTime==0){
						mLastAccTimeStamp=event.timestamp;
						mAccInitBeginTime=event.timestamp;
					}
					else{
						//每次更新当前速度数据
						mInitAcc[0]+=(double)((event.values[0]+mLastAcc[0])/2)*(event.timestamp-mLastAccTimeStamp)/1e9;
						mInitAcc[1]+=(double)((event.values[1]+mLastAcc[1])/2)*(event.timestamp-mLastAccTimeStamp)/1e9;
						mInitAcc[2]+=(double)((event.values[2]+mLastAcc[2])/2)*(event.timestamp-mLastAccTimeStamp)/1e9;
					}
					mLastAcc[0]=event.values[0];
					mLastAcc[1]=event.values[1];
					mLastAcc[2]=event.values[2];
					mLastAccTimeStamp=event.timestamp;
				}
				//否则初始化完成
				else{
					// Runs once, on the first sample after the window: dividing the integral by
					// the elapsed seconds gives the average acceleration, taken as gravity; e.g.
					// an integral of (0, 0, 19.6) over 2 s gives (0, 0, 9.8) and mInitMod 96.04.
					if(!isAccReady){
						mInitAcc[0]/=(double)(mLastAccTimeStamp-mAccInitBeginTime)/1e9;
						mInitAcc[1]/=(double)(mLastAccTimeStamp-mAccInitBeginTime)/1e9;
						mInitAcc[2]/=(double)(mLastAccTimeStamp-mAccInitBeginTime)/1e9;
						mInitMod = mInitAcc[0] * mInitAcc[0] + mInitAcc[1] * mInitAcc[1]
								+ mInitAcc[2] * mInitAcc[2];
						mInitModSqrt=Math.sqrt(mInitMod);
						isAccReady = true;
					}
					mAvgAcc[mCurAvgCnt*3+0]=event.values[0];
					mAvgAcc[mCurAvgCnt*3+1]=event.values[1];
					mAvgAcc[mCurAvgCnt*3+2]=event.values[2];
					
					mCurAvgCnt++;
					// Must follow every increment of mCurAvgCnt; when the count reaches 200 it may
					// replace gravity and resets the count, which keeps the next write inside
					// mAvgAcc.
					ajustInitG();
					
					mLastAcc[0]=event.values[0];
					mLastAcc[1]=event.values[1];
					mLastAcc[2]=event.values[2];
					
					if(0!=mLastAccTimeStamp ){
						// Subtracts the component of the reading along the gravity vector (dot
						// product over the squared norm), leaving only horizontal-plane
						// acceleration.
						double dotmul=(event.values[0]*mInitAcc[0]+event.values[1]*mInitAcc[1]+event.values[2]*mInitAcc[2])/(mInitMod);
						mCurAcc[0]=event.values[0]-mInitAcc[0]*dotmul;
						mCurAcc[1]=event.values[1]-mInitAcc[1]*dotmul;
						mCurAcc[2]=event.values[2]-mInitAcc[2]*dotmul;
						// Once a travel direction is latched, only the acceleration along it is
						// kept, so sideways shaking no longer feeds the speed estimate.
						if(mbSpeedDirSetted){
							dotmul=mCurAcc[0]*mSpeedDir[0]+mCurAcc[1]*mSpeedDir[1]+mCurAcc[2]*mSpeedDir[2];
							mCurAcc[0]=mSpeedDir[0]*dotmul;
							mCurAcc[1]=mSpeedDir[1]*dotmul;
							mCurAcc[2]=mSpeedDir[2]*dotmul;
						}
						mEstimateSpeed[0]+=mCurAcc[0]*(event.timestamp-mLastAccTimeStamp)/1e9;
						mEstimateSpeed[1]+=mCurAcc[1]*(event.timestamp-mLastAccTimeStamp)/1e9;
						mEstimateSpeed[2]+=mCurAcc[2]*(event.timestamp-mLastAccTimeStamp)/1e9;
						if(!mbSpeedDirSetted){
							double speed=Math.sqrt(mEstimateSpeed[0]*mEstimateSpeed[0]+
										mEstimateSpeed[1]*mEstimateSpeed[1]+
										mEstimateSpeed[2]*mEstimateSpeed[2]);
							// The first time the integrated speed exceeds 8 m/s its unit vector
							// becomes the travel direction; nothing in this class clears
							// mbSpeedDirSetted afterwards.
							if(speed>mSpeedThreshhold){
								mbSpeedDirSetted=true;
								mSpeedDir[0]=mEstimateSpeed[0]/speed;
								mSpeedDir[1]=mEstimateSpeed[1]/speed;
								mSpeedDir[2]=mEstimateSpeed[2]/speed;
							}
						}
					}
					mLastAccTimeStamp=event.timestamp;
				}
			}
			else
			//方向传感器
			if(event.sensor.getType()==Sensor.TYPE_ORIENTATION){
				
				dir[0] = event.values[0];
				dir[1] = event.values[1];
				dir[2] = event.values[2];
			}
			else
			if(event.sensor.getType()==Sensor.TYPE_GYROSCOPE){
				//如果为初始化的第一个点
				if(mInitTimeG==0){
					mInitTimeG=System.currentTimeMillis();
					isGyoReady = false;
					mGyoInitBeginTime=0;
					mInitGyo[0]=0;
					mInitGyo[1]=0;
					mInitGyo[2]=0;
					
				}
				//如果不是第一个点,但时间小于初始化时间限制
				else if((System.currentTimeMillis()-mInitTimeG)<mTotalInitTime){
					//第一个点
					if(mGyoInitBeginTime==0){
						mLastGyoTimeStamp=event.timestamp;
						mGyoInitBeginTime=event.timestamp;
					}
					//不是第一个点
					else{
						//计算从初始化阶段起点的变化曲线，并积分
						mInitGyo[0]+=(double)((event.values[0]+mLastGyo[0])/2)*(event.timestamp-mLastGyoTimeStamp)/1e9;
						mInitGyo[1]+=(double)((event.values[1]+mLastGyo[1])/2)*(event.timestamp-mLastGyoTimeStamp)/1e9;
						mInitGyo[2]+=(double)((event.values[2]+mLastGyo[2])/2)*(event.timestamp-mLastGyoTimeStamp)/1e9;
					}
					mLastGyo[0]=event.values[0];
					mLastGyo[1]=event.values[1];
					mLastGyo[2]=event.values[2];
					mLastGyoTimeStamp=event.timestamp;
				}
				//如果时间大于初始化时间，则陀螺仪数值为每秒平均
				else{
					if(!isGyoReady){
						mInitGyo[0]/=(double)(mLastGyoTimeStamp-mGyoInitBeginTime)/1e9;
						mInitGyo[1]/=(double)(mLastGyoTimeStamp-mGyoInitBeginTime)/1e9;
						mInitGyo[2]/=(double)(mLastGyoTimeStamp-mGyoInitBeginTime)/1e9;
						isGyoReady = true;
					}
					//初始化阶段结束
					double gyodiffx=(mLastGyo[0]+event.values[0])/2-mInitGyo[0];
					double gyodiffy=(mLastGyo[1]+event.values[1])/2-mInitGyo[1];
					double gyodiffz=(mLastGyo[2]+event.values[2])/2-mInitGyo[2];
					//如果角速度过小默认为没有变化
					if(isAccReady&&gyodiffx*gyodiffx+gyodiffy*gyodiffy+gyodiffz*gyodiffz>1e-5){
						mGyoAngValue[0]=mGyoAngValue[0]+(event.timestamp-mLastGyoTimeStamp)*gyodiffx/1e9;
						mGyoAngValue[1]=mGyoAngValue[1]+(event.timestamp-mLastGyoTimeStamp)*gyodiffy/1e9;
						mGyoAngValue[2]=mGyoAngValue[2]+(event.timestamp-mLastGyoTimeStamp)*gyodiffz/1e9;
						
						// Adds the dot product of the angle increment with the unit gravity vector
						// (mInitAcc / mInitModSqrt), the turn about the vertical axis, so this
						// depends on the accelerometer branch having learned gravity.
						mAngleToNorth+=(mGyoAngValue[0]-mLastGyoAngValue[0])*mInitAcc[0]/mInitModSqrt;
						mAngleToNorth+=(mGyoAngValue[1]-mLastGyoAngValue[1])*mInitAcc[1]/mInitModSqrt;
						mAngleToNorth+=(mGyoAngValue[2]-mLastGyoAngValue[2])*mInitAcc[2]/mInitModSqrt;
						mLastGyoAngValue[0]=mGyoAngValue[0];
						mLastGyoAngValue[1]=mGyoAngValue[1];
						mLastGyoAngValue[2]=mGyoAngValue[2];
						
					}
					mLastGyo[0]=event.values[0];
					mLastGyo[1]=event.values[1];
					mLastGyo[2]=event.values[2];
					mLastGyoTimeStamp=event.timestamp;
					
				}
			}
		}
	};
	
	
	
	/**
	 * Every 200 post-window samples, computes per-axis mean and variance and accepts the mean as
	 * the new gravity when the phone looks stationary; e.g. mean (0, 0, 9.8), mod 96.04 against
	 * 95.5 (difference 0.54 < 1) with var 0.05 < 0.1 is accepted.
	 */
	private void ajustInitG(){
		//如果加速度采样满指定个数
		if(mCurAvgCnt>=mTotalAvgCnt){
			double avgx=0;
			double avgy=0;
			double avgz=0;
			double varx=0;
			double vary=0;
			double varz=0;
			//求均值
			for(int i=0;i<mCurAvgCnt;i++){
				avgx+=mAvgAcc[i*3+0];
				avgy+=mAvgAcc[i*3+1];
				avgz+=mAvgAcc[i*3+2];
			}
			avgx/=(double)mCurAvgCnt;
			avgy/=(double)mCurAvgCnt;
			avgz/=(double)mCurAvgCnt;
			
			//求方差
			for(int i=0;i<mCurAvgCnt;i++){
				varx+=(mAvgAcc[i*3+0]-avgx)*(mAvgAcc[i*3+0]-avgx);
				vary+=(mAvgAcc[i*3+1]-avgy)*(mAvgAcc[i*3+1]-avgy);
				varz+=(mAvgAcc[i*3+2]-avgz)*(mAvgAcc[i*3+2]-avgz);
			}
			varx/=(double)mCurAvgCnt;
			vary/=(double)mCurAvgCnt;
			varz/=(double)mCurAvgCnt;
			// Combined spread is the vector norm of the three per-axis variances, not their sum.
			double var = Math.sqrt(varx * varx + vary * vary + varz * varz);
			
			//重置计数
			mCurAvgCnt=0;
			double mod = avgx * avgx + avgy * avgy + avgz * avgz;
			/**如果模的变化小于1且方差小于0.1，或方差小于0.01*/
			if((Math.abs(mod-mInitMod)<1&&var<0.1)||var<0.01){
				mInitAcc[0]=avgx;
				mInitAcc[1]=avgy;
				mInitAcc[2]=avgz;
				mInitMod=mod;
				mInitModSqrt=Math.sqrt(mInitMod);
				// An accepted gravity update also zeroes the velocity estimate, treating the quiet
				// window as standing still.
				mEstimateSpeed[0]=0;
				mEstimateSpeed[1]=0;
				mEstimateSpeed[2]=0;
			
			}
		}
	}

	
	/**
	 * 根据GPS坐标和速度，初始化惯导模块
	 * @param mapCoor
	 * @param speed
	 */
	public void InitIns(MapCoordinate mapCoor, float speed) {
		// 初始化位置坐标
		pos = new MapCoordinate();
		
		MapCoordinate tmpPos = MainInfo.GetInstance().GetVNavi().VNInterfaceGetBindPos();
		// A bind position is used only when it is non-null with x above 1; otherwise the caller's
		// coordinate seeds pos.
		if (tmpPos != null && tmpPos.x > 1) {
			pos.x = tmpPos.x;
			pos.y = tmpPos.y;
		} else {
			pos.x = mapCoor.x;
			pos.y = mapCoor.y;
		}// 初始化速度
		v = speed;
		mAngleToNorth=0;
		//初始化方位角
		delta=dir[0];
		
		double x=0,y=-dir[1]*iPI,z=dir[2]*iPI,vy=(speed/3.6);
		// With x = 0 the vector reduces to (0, cos(y)·vy, −sin(y)·vy): the GPS speed in m/s tilted
		// by the negated pitch into device axes.
		double[] mGpsSpeed={Math.sin(x)*Math.cos(z)*vy,(Math.sin(x)*Math.cos(z)*Math.sin(y)+Math.cos(x)*Math.cos(y))*vy,(Math.sin(x)*Math.sin(z)*Math.cos(y)-Math.cos(x)*Math.sin(y))*vy};
		float mEstSpeed=(float)Math.sqrt(mEstimateSpeed[0]*mEstimateSpeed[0]+mEstimateSpeed[1]*mEstimateSpeed[1]+mEstimateSpeed[2]*mEstimateSpeed[2]);
		//根据速度大小设置GPS速度的融合比例
		float factor=speed/100;
		// Blend weight grows with speed: 36 km/h gives vy = 10 m/s and factor 0.36 unless the
		// estimate exceeds vy by over 5; at 54 km/h (vy = 15) factor is 1 when the estimate is at
		// most 15, replacing the estimate with GPS.
		if((vy>10&&vy>=mEstSpeed)||(mEstSpeed-vy)>5||factor>1)
			factor=1;
		mEstimateSpeed[0]=factor*mGpsSpeed[0]+(1-factor)*mEstimateSpeed[0];
		mEstimateSpeed[1]=factor*mGpsSpeed[1]+(1-factor)*mEstimateSpeed[1];
		mEstimateSpeed[2]=factor*mGpsSpeed[2]+(1-factor)*mEstimateSpeed[2];
	}
	
	/**
	 * Advances pos by one 0.05 s step, so it expects to be called about 20 times a second after
	 * InitIns has created pos.
	 */
	public void UpdatePosByGyroscope(){
		if (isGyroscopeWork) {
			// Converts the azimuth-based heading to a math angle counted from east, so 90 means
			// north and feeds the sine as the north component.
			angle =  (float) (90 - (delta - mInitAngle) + (mAngleToNorth * 180
					/ Math.PI));
		} else {
			angle =  90 - (dir[0] - mInitAngle);
		}
		double estSpeed = Math.sqrt(mEstimateSpeed[0] * mEstimateSpeed[0] + 
				mEstimateSpeed[1] * mEstimateSpeed[1] +	mEstimateSpeed[2] * mEstimateSpeed[2]);

		// Normalises to 0 to 360: an angle of −30 gives (−30 + 360) % 360 = 330.
		direction =  ((angle % 360) + 360) % 360;
		if(lastAngle==-1)
			lastAngle = direction;		
		northspeed = (float) (estSpeed * Math.sin(angle * iPI)); /* 最终正北方向的速度 */
		eastspeed = (float) (estSpeed * Math.cos(angle * iPI));  /* 最终正东方向的速度 */
		dnorth = northspeed * 0.05f; /* 经过时间1/20，算出沿正北方向走的距离 */
		deast = eastspeed * 0.05f; 	 /* 经过时间1/20，算出沿正东方向走的距离 */
		pos.x = pos.x + (int) (1000 * 3600 * deast / 85886);
		pos.y = pos.y + (int) (1000 * 3600 * dnorth / 109500);		
		// estSpeed is in m/s; multiplying by 3.6 stores v in km/h, matching the unit InitIns
		// receives.
		v =  (float) estSpeed*3.6f;
	}
	
	public void Resume() {
		sensorManager.registerListener(sensorEventListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
		// registerListener returns false when the sensor cannot be registered, so isGyroscopeWork
		// decides whether the heading uses gyro yaw or the raw orientation azimuth.
		isGyroscopeWork = sensorManager.registerListener(sensorEventListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
				SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(sensorEventListener, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}
	
	
	public void Destroy() {
		sensorManager.unregisterListener(sensorEventListener);
	}
	
	/**
	 * 陀螺仪方位校准
	 */
	public void Bind(){
		// Two-stage alignment: the first call records the starting bind position; later calls wait
		// until the vehicle is more than BIND_DIST (in GetLonLatDist's units) from that start and
		// from both ends of the current route segment.
		if(mDirBind == false)
		{
			if(firstBindPos==null){

				firstBindPos = new MapCoordinate();
				
				MapCoordinate tmpPos = MainInfo.GetInstance().GetVNavi().VNInterfaceGetBindPos();
				if (tmpPos != null && tmpPos.x > 1) {
					firstBindPos.x = tmpPos.x;
					firstBindPos.y = tmpPos.y;
				} else {
					firstBindPos = null;
				}		
				
			}else{
				curBindPos = new MapCoordinate();
				MapCoordinate tmpPos = MainInfo.GetInstance().GetVNavi().VNInterfaceGetBindPos();
				if (tmpPos != null && tmpPos.x > 1) {
					curBindPos.x = tmpPos.x;
					curBindPos.y = tmpPos.y;
				} else {
					curBindPos = null;
				}				
				MapCoordinate[] posArray = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine();
				int index = MainInfo.GetInstance().GetVNavi().VNInterfaceGetBingNextPoint();
				// index > 0 is required because posArray[index - 1] is read below.
				if (firstBindPos != null && curBindPos != null && posArray != null && index > 0
						&& index < posArray.length) {
					
					if (GisToolSet.GetLonLatDist(firstBindPos, curBindPos) > BIND_DIST
							&& GisToolSet.GetLonLatDist(posArray[index], curBindPos) > BIND_DIST
							&& GisToolSet.GetLonLatDist(posArray[index - 1], curBindPos) > BIND_DIST) {
						// Offset between what the orientation sensor reports and the route
						// segment's direction; mDirBind then stops further binding until
						// setInitStart(false) clears it.
						mInitAngle = (int)(dir[0]-PubFunction.GetLineAngle(curBindPos,posArray[index]));
						
						Message msg=new Message();
						msg.arg1=0;
						m_hInsHandler.sendMessage(msg);
						mDirBind = true;
					}
				} 		
			}		
		}
	}
	private boolean mDirBind = false;
	private boolean isGyroscopeWork = false;
	private boolean mSensorAvailable = false;
	
	private static final double PI=3.141592653589793;
	
	private float[] dir = new float[3];
	
	private Handler m_hInsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				int angle=Math.abs(mInitAngle);
				if(angle > 180)
					angle =360 - angle;
				//引巡航 陀螺仪校准
				Toast.makeText(mContext, "惯性导航准备就绪 ", 3000).show();
				break;
			}
		}
	};
	
	
	/**
	 * Inverse Gauss-Krüger projection in 3-degree zones: the zone number is X divided by 1,000,000
	 * and the false easting is zone·1,000,000 + 500,000; e.g. X = 39,500,000 gives zone 39,
	 * central meridian 117°, and xval 0. Returns {longitude, latitude} in degrees.
	 */
	public double[] GaussToBL(double X,double Y)
	{
		double[] output=new double[2];
		 int ProjNo; int ZoneWide; //带宽
		 double longitude1=0,latitude1=0, longitude0, X0,Y0, xval,yval;
		 double a,f,e1,e2,ee,NN,T,C,M,D,R,u,fai,iPI;
		 iPI = 0.0174532925199433; //π/180
		 ZoneWide = 3; //3度带宽
		 a = 6378140.0; f=1/298.257; //80年西安坐标系参数
		 ProjNo = (int)(X/1000000L) ; //查找带号
		 longitude0 = ProjNo * ZoneWide ; //中央经线
		 longitude0 = longitude0 * iPI ;//中央经线
		 X0 = ProjNo*1000000L+500000L;
		 Y0 = 0;
		 xval = X-X0; yval = Y-Y0; //带内大地坐标
		 e2 = 2*f-f*f;
		 e1 = (1.0-Math.sqrt(1-e2))/(1.0+Math.sqrt(1-e2));
		 ee = e2/(1.0-e2);
		 M = yval;
		 u = M / (a*(1.0-e2/4.0 - 3*e2*e2/64.0 - 5.0*e2*e2*e2/256.0));
		 fai = u + (3*e1/2.0-27.0*e1*e1*e1/32.0)*Math.sin(2*u) + (21.0*e1*e1/16 - 55.0*e1*e1*e1*e1/32)*Math.sin(4*u)+(151.0*e1*e1*e1/96)*Math.sin(6*u)+(1097*e1*e1*e1*e1/512)*Math.sin(8*u);
		 C = ee * Math.cos(fai)*Math.cos(fai);
		 T = Math.tan(fai)*Math.tan(fai);
		 NN = a / Math.sqrt(1.0 - e2 * Math.sin(fai) * Math.sin(fai));
		 R = a*(1-e2)/Math.sqrt( (1-Math.sin(fai)*e2*Math.sin(fai))*(1-Math.sin(fai)*e2*Math.sin(fai))*(1-Math.sin(fai)*e2*Math.sin(fai)));
		 D = xval/NN;
		 //计算经度(Longitude) 纬度(Latitude)
		 longitude1 = longitude0+(D-(1+2*T+C)*D*D*D/6+(5-2*C+28*T-3*C*C+8*ee+24*T*T)*D*D*D*D*D/120)/Math.cos(fai);
		 latitude1 = fai -(NN*Math.tan(fai)/R)*(D*D/2-(5+3*T+10*C-4*C*C-9*ee)*D*D*D*D/24
		+(61+90*T+298*C+45*T*T-256*ee-3*C*C)*D*D*D*D*D*D/720);
		//转换为度 DD
		output[0] = longitude1 / iPI;
		output[1] = latitude1 / iPI;
		return output;

	}
	
	/**
	 * Forward projection in 6-degree zones: longitude 116.4 gives zone 19, central meridian 19·6 +
	 * 3 = 117° (ZoneWide/2 is integer 3) and X0 = 1,000,000·20 + 500,000 = 20,500,000. Returns
	 * {easting, northing}.
	 */
	public double[] BLToGauss(double longitude,double latitude)
	{
		 int ProjNo; int ZoneWide; //带宽
		 double longitude1, latitude1, longitude0, X0,Y0, xval,yval;
		 double a,f,e2,ee,NN,T,C,A,M,iPI; //针对克拉索夫斯基椭球体
		 iPI = 0.0174532925199433; //π/180
		 ZoneWide = 6; //6度带宽
		 a = 6378245.0; f=1.0/298.3; //54年北京坐标系参数
		 ProjNo = (int)(longitude / ZoneWide) ;
		 longitude0 = ProjNo * ZoneWide +ZoneWide/2 ; //原点经度
		 longitude0 = longitude0 * iPI ;
		 longitude1 = longitude ;//经度转换为弧度
		 longitude1 = longitude1 * iPI ;
		 latitude1 = latitude ;
		 latitude1 = latitude1 * iPI ;
		 e2 = 2*f-f*f;
		 ee=e2/(1-e2);
		 NN=a/Math.sqrt(1-e2*Math.sin(latitude1)*Math.sin(latitude1));
		 T=Math.tan(latitude1)*Math.tan(latitude1);
		 C=ee*Math.cos(latitude1)*Math.cos(latitude1);
		 A=(longitude1-longitude0)*Math.cos(latitude1);
		 M=a*((1-e2/4-3*e2*e2/64-5*e2*e2*e2/256)*latitude1-(3*e2/8+3*e2*e2/32+45*e2*e2*e2/1024)*Math.sin(2*latitude1)+(15*e2*e2/256+45*e2*e2*e2/1024)*Math.sin(4*latitude1)-(35*e2*e2*e2/3072)*Math.sin(6*latitude1));
		 xval = NN*(A+(1-T+C)*A*A*A/6+(5-18*T+T*T+72*C-58*ee)*A*A*A*A*A/120);
		 yval = M+Math.tan(latitude1)*NN*(A*A/2+(5-T+9*C+4*C*C)*A*A*A*A/24 +(61-58*T+T*T+600*C-330*ee)*A*A*A*A*A*A/720);
		 X0 = 1000000L*(ProjNo+1)+500000L;
		 Y0 = 0; 
		 xval = xval+X0; yval = yval+Y0;
		 double []  VWL={xval,yval};
		 return VWL;	
	}
	
	/**
	 * Same heading logic as UpdatePosByGyroscope, but with a caller-given speed in km/h and step
	 * time; it returns a new coordinate and leaves this.pos unchanged, though it overwrites the
	 * angle and speed fields. E.g. 36 km/h at angle 90 for 1 s moves 10 units of distance north
	 * before scaling.
	 */
	public MapCoordinate GetFixPos(MapCoordinate mMpCoor , int mNSpeed ,float time){
		MapCoordinate pos=new MapCoordinate();
		if (isGyroscopeWork) {
			angle =  (float) (90 - (delta - mInitAngle) + (mAngleToNorth * 180
					/ Math.PI));
		} else {
			angle =  90 - (dir[0] - mInitAngle);
		}
		northspeed = (float) (mNSpeed * Math.sin(angle * iPI)/3.6); /* 最终正北方向的速度 */
		eastspeed = (float) (mNSpeed * Math.cos(angle * iPI)/3.6);  /* 最终正东方向的速度 */
		dnorth = northspeed * time; /* 经过时间time，算出沿正北方向走的距离 */
		deast = eastspeed * time; 	 /* 经过时间time，算出沿正东方向走的距离 */
		pos.x=mMpCoor.x+(int)(1000 * 3600 * deast / 85886);
		pos.y=mMpCoor.y+(int)(1000 * 3600 * dnorth / 109500);
		return pos;
	}

	
	public void UpdatePosByRoute(){
		
		if(lastBindPos==null)
		{
			lastBindPos =  new MapCoordinate();
		}
		MapCoordinate bind=MainInfo.GetInstance().GetVNavi().VNInterfaceGetBindPos();
		if(bind!=null&&bind.x>1){
			// Snaps only when both x and y changed since the last snap and UpdatePosByGyroscope
			// has set lastAngle; setPos copies into pos, so InitIns must have run.
			if(lastBindPos.x!=bind.x&&lastBindPos.y!=bind.y&&lastAngle!=-1)
			{
				// A queued node whose angle is within 10 degrees of the current direction wins
				// over the bind position and is consumed; lastBindPos is not updated on this path.
				if(list!=null&&list.size()>0&&Math.abs(this.direction-list.get(0).angle)<10)
				{
					setPos(list.get(0).pos);
					lastAngle = this.direction;
					list.remove(0);
				}else
				{
					this.setPos(bind);
					lastBindPos.x = bind.x;
					lastBindPos.y = bind.y;
				}
			}
		}
	}
}
