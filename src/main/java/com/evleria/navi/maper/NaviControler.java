/*
 * Hosts the map and navigation screen. It attaches a shared map view and reads a setup code and
 * extras from the launching intent. It then drives a mode state machine over map browsing, POI
 * display, route preview, text route, taxi, simulated navigation and GPS navigation. Route
 * planning runs on a background thread against the navigation engine; results come back through
 * VNCallBack, which picks the map form that handles keys, menus and drawing for the current mode.
 * Location and satellite broadcasts feed the panel manager, the satellite view and the engine,
 * while onPause and onResume suspend and resume GPS, the engine and the screen lock.
 */
package com.evleria.navi.maper;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.api.ApiManipulate;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.MainPage;
import com.evleria.navi.data.MapFormBase;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.RegionNode;
import com.evleria.navi.data.VNInterface;
import com.evleria.navi.maper.panels.DialogManager;
import com.evleria.navi.maper.panels.MapPanelManager;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.pub.CommonDefination;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class NaviControler extends MapFormBase {

	/**
	 * Setup codes double as mode ids: the intent's "setupcode" extra picks the start mode, and
	 * m_iCurStatus and m_iOldStatus hold these values. SETUPCODE_EXIT as a source mode in
	 * onModeChange is replaced by the previous mode; as a target it falls into that method's
	 * teardown branch.
	 */
	static final int SETUPCODE_EXIT = 101;
	public static final int SETUPCODE_MAPPOI = 7;
	public static final int SETUPCODE_MAPSHOW = 12;
	public static final int SETUPCODE_MAPXP = 6;
	public static final int SETUPCODE_RTAXI = 5;
	public static final int SETUPCODE_RTEXT = 4;
	public static final int SETUPCODE_RTEXT_SHOW = 11;
	public static final int SETUPCODE_VNGPS = 1;
	public static final int SETUPCODE_VNRPV = 3;
	public static final int SETUPCODE_VNRPV_ = 33;
	public static final int SETUPCODE_VNSIM = 2;
	public static int NAVI_POSITION_SUCCESS = 101;

	/**
	 * True while the satellite sky dialog is shown; exchangView flips it, and the key handlers
	 * send keys to m_skyView while it is set.
	 */
	private boolean mbToGpsView = false;
	protected LinearLayout m_MapLayout;
	
	HelloMap m_Map;

	VNInterface m_NaviEngine;

	private MapForm m_CurForm;

	/**
	 * A re-navigation bind callback in a non-simple GPS form clears this. The next successful
	 * route then calls backToCenter instead of centering on the start point, and sets it again.
	 */
	private boolean m_bMove2Center = true;

	/**
	 * Set when switching to GPS navigation, so that the first accepted GPS fix plans a route from
	 * that fix. Cancel, timeout and the path-start callback also clear it.
	 */
	public boolean m_bNaviGetStart = false;
	private boolean m_bStartByUser = false;
	private FrameLayout container;


	public void setM_bStartByUser(boolean startByUser) {
		m_bStartByUser = startByUser;
	}

	/**
	 * Current and previous mode; onModeChange writes both, and a -1 target falls back to the
	 * previous one.
	 */
	private int m_iCurStatus = SETUPCODE_MAPXP;
	private int m_iOldStatus = SETUPCODE_MAPXP;
	//暂停时保存的地图中心坐标
	MapCoordinate m_CoorCenter = new MapCoordinate();
	/**
	 * Guards ReStartGPS and StopGPS so the location receiver and status listener are registered
	 * and unregistered in pairs.
	 */
	private boolean m_bGPSStopped = true;
	/**
	 * Set by StopGPS so that a GPS_EVENT_STOPPED arriving afterwards does not call StopGPS again;
	 * the listener resets it.
	 */
	private boolean m_bStop = false;
	private LocationManager mLocationManager = null;

	private MapPanelManager m_MPManger = null; 
	
	KeyguardManager.KeyguardLock m_KeyLock = null; 
	/**
	 * Tracks a closed flip, detected from configuration strings containing "flip=2"; while set,
	 * the center key asks for dialog 288.
	 */
	private boolean m_bFlipColsed = false;
    
	public int getM_iCurStatus() {
		return m_iCurStatus;
	}
	
	
	public SimpNaviView GetSNView()
	{
		return m_simpleView;
	}
	
	public void ClearSNView()
	{
		m_simpleView = null;
	}


	/**
	 * 获得当前地图窗口
	 * 
	 * @return MapForm 当前页面
	 */
	public MapForm GetCurentMapForm() {
		return m_CurForm;
	}
	public MapPanelManager getMPManager(){
		return m_MPManger;
	}
	public Handler GetHandler4Mode() {
		return m_Handlermode;
	}
	public Handler getM_HandlerMenu() {
		return m_HandlerMenu;
	}


	private int viewWidth=0;
	private int viewHeight=0;
	
	public int getViewWidth() {
		return viewWidth;
	}


	public int getViewHeight() {
		return viewHeight;
	}
	/**
	 * Count of satellites used in the last fix. It is recounted on each satellite status event and
	 * zeroed when GPS stops.
	 */
	private byte gpsNum = 0x00;
	public byte getGpsNum() {
		return gpsNum;
	}
	public void setGpsNum(byte gpsNum) {
		this.gpsNum = gpsNum;
	}
	private static byte GPS_DISCONNECTED = 0x00; // 0表示gps处于没有连接状态
	private byte gpsStatus = GPS_DISCONNECTED;

	public byte getCurGPSStatus() {
		return gpsStatus;
	}

	private boolean m_bPaused = false;

	/**
	 * Registers locationReceiver for fixes, network fixes, the "ExitSystem" broadcast and
	 * configuration changes, and adds the GPS status listener. The m_bGPSStopped guard makes
	 * repeated calls do nothing, and the location manager is looked up on first use.
	 */
	public void ReStartGPS() {
		if (m_bGPSStopped) {
			if (mLocationManager == null) {
				mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			}
			if (mLocationManager != null) {
				// 注册广播
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION_RECEIVELOCATION);
				filter.addAction(ACTION_LOCATION_NET);
				filter.addAction("ExitSystem");
				filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
				registerReceiver(locationReceiver, filter);
				
				mLocationManager.addGpsStatusListener(gpssvlistener);
			}
			m_bGPSStopped = false;
		}
	}

	/**
	 * Undoes ReStartGPS only when it had registered. m_bStop tells the status listener that the
	 * stop came from here.
	 */
	public void StopGPS() {
		if (!m_bGPSStopped) {
			if (mLocationManager != null) {
				m_bStop = true;
				// 注销广播
				unregisterReceiver(locationReceiver);
				
				mLocationManager.removeGpsStatusListener(gpssvlistener);
			}
			m_bGPSStopped = true;
		}
	}

	public int GetPosState() {
		return m_nPosState;
	}

	/**
	 * Sets up the screen from the launching intent. If MainInfo rejects the context or has no map,
	 * the activity finishes; the no-map case returns to MainPage. Otherwise it attaches the map
	 * and applies the screen lock. It copies intent data into shared state, downgrades route modes
	 * that lack a start or end point to map browsing, and enters the chosen mode. It then
	 * registers the media and battery receiver and acts on the extras "despoint", "continue",
	 * "dialog", "ugcx" and "code".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration happens before the context check, so MainInfo already refers to this
		// instance when CheckContext runs.
		MainInfo.GetInstance().setNaviControler(this);
		if (!MainInfo.GetInstance().CheckContext(this)) {
			StopGPS();
			finish();
			return;
		}
		 
		if(MainInfo.GetInstance().GetUserDataManager().GetCurPos()==null){
			MainInfo.GetInstance().startAssistedPos();
		}
				
		m_bPaused = false;

		// no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.uimapnavier);
		
		Intent in = getIntent();
		Bundle bundle = in.getExtras();
		
			m_MapLayout = (LinearLayout) findViewById(R.id.mapnavilayout);
			container = (FrameLayout) findViewById(R.id.container);
			
			m_Map = MainInfo.GetInstance().GetMap();
			
			// Without the shared map there is nothing to show: the activity finishes and brings
			// MainPage to the top with the "noannounce" extra.
			if(m_Map == null) {
				finish();
				Intent myIntent = new Intent();
			    myIntent.setClass(this, MainPage.class);
			    myIntent.putExtra("extra", "noannounce");
			    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(myIntent);
			} else {
				MainInfo.GetInstance().NightModeUpdate();
				MainInfo.GetInstance().NightModeSet();//白天黑夜切换
				
				MainInfo.GetInstance().AddMapView(m_MapLayout);
				m_MapLayout.addView(m_Map, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));

				boolean portrait;
				// With the screen-lock feature on and the system auto-rotate setting reading 0,
				// the lock is set to the current orientation: 2 for landscape, 1 otherwise. A
				// missing setting leaves nScreenSetting at -1, so the stored lock is kept. A
				// stored lock of 2 then requests landscape, and any other locked value requests
				// portrait.
				if (MainInfo.GetInstance().IsFunctionWork_ScreenLock()) {
				
					int nScreenSetting=-1;
					try {
						nScreenSetting = Settings.System.getInt(getContentResolver(), "accelerometer_rotation");
					} catch (Settings.SettingNotFoundException e) {
						e.printStackTrace();
					}
					
					if(nScreenSetting == 0) {//系统关闭了自动旋转
						int orientation = getResources().getConfiguration().orientation;
						
						if(orientation == Configuration.ORIENTATION_LANDSCAPE) //当前横屏
							MainInfo.GetInstance().SetScreenLock(2);
						else
							MainInfo.GetInstance().SetScreenLock(1);
					}
					
					if (MainInfo.GetInstance().IsScreenLocked()) {
						if (MainInfo.GetInstance().GetScreenLock() == 2)
							portrait = false;
						else
							portrait = true;
					
						if (!portrait)
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						else
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				} 
				// The panel manager must exist before the setup switches below, which read its
				// state and post to its handler.
				m_MPManger = new MapPanelManager(NaviControler.this, container);
				m_MPManger.SetState(3, NaviControler.this);
				m_Map.reset(false);
				// parse setup parameter
				m_iCurStatus = in.getIntExtra("setupcode", SETUPCODE_MAPXP);				
				
				// road_id is read only by the SETUPCODE_VNRPV_ branch below, which draws the route
				// line with that id.
				road_id = in.getIntExtra("road_id", 0);//调用规划
				
				// This first pass only copies intent data into shared state: route end points, a
				// POI, or a keyword search. The mode itself is entered by the second switch.
				switch (m_iCurStatus) {
				case SETUPCODE_VNRPV:
					//规划路线接口
					showRoute();
					break;
				case SETUPCODE_MAPPOI:
					//搜索POI接口
					showPoi();
					break;
				case SETUPCODE_MAPSHOW:
                    //搜索关键字接口
					if (null != bundle)
					{
						String info = bundle.getString("name");
						if (null != info)
						{
							if(!bundle.getBoolean("success", false))
								Toast.makeText(this, "未找到您输入的城市，默认在当前城市搜索", 1000).show();
							searchKey(info);
						}
						
					}
					break;
				}
//显示导航线路
				MapCoordinate CoorStart = MainInfo.GetInstance().GetMapAddons().GetCurSartPoint();
				MapCoordinate CoorEnd = MainInfo.GetInstance().GetMapAddons().GetCurEndPoint();
				
					// Any mode that needs a route is downgraded to map browsing when either end
					// point is missing. This is what lets the SETUPCODE_VNRPV branch below read
					// CoorEnd without a null check.
					if ((CoorStart == null || CoorEnd == null)
							&& (SETUPCODE_VNGPS == m_iCurStatus
									|| SETUPCODE_VNSIM == m_iCurStatus
									|| SETUPCODE_VNRPV == m_iCurStatus
									|| SETUPCODE_VNRPV_ == m_iCurStatus
									|| SETUPCODE_RTEXT == m_iCurStatus || SETUPCODE_RTAXI == m_iCurStatus
									)) {
						m_iCurStatus = SETUPCODE_MAPXP;
					}
					// The engine callback is attached here and again in onStart, so route results
					// reach VNCallBack.
					m_NaviEngine = MainInfo.GetInstance().GetVNavi();
					m_NaviEngine.SetCallBack(this);
					// show start & end
					
					if (SETUPCODE_RTEXT != m_iCurStatus && SETUPCODE_RTEXT_SHOW != m_iCurStatus) {
						// Text route modes get their text line from VNCallBack or ShowRoute
						// instead, so only the other modes draw the navigation line and end
						// markers here.
						MainInfo.GetInstance().GetMapAddons().AddNaviLine();
						MainInfo.GetInstance().GetMapAddons().ShowEndPoint();
						MainInfo.GetInstance().GetMapAddons().ShowStartPoint();
					}
					
					
					// Screen size minus Constant.TIPHEIGHT. getViewWidth and getViewHeight hand
					// these values to the simple navigation view.
					viewWidth = getResources().getDisplayMetrics().widthPixels;
					viewHeight = getResources().getDisplayMetrics().heightPixels - Constant.TIPHEIGHT;
					// Enters the chosen mode. GPS, simulation, text and taxi modes start planning
					// through getNaviData and get their map form later from VNCallBack, while the
					// browsing and preview modes create a MapFormExplorer at once.
					switch (m_iCurStatus) {
					case SETUPCODE_VNGPS:
						m_Map.setZoom(DEFAULT_NAVIMAP_ZOOM);
						getNaviData(CommonDefination.VN_MODE_NV, CoorStart, CoorEnd);
						break;
					case SETUPCODE_VNSIM:
						m_Map.RemoveAllObjs();
						m_Map.setZoom(DEFAULT_NAVIMAP_ZOOM);
						getNaviData(CommonDefination.VN_MODE_NV_SIM, CoorStart, CoorEnd);
						break;
					case SETUPCODE_VNRPV:
						m_CurForm = new MapFormExplorer(this, SETUPCODE_VNRPV);	
						m_CurForm.update();
						m_Map.MapSetCenter(CoorEnd.x, CoorEnd.y);
						m_CurForm.SetCenter(CoorEnd.x, CoorEnd.y);
						ShowRoute();
						m_Map.Redraw();
						break;
					case SETUPCODE_RTEXT:
						getNaviData(CommonDefination.VN_MODE_NV_TEXT, CoorStart, CoorEnd);
						break;
					case SETUPCODE_RTAXI:
						getNaviData(CommonDefination.VN_MODE_NV_TAXI, CoorStart, CoorEnd);
						break;
					case SETUPCODE_MAPXP:
						m_CurForm = new MapFormExplorer(this, SETUPCODE_MAPXP);
						// redraw
						m_CurForm.update();
						break;
					case SETUPCODE_MAPPOI:
						m_CurForm = new MapFormExplorer(this, SETUPCODE_MAPXP);
						
						ShowPOI();
						
						m_CurForm.update();
						
						// Toggles panel bit 0x40. When the bit is already set, the panel handler
						// gets -1; otherwise it gets the state with the bit added. ShowPOIForMap
						// uses the same toggle.
						int tmpstat = m_MPManger.GetState();
						if((tmpstat&0x40)>0){
							tmpstat = -1;
						}else{
							tmpstat |= 0x40;
						}
		                Handler m_Handler = m_MPManger.GetHandler();
		                m_Handler.sendMessage(m_Handler.obtainMessage(tmpstat));
		                
						break;
					case SETUPCODE_MAPSHOW:
						m_CurForm = new MapFormExplorer(this, SETUPCODE_MAPSHOW);
						m_CurForm.update();
						// With no position yet, the last GPS fix known to the system is stored and
						// shown, and the state becomes LOC_LASTPOS. If the system has no such fix,
						// nothing changes.
						if(m_nPosState == POS_NOTSET) {
						if (null == mLocationManager)
							mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						Location loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
						
						if(loc != null) {					
							MapCoordinate coor = MainInfo.GetInstance().GetGisEncoder().GetGPSRes(loc, null);
							
							MainInfo.GetInstance().GetUserDataManager().SetCurPos(coor);

							MapFormExplorer.SetCurPoint(m_CurForm, coor);							
							if(m_MPManger != null) {
								m_MPManger.ReSet();								
							}
							m_nPosState = LOC_LASTPOS;
							Toast.makeText(this,"途语提示：\n\t显示上次位置.", Toast.LENGTH_LONG).show();
						}
						} else {
							// Otherwise bit 0x2000 is added and sent to the panel handler. This
							// happens only when the bit is clear and the position came from
							// network or GPS, the states above LOC_LASTPOS; the network-fix
							// receiver applies the same rule.
							int tmpstat1 = m_MPManger.GetState();
							if((tmpstat1&0x2000)>0){
							} else {
								if(m_nPosState > LOC_LASTPOS) {
									tmpstat1 |= 0x2000;
					                m_Handler = m_MPManger.GetHandler();
					                m_Handler.sendMessage(m_Handler.obtainMessage(tmpstat1));										
								}
							}
						}
						break;
					case SETUPCODE_VNRPV_:
						m_CurForm = new MapFormExplorer(this, SETUPCODE_VNRPV_);
						m_CurForm.update();
						if (CoorEnd != null) {
							m_Map.MapSetCenter(CoorEnd.x, CoorEnd.y);
							m_CurForm.SetCenter(CoorEnd.x, CoorEnd.y);
						}
						MainInfo.GetInstance().GetMapAddons().AddRouteLine(road_id);
						m_Map.Redraw();
						break;
					}

				// Media removal, unmount or bad removal exits the application. A battery change
				// warns once when the charge falls below 20 percent.
				m_BR = new BroadcastReceiver() {
	                @Override
	                public void onReceive(Context context, Intent intent) {
	                    if(intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
	                    		|| intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) 
	                    		|| intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL))
	                    {
	                    	Toast.makeText(context, R.string.toast_prompt_SD_out, Toast.LENGTH_LONG).show();
	    					MainInfo.GetInstance().Exit();
	    					finish();
	                    } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
	                        // The percentage is level*100/scale with integer division. A level of
	                        // 39 on a scale of 200 gives 19 and triggers the toast; 40 gives 20
	                        // and does not. The static flag keeps the toast from repeating, and
	                        // this class never clears it.
	                        int level =intent.getIntExtra("level",0);
	                        int scale = intent.getIntExtra("scale", 100);
	                        if((level*100)/scale<20 && !m_bShowLowBettery){
		            			Toast.makeText(NaviControler.this, getString(R.string.toast_prompt_electrisity_low) + (level*100)/scale+"%", 2000).show();
	                            m_bShowLowBettery = true;
	                        }
	                    }
	                }
	            };
	            // A filter with the "file" data scheme only matches intents carrying a file URI,
	            // which battery broadcasts lack. The same receiver is therefore registered a
	            // second time with a plain battery filter.
	            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
	            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
	            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
	            intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
	            intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
	            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
	            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
				intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	            intentFilter.addDataScheme("file");
	            registerReceiver(m_BR, intentFilter);
	            registerReceiver(m_BR, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	            
	            // 设置终点
	    		if (null != bundle && bundle.getBoolean("despoint", false))
	    		{
	    			MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(new OpDB(this).getDesPoint());
	    		}
	    		// The "continue" extra opens dialog 298, and a "dialog" extra opens the dialog
	    		// with that id. Ids of 0x100 and above are built by DialogManager.
	    		if (null != bundle && bundle.getBoolean("continue", false))
	    		{
	    			showDialog(298);
	    		}
	    		if (null != bundle && bundle.containsKey("dialog"))
	    		{
	    			showDialog(bundle.getInt("dialog"));
	    		}
	    		//移动地图中心点
	    		Bundle b = getIntent().getExtras();
	    		if (null != b)
	    		{
	    			// A non-zero "ugcx" extra recenters the map on ("ugcx", "ugcy"); a missing key
	    			// reads as 0 and is ignored.
	    			if (0 != b.getInt("ugcx"))
	    			{
	    				m_Map.MapSetCenter(b.getInt("ugcx"),b.getInt("ugcy"));
	    			}
	    		}
	    		// 其他程序经APIMain启动地图时所带的code
	    		if (null != bundle && bundle.containsKey("code"))
	    		{
	    			// Intents carrying "code" are queued to m_HandlerLauchByAPI on this thread, so
	    			// they are handled only after onCreate returns.
	    			m_HandlerLauchByAPI.sendMessage(m_HandlerLauchByAPI.obtainMessage(0, in));
	    		}
			}
	}

	/**
	 * Any touch first shows the form's map cursor and then goes to the panel manager. The
	 * activity's normal dispatch runs only when the panels do not consume it; since bRes starts
	 * false, the panel manager is always asked.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bRes=false;
		if (null!= m_CurForm) m_CurForm.ShowMapCur(true);

		if(!bRes)
		{
			bRes = m_MPManger.dispatchTouchEvent(ev);
		}
		if(!bRes) bRes = super.dispatchTouchEvent(ev);
		
		return bRes;
	}
	

	/**
	 * Starts route planning unless either end point is missing or a plan is already loading. It
	 * pauses position feeding, shows the progress dialog, sets m_bLoading, and runs setConfig and
	 * VNInterfaceLoadNaviData on a new thread. The result arrives through VNCallBack, which clears
	 * m_bLoading; cancelling the progress dialog clears it too.
	 */
	private void getNaviData(final int nStatus, final MapCoordinate coorStart,
			final MapCoordinate coorEnd) {

		if (null == coorStart || null == coorEnd || m_bLoading)
			return;
		if (null != m_tNavi)
			m_tNavi.Pause();

		startAnim();
		m_bLoading = true;
		thrd = new Thread() {
			@Override
			public void run() {
				// set configuration
				setConfig();
				
				// In debug mode the start point, each non-null waypoint and the end point are
				// printed and added to MainInfo's log before loading.
				if(MainInfo.GetInstance().IsFunctionWork_Debug())
				{
					String Info = "getNaviData: VNInterfaceLoadNaviData X1="+coorStart.x+" Y1="+coorStart.y;
					ArrayList<PoiBase> pojList = MainInfo.GetInstance().GetMapAddons().getPojList();
					if (pojList != null) {
						for (int i = 0; i < pojList.size(); i++) {
							if (pojList.get(i) != null) {
								Info += "途径点: x=" + pojList.get(i).x
										+ " y=" + pojList.get(i).y;
							}
						}
					}
					Info += " X2="+coorEnd.x+" Y2="+coorEnd.y;
					System.out.println(Info);
					MainInfo.GetInstance().LogAdd(Info);
				}
				
				m_NaviEngine.VNInterfaceLoadNaviData(nStatus, coorStart,
						coorEnd);
				// Text route mode resets the panel's route result once loading returns.
				if (m_iCurStatus == SETUPCODE_RTEXT && m_MPManger !=null) {
					m_MPManger.ReSetRBResult();
				}
			}
		};
		thrd.start();
	}

	public void startNavi(int nStatus, MapCoordinate coorStart,
			MapCoordinate coorEnd) {
		getNaviData(nStatus, coorStart, coorEnd);
	}

	/**
	 * Both progress dialogs are removed before the planning one is shown, so only the planning
	 * dialog stays up.
	 */
	public void startAnim() {
		ClearDialogs();
		showDialog(DIALOG_NAVI_PROGRESS);
	}

	

	/**
	 * Reattaches this activity as the engine callback each time it becomes visible; onDestroy
	 * detaches it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		m_NaviEngine = MainInfo.GetInstance().GetVNavi();
		m_NaviEngine.SetCallBack(this);
	}

	/**
	 * Unless onPause has already paused the session, the position thread is stopped and the engine
	 * suspended. The map-show form is cleared, the zoom is saved to OpDB, and the panels and
	 * progress dialogs are closed.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (false == m_bPaused) {
			if (null != m_tNavi) {
				m_tNavi.Stop();
				m_tNavi = null;
			}
			if (null != m_NaviEngine)
			{
				m_NaviEngine.VNInterfaceSuspend();
			}
		}

		
		if (m_CurForm != null) {
			if(m_iCurStatus==SETUPCODE_MAPSHOW){
				m_CurForm.Clear();
			}
		}
		
		OpDB db = new OpDB(this);
		db.updateMapZoom(m_Map.getZoom());

		m_MPManger.OnStop();

		ClearDialogs();
	}

	/**
	 * Releases receivers and views, and saves the map center through OpDB. It stops the position
	 * thread and the engine, detaches the callback, and closes the panels. MainInfo is finalized
	 * only when an exit was requested.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != m_BR) unregisterReceiver(m_BR);
		m_BR = null;
		locationReceiver = null;
		gpssvlistener = null;
		if(m_MapLayout != null)
			m_MapLayout.removeAllViews();
		mLocationManager = null;
		if (m_CurForm != null) {
			m_CurForm.Clear();
			m_CurForm.destroy();
			m_CurForm = null;
		}
		
		OpDB db = new OpDB(this);
		
		// m_CoorCenter holds the center taken in the last onPause; it keeps its initial value if
		// no pause has happened.
		int x = m_CoorCenter.x;
		int y = m_CoorCenter.y;
		db.updCenterPoints(x, y); // save last map position
		
		if (null != m_tNavi) {
			m_tNavi.Stop();
			m_tNavi = null;
		}
		
		if (null != m_NaviEngine) {
			m_NaviEngine.VNInterfaceStopVN();
			m_NaviEngine.SetCallBack(null);
		}
		
		if (m_MPManger != null) {
			m_MPManger.CloseAll();
		}
		MainInfo.GetInstance().SetAutoCheck(true);
		
		if( MainInfo.GetInstance().IsExit() )
		{
			MainInfo.GetInstance().finalize();
		
		}
	}	

	/**
	 * Ids 2 and 3 are built in onCreateDialog; ids of 0x100 and above belong to DialogManager.
	 */
	private static final int DIALOG_NAVI_PROGRESS = 3;

	/**
	 * 创建对话框
	 * 
	 * @param id
	 *            对话框标识
	 * @return View 对话框
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Ids of 0x100 and above go to DialogManager first. If it returns null, the id is removed,
		// and since the switch has no case for it, null is returned. Ids 279, 280 and 295 sent
		// through m_Handler take this route.
		Dialog dlg = null;

		if (id >= 0x100) {
			 dlg = DialogManager.onCreateDialog(this, id);
			if (null != dlg)
				return dlg;
			else {
				removeDialog(id);
			}
		}
		switch (id) {
		// Positioning dialog. A shared timer closes it after the delay chosen in settings,
		// Constant.delays[n] seconds, with any earlier timer cancelled first; an entry of 30 gives
		// 30000 ms. A user cancel stops the timer and the engine, and returns route modes to map
		// browsing.
		case DIALOG_POSITION_PROGRESS: {// 定位GPS
			if (Constant.timer != null) {
				Constant.timer.cancel();
				Constant.timer = null;
			}
			Constant.timer = new Timer();
			OpDB opdb = new OpDB(this);
			int n = opdb.getSetting("delay");
			final int delay = Constant.delays[n] * 1000;// (延长定位等待时间)
			
			ProgressDialog ProgressDlg = new ProgressDialog(this);
			
			ProgressDlg.setTitle("请稍等");
			ProgressDlg.setMessage("定位中,请稍候...");
			ProgressDlg.setIndeterminate(true);
			ProgressDlg.setCancelable(true);
			ProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface) {
					Constant.timer.cancel();
					m_NaviEngine.VNInterfaceStopVN();
					m_bNaviGetStart = false;
					if (m_iCurStatus == SETUPCODE_VNRPV || m_iCurStatus == SETUPCODE_VNSIM
							|| m_iCurStatus == SETUPCODE_RTEXT|| m_iCurStatus == SETUPCODE_VNGPS)
						onModeChange(m_iCurStatus, SETUPCODE_MAPXP);
				}
			});
			
			// On timeout, and on the UI thread, the dialog is removed and the engine stopped. If
			// the previous mode was route preview or simulation, the screen switches back to it.
			// Dialog 295 is then requested through m_Handler.
			Constant.timer.schedule(new TimerTask() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							removeDialog(DIALOG_POSITION_PROGRESS);
							m_NaviEngine.VNInterfaceStopVN();
							m_bNaviGetStart = false;
							if (m_iOldStatus == SETUPCODE_VNRPV
									|| m_iOldStatus == SETUPCODE_VNSIM) {
								onModeChange(m_iCurStatus, m_iOldStatus);
							}
							m_Handler.sendEmptyMessage(295);
						}
					});
				}
			}, delay);
			dlg = ProgressDlg;
			break;
		}
		// Route planning dialog. Cancelling stops the engine, returns to map browsing, sends
		// message 3 to the panel handler and clears m_bLoading, so a new plan can start.
		case DIALOG_NAVI_PROGRESS: {// 规划路线
			
			ProgressDialog ProgressDlg = new ProgressDialog(this);
			ProgressDlg.setTitle("路线计算");
			ProgressDlg.setMessage("正在计算路线...");
			ProgressDlg.setIndeterminate(true);
			ProgressDlg.setCancelable(true);
			ProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					m_NaviEngine.VNInterfaceStopVN();
					onModeChange(-1, SETUPCODE_MAPXP);
					
			        Handler m_Handler = m_MPManger.GetHandler();
			        m_Handler.sendMessage(m_Handler.obtainMessage(3));

			        thrd = null;
			        ClearDialogs();
			        m_bLoading = false;
				}
			});
			dlg = ProgressDlg;
			break;
		}
		
		default:
			dlg = null;
			break;
		}
		return dlg;

	}

	/**
	 * 清除当前存在的对话框
	 */
	protected void ClearDialogs() {
		removeDialog(DIALOG_POSITION_PROGRESS);
		removeDialog(DIALOG_NAVI_PROGRESS);
	}

	/**
	 * The message's what is the target mode; the current mode is the source.
	 */
	protected Handler m_Handlermode = new Handler() {
		public void handleMessage(Message msg) {
			onModeChange(-1, msg.what);
		}
	};
	
	/**
	 * Closing and reopening the options menu rebuilds it through onPrepareOptionsMenu from the
	 * current form.
	 */
	private Handler m_HandlerMenu = new Handler() {
		public void handleMessage(Message msg) {
			closeOptionsMenu();
			openOptionsMenu();
		}
	};
	
    private GpsStatus curgsv = null;
    /**
     * On each status event, counts the satellites used in the fix. The status goes to the sky view
     * when it is shown, otherwise to the panel manager. Events are ignored once MainInfo is
     * exiting or after onDestroy has cleared the location manager.
     */
    private GpsStatus.Listener gpssvlistener = 
    	new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {
        	if(MainInfo.GetInstance().IsExit()){
        		return;
        	}
        	if(mLocationManager==null){
        		return;
        	}
    		switch (event) {
    		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
    			
    	    	// Passing the previous status lets the location manager fill the same object
    	    	// instead of allocating a new one.
    	    	curgsv = mLocationManager.getGpsStatus(curgsv);
    	    	
    			gpsNum = 0;
    			if (curgsv!=null) {
    				Iterable<GpsSatellite> sats = curgsv.getSatellites();
    				
    				Iterator<GpsSatellite> iter = sats.iterator();
    				while (iter.hasNext()) {
    					GpsSatellite sat = iter.next();
    					if(sat.usedInFix()){
    						gpsNum++;
    					}
    				}
    				if (m_skyView != null && m_skyView.isShown())
    				{
    					m_skyView.setGpsStatus(curgsv);
    					m_skyView.postInvalidate();
    				}
    				else if (m_MPManger !=null)
    					m_MPManger.SetGPSInfo(curgsv);
    			}
    			break;
    
    		// A stop not caused by StopGPS still unregisters through StopGPS; m_bStop is then
    		// reset for the next stop.
    		case GpsStatus.GPS_EVENT_STOPPED:
    			if(!m_bStop) StopGPS();
    			m_bStop = false;
    			gpsNum = 0;
    			break;
    		}
        }
    };
    private SatelliteSkyView m_skyView   = null;
    
    public static final String ACTION_RECEIVELOCATION="receiveLocation";	 //定位信息
    public static final String ACTION_LOCATION_NET="NetWorkLocation";	 //网络定位信息
    private static final int DIALOG_POSITION_PROGRESS = 2;
	private static final int DEFAULT_NAVIMAP_ZOOM = 2;
	private static boolean m_bShowLowBettery = false;

		/**
		 * Position sources in rising order. The receivers only move m_nPosState upward, so each
		 * source's toast shows once, and a GPS state is never lowered to a network or last-known
		 * one.
		 */
		static final int POS_NOTSET = 0;
		static int LOC_LASTPOS = 1;
		static int LOC_POS_BY_CNET = 2;
		static int LOC_POS_BY_GPS = 3;
		private int m_nPosState = POS_NOTSET;
		
    /**
     * Handles exit, flip configuration changes, network fixes and GPS fixes, and receives only
     * between ReStartGPS and StopGPS. MainInfo's GIS encoder converts each fix to map coordinates
     * before it reaches the panel manager, the sky view, the position thread or the map form.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	
        	if(MainInfo.GetInstance().IsExit()) {
        		finish();
        	}else{

				if(intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
					
					String strTest = getResources().getConfiguration().toString();
					
					// The first "flip=2" configuration turns the screen off through SetScreen and
					// marks the flip closed; later ones are passed to onConfigurationChanged.
					// "flip=1" turns the screen back on only if the flip was marked closed.
					if(strTest != null && strTest.contains("flip=2")) {
						
						if(m_bFlipColsed)
							onConfigurationChanged(getResources().getConfiguration());
						else {
							m_bFlipColsed = true;
							
							MainInfo.GetInstance().SetScreen(NaviControler.this,false);
						}
					} else if(strTest != null && strTest.contains("flip=1")) {
						if(m_bFlipColsed)
							MainInfo.GetInstance().SetScreen(NaviControler.this,true);
						
						m_bFlipColsed = false;
						
					} 
				} else if (intent.getAction().equals("ExitSystem")) {
					MainInfo.GetInstance().Exit();
					finish();
				}
    			else if(intent.getAction().equals(ACTION_LOCATION_NET))
    			{
					// A network fix sets the search city. In map-show mode it raises the state to
					// LOC_POS_BY_CNET with a toast the first time, moves the GPS marker and
					// updates the panel position.
					Location loc = (Location)intent.getParcelableExtra("loc");

MapCoordinate mapCoor = MainInfo.GetInstance().GetGisEncoder()
						.GetGPSRes(loc, null);
String[] info = getCityInfo(mapCoor.x,mapCoor.y);
setSearchCity(info);

if(m_iCurStatus==SETUPCODE_MAPSHOW) {
	
	if(m_nPosState < LOC_POS_BY_CNET) {
		
		MainInfo.GetInstance().GetUserDataManager().SetCurPos(mapCoor);
		
		Toast.makeText(context, "C网辅助定位成功，显示当前位置", Toast.LENGTH_LONG).show();
		m_nPosState = LOC_POS_BY_CNET;
	}
	
	MapFormExplorer.SetGPSPoint(m_CurForm, mapCoor);							
	
	if (m_MPManger !=null) {			
		m_MPManger.setLonLat(mapCoor.x,mapCoor.y);
		m_MPManger.setGpsStatus(null);
		if (m_iCurStatus == SETUPCODE_VNRPV || m_iCurStatus == SETUPCODE_VNGPS) {
			m_MPManger.ReSet();
		} else {
			int state = m_MPManger.GetState();
			if ( (state & 0x2000) == 0) {
				if(m_nPosState > LOC_LASTPOS) {
					state |= 0x2000;

	                Handler m_Handler = m_MPManger.GetHandler();
	                m_Handler.sendMessage(m_Handler.obtainMessage(state));										
				}
			}
		}
	}
}
				} else if (intent.getAction().equals(ACTION_RECEIVELOCATION)) {
					Location loc = (Location)intent.getParcelableExtra("loc");
					
					if(MainInfo.GetInstance().IsAutoCheck())
						MainInfo.GetInstance().NightModeSet();//需要收星后设置
					
					// Only fixes with positive latitude and longitude are used. Other fixes are
					// ignored entirely, including the panel and sky view updates.
					if (loc != null && loc.getLatitude() > 0
							&& loc.getLongitude() > 0) {
						
						// getSpeed is in metres per second, and the factor 3.6 gives km/h: 12.5
						// m/s becomes 45 after truncation to int.
						int speed = (int) ((3600.0 / 1000.0) * loc.getSpeed());
						MapCoordinate mapCoor = MainInfo.GetInstance().GetGisEncoder()
								.GetGPSRes(loc, null);
						
						MainInfo.GetInstance().GetUserDataManager().SetCurPos(mapCoor);
						
						// The first GPS fix while MainInfo's use-first flag is set also picks the
						// search city, then clears the flag.
						if(MainInfo.GetInstance().isUseFirst()){ //GPS首次定位
						MainInfo.GetInstance().setUseFirst(false);
						String[] info = getCityInfo(mapCoor.x,mapCoor.y);
						setSearchCity(info);
						}
						
						long nTime = loc.getTime();
						double nAlt = loc.getAltitude();
						if (m_MPManger !=null) {
							m_MPManger.setLonLat(mapCoor.x,mapCoor.y);
							m_MPManger.setGpsStatus(loc);
						}
						if (m_skyView !=null && m_skyView.isShown()) 
						{
							m_skyView.setExtraInfo(nAlt, nTime, speed);
							// Map coordinates are divided by 3600000 for the sky view, so
							// 419400000 becomes 116.5.
							m_skyView.setLonLat(mapCoor.x/3600000.0,mapCoor.y/3600000.0);
							m_skyView.postInvalidate();
						}
						
						// In simulation mode, real fix speeds are not sent to the panel.
						if (m_MPManger !=null && m_iCurStatus!=SETUPCODE_VNSIM )
							m_MPManger.SetCurSpeed(speed);
						
						
						
						// In GPS navigation, the first fix after entering the mode ends the
						// positioning dialog and its timer. That fix becomes the start point and
						// the route is planned from it. Every later fix goes to the engine through
						// NaviThread.
						if(m_iCurStatus==SETUPCODE_VNGPS)
						{
							if(m_bNaviGetStart) {
								m_bNaviGetStart = false;
								m_bStartByUser = false;
								// 1 停止计时器与取消dialog
								if (Constant.timer != null) {
									Constant.timer.cancel();
									Constant.timer = null;
								}
								ClearDialogs();
								MainInfo.GetInstance().GetMapAddons().SetStartPoint(mapCoor);
								MapCoordinate CoorStart = MainInfo.GetInstance().GetMapAddons().GetCurSartPoint();
								// set start here
								if (null != m_Map && null != CoorStart) {
									m_Map.MapSetCenter(CoorStart.x, CoorStart.y);
								}
								// 从定位点规划路线并开始导航
								getNaviData(CommonDefination.VN_MODE_NV, CoorStart, MainInfo.GetInstance().GetMapAddons().GetCurEndPoint());
							} else {
								if (null == m_tNavi)
									m_tNavi = new NaviThread();					
		
								m_tNavi.AddOneLoc(mapCoor,speed);
							}
						}
						else if (m_iCurStatus==SETUPCODE_MAPSHOW)
						{
							// In map-show mode, the first GPS fix shows a toast and raises the
							// state to LOC_POS_BY_GPS; each fix moves the GPS marker.
							if(m_nPosState < LOC_POS_BY_GPS) {
								
								Toast.makeText(context, R.string.toast_prompt_gps_success, Toast.LENGTH_LONG).show();
								m_nPosState = LOC_POS_BY_GPS;
							}

							MapFormExplorer.SetGPSPoint(m_CurForm, mapCoor);
						}
					}
				}

				System.out.println("  location==onReceive ");
			}
        }
    };
	
	private NaviThread m_tNavi = null;
	/**
	 * Shows the dialog whose id is the message's what. The positioning timer and VNCallBack use it
	 * for ids 295, 280 and 279.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			showDialog(msg.what);
		}
	};
	
	/**
	 * Feeds one position and speed at a time to the engine. This class never starts it with
	 * Thread.start: AddOneLoc calls run directly, so the engine calls happen on the caller's
	 * thread, and m_bRunning is true only during that call. The pause flag makes AddOneLoc drop
	 * fixes while planning runs or the activity is paused.
	 */
	class NaviThread extends Thread {
		private boolean m_bRunning = false;
		private boolean m_bPausedNaviT = false;
		
		private MapCoordinate m_mpCoor = null;
		private int m_nSpeed = 0;

		public NaviThread() {
		}

		public void Pause() {
			m_bPausedNaviT = true;
	}
		
		public void Resume() {
			m_bPausedNaviT = false;
		}
		
		/**
		 * Only clears the pause flag. VNCallBack calls it after a GPS route is found.
		 */
		public void Start() {
			m_bPausedNaviT = false;
		}

		/**
		 * Waits in 100 ms steps while a feed is in progress. After the first sleep it interrupts
		 * and clears the flag, so it returns after about one step.
		 */
		public void Stop() {
			if (m_bRunning) {
				while (m_bRunning) {
					try {
						sleep(100);
					} catch (Exception ex) {
					}

					if (m_bRunning) {
						interrupt();
						m_bRunning = false;
					}
				}
			}
		}

		/**
		 * Drops the fix when a feed is already running or feeding is paused.
		 */
		public void AddOneLoc(MapCoordinate mpCoor, int nSpeed)
		{
			if (!m_bRunning && !m_bPausedNaviT) {
				m_mpCoor = mpCoor;
				m_nSpeed = nSpeed;
				m_bRunning = true;
				run();
			}
		}	
		
		@Override
		public void run() {
			if (m_bRunning) {
				
				m_NaviEngine.VNInterfaceSetSpeed(m_nSpeed);
				m_NaviEngine.VNInterfaceSetLocation(m_mpCoor);
				m_bRunning = false;
			}			
		}
	}
	
	/**
	 * Planning thread from getNaviData; set to null when planning ends or is cancelled.
	 */
	Thread thrd = null;
	/**
	 * Blocks a second getNaviData until a path result or a cancel resets it.
	 */
	private boolean m_bLoading = false;
	

	/**
	 * Resolves the arguments first. A source of -1 means the current mode and SETUPCODE_EXIT means
	 * the previous mode; a target of -1 means the previous mode, or map browsing if that is also
	 * -1. Only known source modes switch: the current and previous modes are updated and the
	 * target's form is built. An unknown target clears overlays, stops the engine and removes the
	 * map view. For example, onModeChange(-1, SETUPCODE_RTEXT) from browsing stores 6 as old and 4
	 * as current, and builds no form.
	 */
	public synchronized void onModeChange(int frommode, int tomode) {
		if (-1 == frommode) // from
			frommode = m_iCurStatus;
		if (SETUPCODE_EXIT == frommode) 
			frommode = getLastMode();
		if (-1 == tomode)
			tomode = m_iOldStatus;
		if (-1 == tomode)
			tomode = SETUPCODE_MAPXP;

		System.out
				.printf(
						"NaviControler:  onModeChange frommode = %d, tomode = %d-------\n",
						frommode, tomode);

		// clear time counter
		ClearDialogs();

		m_Map.Redraw();
		switch (frommode) {
		case SETUPCODE_VNGPS:
		case SETUPCODE_VNSIM:
		case SETUPCODE_VNRPV:
		case SETUPCODE_RTEXT:
		case SETUPCODE_RTAXI:
		case SETUPCODE_MAPXP:
		case SETUPCODE_MAPPOI:
		case SETUPCODE_RTEXT_SHOW:
		case SETUPCODE_MAPSHOW:
		case SETUPCODE_VNRPV_:
			m_iCurStatus = tomode;
			m_iOldStatus = frommode;
			
			switch (tomode) {

			// GPS navigation waits for a fix: the positioning dialog starts its timeout, and the
			// first fix then plans the route.
			case SETUPCODE_VNGPS:
				// GPS
				m_bNaviGetStart = true;
				showDialog(DIALOG_POSITION_PROGRESS);
				break;
			case SETUPCODE_VNSIM: {
				MapCoordinate CoorStart = MainInfo.GetInstance().GetMapAddons().GetCurSartPoint();
				MapCoordinate CoorEnd = MainInfo.GetInstance().GetMapAddons().GetCurEndPoint();
				// Coming from the SETUPCODE_VNRPV_ preview, the route is planned again in
				// simulation mode. From any other source no new plan starts; the engine is
				// switched to simulation and voice data is loaded, after the text line is cleared
				// when the source is text mode.
				if (SETUPCODE_VNRPV_ == frommode) {
					getNaviData(CommonDefination.VN_MODE_NV_SIM, CoorStart, CoorEnd);
				} else if (SETUPCODE_VNRPV == frommode) {	
					// get navi line & make navi
					m_NaviEngine.VNInterfaceSetVNMode((byte) CommonDefination.VN_MODE_NV_SIM);
					m_NaviEngine.VNInterfaceLoadVoiceData();
				} else if (SETUPCODE_RTEXT == frommode) {
					// clear text
					MainInfo.GetInstance().GetMapAddons().ClearNaviText();
					m_NaviEngine.VNInterfaceSetVNMode((byte) CommonDefination.VN_MODE_NV_SIM);
					m_NaviEngine.VNInterfaceLoadVoiceData();
				} else {
					// simu again
					m_NaviEngine.VNInterfaceSetVNMode((byte) CommonDefination.VN_MODE_NV_SIM);
					m_NaviEngine.VNInterfaceLoadVoiceData();
				}
								
				m_CurForm = new MapFormNaviSim(this, tomode);
				m_CurForm.update();
				
				break;
			}
			case SETUPCODE_VNRPV:
				// Leaving simulation or GPS navigation for route preview turns map rotation off.
				if (SETUPCODE_VNSIM == frommode
						|| SETUPCODE_VNGPS == frommode) {
					m_Map.closeRotate();
				}

				if (m_CurForm != null) {
					m_CurForm.Clear();
				}

				m_CurForm = new MapFormExplorer(this, tomode);
				// redraw
				m_CurForm.update();
				break;
			case SETUPCODE_RTEXT:
			case SETUPCODE_RTAXI:
				break;
			case SETUPCODE_MAPXP:
			case SETUPCODE_MAPPOI:
			case SETUPCODE_MAPSHOW:
				m_CurForm = new MapFormExplorer(this, tomode);
				// redraw
				m_CurForm.update();
				break;
			// Any other target, such as SETUPCODE_EXIT, tears the screen down and returns before
			// the trailing log line.
			default:
				MainInfo.GetInstance().GetMapAddons().Clear();
				m_Map.closeRotate();
				m_NaviEngine.VNInterfaceStopVN();
				
				m_MapLayout.removeView(m_Map);
				Return(false);
				return;
			}
			break;

		default:
			break;
		}
		System.out.printf("NaviControler:  onModeChange ... E\n");

	}

	int getCurMode() {
		return m_iCurStatus;
	}
	
	int getLastMode() {
		return m_iOldStatus;
	}

	boolean m_KeyRes = false;
	
    /**
     * Shows or dismisses the shared full-screen dialog that holds either the simple navigation
     * view or the sky view. Message 0 dismisses it if it is showing, 1 and 2 show it, and other
     * values are ignored.
     */
    private Handler dialog_hander = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                {
                    if (null != dialog&&dialog.isShowing())
                    {
                       dialog.dismiss();
                    }
                }
                break;
            case 1:
                {
                    if (null != dialog)
                    {
                       dialog.show();
                    }
                }
                break;
            case 2:
                {
                    if (null != dialog)
                    {
                       dialog.show();
                    }
                }
                break;
            default:
                break;

            }
        }
    };
    
	/**
	 * Engine callback. Every path result ends loading and removes the progress dialog. On success,
	 * the route line is drawn (text modes draw their text line instead), the form for the current
	 * mode is built, and the panel handler gets -1. Too-close and error results stop the engine
	 * and request dialogs 280 and 279. Every callback is finally passed to the current form.
	 */
	@Override
	public void VNCallBack(int nCBType, int param) {

		MapCoordinate CoorStart = MainInfo.GetInstance().GetMapAddons().GetCurSartPoint();
		MapCoordinate CoorEnd = MainInfo.GetInstance().GetMapAddons().GetCurEndPoint();

		switch (nCBType) {
		case NAVI_CB_TYPE_PATH:

			switch (param) {
			case NAVI_PATHFIND_START:
				m_bNaviGetStart = false;
				break;
			case NAVI_PATHFIND_SUCCESS: {

				m_bLoading = false;
				ClearDialogs();
				thrd = null;
				
				if(m_iCurStatus != SETUPCODE_RTEXT && m_iCurStatus != SETUPCODE_RTEXT_SHOW)
				{
					MainInfo.GetInstance().GetMapAddons().AddNaviLine();
					m_Map.Redraw();
				}
				switch (m_iCurStatus) {
				case SETUPCODE_VNGPS:
					if (null != m_tNavi)
						m_tNavi.Start();
					
					// An existing GPS form is kept. After a re-navigation in the non-simple view
					// it is moved back to center; otherwise the map and form center on the start
					// point.
					if(m_CurForm == null || m_CurForm.m_iModeCode != SETUPCODE_VNGPS) {
						m_CurForm = new MapFormNaviGPS(this, m_iCurStatus);
					}
					
						if (m_bMove2Center == false) {
							// drag out
								m_CurForm.backToCenter();
							m_bMove2Center = true;
						} else {
							m_Map.MapSetCenter(CoorStart.x, CoorStart.y);
							m_CurForm.SetCenter(CoorStart.x, CoorStart.y);
						}

					m_CurForm.update();
					break;
				case SETUPCODE_VNSIM: {
					if (m_Map != null && null != CoorStart)	{
						m_Map.MapSetCenter(CoorStart.x, CoorStart.y);
					}
					
					m_CurForm = new MapFormNaviSim(this, m_iCurStatus);//仿真
					m_CurForm.SetCenter(CoorStart.x, CoorStart.y);
					
					m_CurForm.backToCenter();
					m_CurForm.update();
				}
					break;
				case SETUPCODE_VNRPV:
					m_CurForm = new MapFormExplorer(this, m_iCurStatus);
					m_CurForm.SetCenter(CoorStart.x, CoorStart.y);
					m_CurForm.update();
					break;
				case SETUPCODE_RTEXT: {
					MainInfo.GetInstance().GetMapAddons().AddNaviTXTLine();
					m_CurForm = new MapFormExplorer(this, SETUPCODE_RTEXT);
					Handler hdMp = m_MPManger.GetHandler();
					hdMp.sendMessage(hdMp.obtainMessage(4096));//直接显示路况信息
					m_CurForm.update();
					m_Map.Redraw();
				}
					break;
				case SETUPCODE_RTAXI:
					m_CurForm = new MapFormTaxi(this, m_iCurStatus);
					m_CurForm.SetCenter(CoorEnd.x, CoorEnd.y);
					m_CurForm.update();
					break;
				case SETUPCODE_RTEXT_SHOW:
					MainInfo.GetInstance().GetMapAddons().AddNaviTXTLine();
					m_Map.Redraw();
					break;
				case SETUPCODE_VNRPV_:
					m_CurForm = new MapFormExplorer(this, m_iCurStatus);
					m_Map.MapSetCenter(CoorEnd.x, CoorEnd.y);
					m_CurForm.SetCenter(CoorEnd.x, CoorEnd.y);
					m_CurForm.update();
					break;
				}
				Handler m_Handler = m_MPManger.GetHandler();
				m_Handler.sendMessage(m_Handler
						.obtainMessage(-1));
			}
				break;
			case NAVI_PATHFIND_TOO_CLOSE: {
				m_bLoading = false;
				ClearDialogs();
				thrd = null;
				m_NaviEngine.VNInterfaceStopVN();
				m_Handler.sendEmptyMessage(280);
			}
				break;
			case NAVI_PATHFIND_ERROR: {
				m_bLoading = false;
				ClearDialogs();
				thrd = null;
				m_NaviEngine.VNInterfaceStopVN();
				m_Handler.sendEmptyMessage(279);
			}
				break;
			}
			break;

		case NAVI_CB_TYPE_BIND: {
			
			switch (param) {
			// A re-navigation while the full GPS form is shown marks the view as moved, so the
			// next successful route recenters with backToCenter.
			case NAVI_BIND_RENAVI:
				if (m_CurForm instanceof MapFormNaviGPS &&!((MapFormNaviGPS)m_CurForm).IsSimple()) {
					m_bMove2Center = false;
				}
				break;
			default:
				break;
			}
		}
			break;
		}
		if (null != m_CurForm) {
			m_CurForm.handleNaviCallback(nCBType, param);
		}
	}
	
	/**
	 * Copies user settings from OpDB into the engine before each plan, on the planning thread. The
	 * camera and straight-line camera settings, where 0 means on, are written only when they
	 * differ from the engine. Only such a change clears the engine data at the end. Each speed
	 * limit is sent as 0 unless its switch is on, in which case the stored value is sent.
	 */
	void setConfig() {

		boolean bSetted = false;

		// ///////电子眼//////////////

		OpDB opDB = new OpDB(this);
		int nData;

		nData = opDB.getSetting("monitor");// 0开启、1关闭
		if (0 == nData && !m_NaviEngine.VNInterfaceGetCameraActive()) {
			bSetted = true;
			m_NaviEngine.VNInterfaceSetCameraActive(true);
		} else if (0 != nData && m_NaviEngine.VNInterfaceGetCameraActive()) {
			bSetted = true;
			m_NaviEngine.VNInterfaceSetCameraActive(false);
		}
		
		nData = opDB.getSetting("zhixingmonitor");// 0开启、1关闭 直线电子眼
		if (0 == nData && !m_NaviEngine.VNInterfaceGetStraightActive()) {
			bSetted = true;
			m_NaviEngine.VNInterfaceSetStraightActive(true);
		} else if (0 != nData && m_NaviEngine.VNInterfaceGetStraightActive()) {
			bSetted = true;
			m_NaviEngine.VNInterfaceSetStraightActive(false);
		}

		// ///////路况限速//////////////

		int bOpen = opDB.getSetting("rb1");
		nData = 0;
		if (bOpen != 0) 
			nData = opDB.getSetting("caosu1");
		
		m_NaviEngine.VNInterfaceSetHighSpeed(nData);

		bOpen = opDB.getSetting("rb2");
		nData = 0;
		if (bOpen != 0) 
			nData = opDB.getSetting("caosu2");
		
		m_NaviEngine.VNInterfaceSetFastSpeed(nData);

		bOpen = opDB.getSetting("rb3");
		nData = 0;
		if (bOpen != 0) 
			nData = opDB.getSetting("caosu3");
		
		m_NaviEngine.VNInterfaceSetNormalSpeed(nData);

		// ///////休息提醒//////////////
		int nDist = 50;
		// Rest reminder distance by setting index: 0 to 5 give 50, 80, 120, 160, 220 and 300, and
		// any other value keeps 50.
		switch (opDB.getSetting("kmtx")) {
		case 0:
			nDist = 50;
			break;
		case 1:
			nDist = 80;
			break;
		case 2:
			nDist = 120;
			break;
		case 3:
			nDist = 160;
			break;
		case 4:
			nDist = 220;
			break;
		case 5:
			nDist = 300;
			break;
		}
		m_NaviEngine.VNInterfaceSetTakeRestDist(nDist); // 休息提醒距离
		
		// ///////道路规划//////////////
        int nPathScheme = CommonDefination.MAP_VN_TIME_FIRST;
        // Setting 2 picks distance first, 0 picks curve first, and any other value keeps time
        // first.
        nData = opDB.getSetting("xlguihua");
		if (2 == nData) {
			nPathScheme = CommonDefination.MAP_VN_DIS_FIRST;
		} else if (nData==0) {
			nPathScheme = CommonDefination.MAP_VN_CURVE_FIRST;
		}
		m_NaviEngine.VNInterfaceSetPathScheme(nPathScheme);

		// ///////导航规避//////////////
		int nNaviConfig = 0;
		// Settings 1 and 2 pick single avoid options, 3 sends 6, and any other value sends 0.
		switch (opDB.getSetting("guibi")){
		case 1:
			nNaviConfig = CommonDefination.VNAVI_OPT_EVADELIGHT;
			break;
		case 2:
			nNaviConfig = CommonDefination.VNAVI_OPT_EVADEPAY;
			break;
		case 3:
			nNaviConfig = 6;
			break;
		}
		m_NaviEngine.VNInterfaceSetNaviConfig(nNaviConfig);

		if (bSetted) {
			// clear data if setup is modified
			m_NaviEngine.VNInterfaceClearData();
		}	
	}

	/**
	 * Plans or shows the route between the current end points, and does nothing if either is
	 * missing. The engine mode follows the current mode. Browsing and unknown modes first switch
	 * to route preview, and nMode keeps its VN_MODE_NV_PV default then. If the engine already
	 * holds a line, nothing is replanned, and text mode shows it at once and resets the panel
	 * result. Otherwise the route overlay is hidden and getNaviData plans with the chosen mode.
	 */
	public void ShowRoute() {
		MapCoordinate CoorStart = MainInfo.GetInstance().GetMapAddons().GetCurSartPoint();
		MapCoordinate CoorEnd = MainInfo.GetInstance().GetMapAddons().GetCurEndPoint();

		if (null == CoorStart || null == CoorEnd)
			return;

		int nMode = CommonDefination.VN_MODE_NV_PV;
		switch (m_iCurStatus) {
		case SETUPCODE_VNGPS:
			nMode = CommonDefination.VN_MODE_NV;
			break;

		case SETUPCODE_VNSIM:
			nMode = CommonDefination.VN_MODE_NV_SIM;
			break;

		case SETUPCODE_VNRPV:
			nMode = CommonDefination.VN_MODE_NV_PV;
			break;

		case SETUPCODE_RTEXT:
			nMode = CommonDefination.VN_MODE_NV_TEXT;
			if (null != MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine() ) {
				MainInfo.GetInstance().GetMapAddons().AddNaviTXTLine();
				m_CurForm = new MapFormExplorer(this, SETUPCODE_RTEXT);
				Handler hdMp = m_MPManger.GetHandler();
				hdMp.sendMessage(hdMp.obtainMessage(4096));//直接显示路况信息
				m_CurForm.update();
				m_Map.Redraw();
			}
			break;

		case SETUPCODE_RTAXI:
			nMode = CommonDefination.VN_MODE_NV_TAXI;
			break;

		case SETUPCODE_MAPXP:
		case SETUPCODE_MAPPOI:
		case SETUPCODE_MAPSHOW:

			onModeChange(m_iCurStatus, SETUPCODE_VNRPV);
			break;
		case SETUPCODE_RTEXT_SHOW:
			nMode = CommonDefination.VN_MODE_NV_TEXT;
			break;
		default:
			onModeChange(m_iCurStatus, SETUPCODE_VNRPV);
			break;
		}
		MainInfo.GetInstance().GetMapAddons().ClearCurPositionIcon();
		if (null != m_tNavi) {
			m_tNavi.Pause();
		}

	
		if (null == MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviLine())
		{
			MainInfo.GetInstance().GetMapAddons().SetShowRoute(false);
			getNaviData(nMode, CoorStart, CoorEnd);
		}
		else 
		{
			if(m_iCurStatus == SETUPCODE_RTEXT && m_MPManger!=null){
				m_MPManger.ReSetRBResult();
			}			
		}
	}

	// Menu events
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The current form decides the menu; the base result is used only when there is no form.
		System.out.println("onPrepareOptionsMenu");
		
		boolean res = super.onPrepareOptionsMenu(menu);
		
		return m_CurForm != null ? m_CurForm.onPrepareOptionsMenu(menu) : res;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 288, opened by the center key while the flip is closed, gets an extra window flag
		// each time it is prepared.
		switch (id) {
		case 288:
			dialog.getWindow().addFlags(8388608);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// A form's answer replaces the base class result, whatever the base returned.
		boolean res = super.onOptionsItemSelected(item);
		
		if (m_CurForm != null)
			res = m_CurForm.onOptionsItemSelected(item);	
		
		return res;
	}	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-up order starts with the center key while the flip is closed: it opens dialog 288 if
		// the configuration still says "flip=2", and is consumed either way. While the sky view is
		// up, it gets every key. Otherwise the form is asked first, then the panel manager, then
		// the base class.
		m_KeyRes = false;
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && m_bFlipColsed ) {
			String strTest = getResources().getConfiguration().toString();
			if(strTest != null && strTest.contains("flip=2"))
				showDialog(288);
			
			return true;
		}
		else if (mbToGpsView)
		{//切换卫星状态界面
			return m_skyView.onKeyDown(keyCode, event);
		}

		if (m_CurForm != null)
			m_KeyRes = m_CurForm.onKeyDown(keyCode, event);
		if (m_KeyRes) {
			return true;
		}

		if (m_KeyRes) {
			return true;
		} else {
			m_KeyRes = m_MPManger.onKeyUp(keyCode, event);
			return m_KeyRes ? true : super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. It acts only when panel bits 0x200 and 0x400 are both clear and
		// the sky view is down: a form moved off center gets the key, otherwise the exit dialog
		// opens. While the sky view is up, Menu goes to it. Other keys go to the form, then the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int state = m_MPManger.GetState();
			int tmpstate = (state & (0x400 | 0x200) );
			if ( (tmpstate == 0) && !mbToGpsView) 
			{
				if (m_CurForm != null && !m_CurForm.isAtCenter())
				{
					m_CurForm.onKeyDown(keyCode, event);
				}
				else
				{
					Constant c=new Constant();
					c.getExitDialog(this).show();
				}
			}
			return true;
		}
		 else if (mbToGpsView && keyCode == KeyEvent.KEYCODE_MENU)
			return m_skyView.onKeyDown(keyCode, event);

		if (m_CurForm != null)
			m_KeyRes = m_CurForm.onKeyDown(keyCode, event);
		if (m_KeyRes) {
			return true;
		}

		if (m_KeyRes) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Redraws the map and closes all panels; onModeChange calls it after removing the map view.
	 */
	public void Return(boolean bIn) {
		m_Map.invalidate();
		m_MPManger.CloseAll();
	}

	/**
	 * When MainInfo's map layout is no longer this one, the map view is attached here again and
	 * recentred on the center saved in onPause. The result is then passed to the form.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( !MainInfo.GetInstance().IsSameMapLayout(m_MapLayout) ) {
			MainInfo.GetInstance().AddMapView(m_MapLayout);
			m_MapLayout.addView(m_Map);
			m_Map.MapSetCenter(m_CoorCenter.x, m_CoorCenter.y);
			m_Map.Redraw();
		}
	
		if (null != m_CurForm) {
			m_CurForm.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Adds MainInfo's POI, which showPoi stores from the intent, and centers both the form and the
	 * map on it. onCreate calls it only after the form exists.
	 */
	private void ShowPOI() {
		if (null != MainInfo.GetInstance().getPoi()) {
			MainInfo.GetInstance().GetMapAddons().AddPOI(MainInfo.GetInstance().getPoi());
			m_CurForm.SetCenter(MainInfo.GetInstance().getPoi().x,
					MainInfo.GetInstance().getPoi().y);
			m_Map.MapSetCenter(MainInfo.GetInstance().getPoi().x,MainInfo.GetInstance().getPoi().y);
		}
	}
	
	/**
	 * Shows a POI on the map; a null POI only shows a no-result toast. Navigation modes keep the
	 * form's own center, while browsing and map-show modes first switch to POI mode. The POI is
	 * added only when a form exists. The map is then centered and animated to it, and panel bit
	 * 0x40 is toggled as in onCreate.
	 */
	public void ShowPOIForMap(final PoiBase poi) {
		if (poi == null) {
			Toast.makeText(this, R.string.toast_no_result, 1000).show();
			return;
		}
		
		boolean bSetCenter = true;
		
		switch (m_iCurStatus) {
		case SETUPCODE_VNGPS:
		case SETUPCODE_VNSIM:
		case SETUPCODE_VNRPV:
		case SETUPCODE_RTEXT:
			bSetCenter = false;
			break;
		case SETUPCODE_MAPXP:
		case SETUPCODE_MAPSHOW:
			onModeChange(m_iCurStatus, SETUPCODE_MAPPOI);
			break;
		default:
			break;
		}
		if (null != m_CurForm) {
			MainInfo.GetInstance().GetMapAddons().AddPOI(poi);
			if (bSetCenter) {
				m_CurForm.SetCenter(poi.x, poi.y);
			}
			
			m_Map.MapSetCenter(poi.x, poi.y);
			m_Map.getController().animateTo(new MapCoordinate(poi.x, poi.y));
			// refresh map for POI info panel	
			
			int state = m_MPManger.GetState();
			if((state&0x40)>0){
				state = -1;
			}else{
				state |= 0x40;
			}
            Handler m_Handler = m_MPManger.GetHandler();
            m_Handler.sendMessage(m_Handler.obtainMessage(state));
		}
	}
	
    private BroadcastReceiver m_BR = null;
    
	/**
	 * Either opens the simple navigation view, sized by getViewWidth and getViewHeight, in a
	 * full-screen dialog whose back key goes to the form, or hides it. It replaces the shared
	 * dialog field, which exchangView also uses.
	 */
	protected void exchangedView(boolean bIn) {
    	if(bIn) {
            
            m_simpleView = new SimpNaviView(this,getViewWidth(),getViewHeight());
            dialog = new Dialog(this, R.style.Dialog_Fullscreen);
            
            //模态
            dialog.setOwnerActivity(this); 
  
            dialog.setContentView(m_simpleView,  
                     new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    		 LinearLayout.LayoutParams.FILL_PARENT)); 
            
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						if (null != m_CurForm) 
						{
							return m_CurForm.onKeyDown(keyCode, event);
						}
					}
					return false;
				}
			});
            									
            dialog_hander.sendEmptyMessage(2);
    	} else {
    		
    		dialog_hander.sendEmptyMessage(0);
    	}
    }
    
	private SimpNaviView   m_simpleView  = null;
    private Dialog dialog;
    
    /**
     * Toggles the satellite sky view in a full-screen dialog, and does nothing when asked for the
     * current state. Back inside the dialog toggles it off. While it is shown, status and fix
     * updates go to m_skyView; turning it off sets m_KeyRes.
     */
    public void exchangView(boolean toGps)
    {
    	if (mbToGpsView == toGps) {
    		return;
    	}
    	if (toGps) {
			m_skyView = new SatelliteSkyView(this);

			// 模态
			dialog = null;
			dialog = new Dialog(this, R.style.Dialog_Fullscreen);
			dialog.setOwnerActivity(this);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						exchangView(false);
						return true;
					} else
						return false;
				}
			});
			dialog.setContentView(m_skyView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));

			dialog_hander.sendEmptyMessage(1);
		} else {
			m_KeyRes = true;
			dialog_hander.sendEmptyMessage(0);
		}
	   mbToGpsView = toGps;
    }
    
	public boolean isMbToGpsView() {
		return mbToGpsView;
	}
   
    /**
     * The map center is read before super.onPause, so onActivityResult and onDestroy can restore
     * and store it. GPS is stopped, position feeding paused and the engine suspended; m_bPaused
     * tells onStop that this was done.
     */
    @Override
    protected void onPause()
    {
    	MainInfo.GetInstance().WakeOff();
    	if (m_KeyLock!=null) m_KeyLock.reenableKeyguard();
    	m_bPaused = true;
    	
    	if (null != m_Map) 
    		m_Map.MapGetCenter(m_CoorCenter);
    	super.onPause();
    	
    	m_Map.onPause();
    	StopGPS();
    	
    	if (null != m_tNavi) {
			m_tNavi.Pause();
		}
		if (null != m_NaviEngine)
		{
			m_NaviEngine.VNInterfaceSuspend();
		}
    }
    
    /**
     * When an exit is pending, the activity just finishes. Otherwise it re-registers with
     * MainInfo, restarts GPS through MainInfo, and resumes the panels, map, feeding and engine. It
     * disables the keyguard, points the volume keys at the music stream, and reattaches the map
     * view if it was moved.
     */
    @Override
    protected void onResume()
    {
        if( MainInfo.GetInstance().IsExit() )
        {
            finish();
        }
        else
        {
            MainInfo.GetInstance().setNaviControler(this);
            MainInfo.GetInstance().WakeOn();
            MainInfo.GetInstance().RestartGPS();
            m_MPManger.OnResume();
			
    		m_Map.onResume();
    		
        	if (m_KeyLock == null)
        		m_KeyLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("navito");
       		m_KeyLock.disableKeyguard();
       		
	            setVolumeControlStream(AudioManager.STREAM_MUSIC); 
    		
    		if (null != m_tNavi) {
    			m_tNavi.Resume();
    		}
    		if (null != m_NaviEngine)
    		{
    			m_NaviEngine.VNInterfaceResume();
    		}
    		if ( !MainInfo.GetInstance().IsSameMapLayout(m_MapLayout) ) {
    			MainInfo.GetInstance().AddMapView(m_MapLayout);
    			m_MapLayout.addView(m_Map);
    			m_Map.Redraw();
    		}
    		m_bPaused = false;
            super.onResume();
        }
    }
    
    /**
     * Besides the panels, whichever full-screen view is visible is resized to the full display
     * size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) { 
    	 super.onConfigurationChanged(newConfig); 
    	 if (m_MPManger !=null) m_MPManger.onConfigurationChanged(newConfig);
    	 if (m_skyView !=null && mbToGpsView) {
    		 m_skyView.onSizeChanged(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 0, 0);
    		 m_skyView.invalidate();
    	 }
    	 if ( m_simpleView !=null && m_simpleView.getVisibility() == View.VISIBLE) {
    		 m_simpleView.onSizeChanged(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 0, 0);
    		 m_simpleView.postInvalidate();
    	 }

    	 System.out.println(newConfig.toString()+"m_bFlipColsed = " +m_bFlipColsed);
    }

	/**
	 * 获取当前经纬度所在城市是含有区域
	 * @param x 当前经度
	 * @param y 当前纬度
	 * @return 数组{"城市code,城市名称"或"区代码","区名称"},如果没有区，数组中只包含城市
	 */
	public String[] getCityInfo(int x,int y){
		// Both entries stay null when the point has no province or the city list is missing. The
		// province is compared with each name in getCities(0): a match uses area level 3,
		// otherwise level 2, for both code and name. info[0] holds the code as text, the form
		// setSearchCity parses.
		String info[] = new String[2];
		
		String province = m_Map.MapGetMapPointInfo(x,y).getProvience();
		if(province != null && MainInfo.GetInstance().GetCityList() != null) {
			boolean isMun = false;
			Vector<RegionNode> vector = MainInfo.GetInstance().GetCityList().getCities(0);
			for(int i=0;i<vector.size();i++){
				if(province.equals(vector.get(i).name)){
					isMun = true;
				}
			}
			int cityCode;
			if(isMun){//如果为直辖市，则获取县级市信息
				cityCode = m_Map.MapGetAreaCode(x, y, 3).m_iAreaCode;
				info[1] = m_Map.MapGetAreaCode(x, y, 3).m_pName;
			}else{//不为直辖市，获取地级市信息
				cityCode = m_Map.MapGetAreaCode(x, y, 2).m_iAreaCode;
				info[1] = m_Map.MapGetAreaCode(x, y, 2).m_pName;
			}
			info[0] = cityCode+"";
		}
		return info;
	}
	
	/**
	 * 保存城市或区编码（区域辅助检索时使用）
	 * @param info 城市编码与城市名称
	 */
	public void setSearchCity(String[] info){
		// Returns without saving when getCityInfo found nothing, the code is -1 or no name came
		// back. Otherwise the city is stored under the "search", "init" and "desc" keys and the
		// use-first flag is updated. Panels with state bit 4 or 8 set are reset.
		if (info[0] == null) {
			return;
		}
		int cityCode = Integer.parseInt(info[0]);
		String city = info[1];
		if(cityCode == -1 || city == null ) return;
		OpDB opdb = new OpDB(this);
		opdb.setCity(city, cityCode, "search");
		opdb.setCity(city, cityCode, "init");
		opdb.setCity(city, cityCode, "desc");
		opdb.updateUseFirst();
		
		if ((m_MPManger.GetState() & 4 ) > 0 || (m_MPManger.GetState() & 8) > 0) {
			m_MPManger.ReSet();
		}		
		Toast.makeText(this, getString(R.string.toast_setcity_success)+city, Toast.LENGTH_LONG).show();
	}
   
    /**
     * Reads the start and end points from float extras, scaled by 3600000 and truncated, so 116.5
     * gives 419400000. Missing keys read 0, and the points are set only when all four values are
     * non-zero.
     */
    private boolean showRoute() {
		boolean bRes = false;
		Intent intent = getIntent();
		Bundle m_bundle = intent.getExtras();
		if( null != m_bundle ) {
			int lon0 = (int)(m_bundle.getFloat("lon0")*3600000);
			int lat0 = (int)(m_bundle.getFloat("lat0")*3600000);
			int lon1 = (int)(m_bundle.getFloat("lon1")*3600000);
			int lat1 = (int)(m_bundle.getFloat("lat1")*3600000);
			if( 0!=lon0 && 0!=lat0 && 0!=lon1 && 0!=lat1 ) {
				MainInfo.GetInstance().GetMapAddons().SetStartPoint(new MapCoordinate(lon0, lat0));
				MainInfo.GetInstance().GetMapAddons().SetEndPoint(new MapCoordinate(lon1, lat1));
				MainInfo.GetInstance().GetMap().postInvalidate();
				bRes = true;
			}
		} 
		return bRes;
    }
	
	private int road_id = 0;//调用规划
	
	/**
	 * Uses the same scaling for one point. A non-zero pair is stored as MainInfo's POI with no
	 * name, and the result tells the API handler whether to go on.
	 */
	private boolean showPoi() {
		boolean bRes = false;
		Intent intent = getIntent();
		Bundle m_bundle = intent.getExtras();
		if( null != m_bundle ) {
			int lon = (int)(m_bundle.getFloat("lon")*3600000);
			int lat = (int)(m_bundle.getFloat("lat")*3600000);
			if( 0!=lon && 0!=lat ) {
				MainInfo.GetInstance().setPoiBase(new PoiBase(null, null, null, lon, lat));
				bRes = true;
			}
		}
		return bRes;
	}
	
	/**
	 * 直接搜索传过来的关键字
	 * @param sKey 关键字
	 * @return 搜索结果状态
	 */
	private boolean searchKey(String sKey) {
		// Toggles panel bits 0x14 together: if bit 4 is set, both 4 and 0x10 are cleared,
		// otherwise both are set. The state goes to the panel handler before the search runs. For
		// example, state 0x04 becomes 0x00 and state 0x01 becomes 0x15.
		int state = MainInfo.GetInstance().getNaviControler().getMPManager().GetState();
		if( (state & 4) > 0 )
		{
			state &= ~0x14;
		}
		else
			state |= 0x14;
		
		Handler m_Handler = m_MPManger.GetHandler();
		m_Handler.sendMessage(m_Handler.obtainMessage(state));

		m_MPManger.getM_MPSearch().searchKey(sKey, this);
		return true;
	}

	/**
	 * 外部调用：ApiManipulate以what（3路线、7地点、8路况频道设置、11路书、14路况信息）、
	 * APIMain以obj为其Intent（extra code：3导航到该点、6显示位置、7路况频道设置）通知地图
	 */
	private Handler m_HandlerLauchByAPI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An Intent payload replaces the activity intent, so showPoi reads its extras. Its
			// "code" is then mapped: 3 navigates to the POI and stops, 6 shows the point as what 7
			// if the extras hold one, 7 becomes what 8, and anything else is dropped. A plain
			// message uses its own what.
			int what = msg.what;
			if (msg.obj instanceof Intent) {
				setIntent((Intent) msg.obj);
				switch (((Intent) msg.obj).getIntExtra("code", -1)) {
				case 3:
					if (showPoi())
						new ApiManipulate().apiNavi(MainInfo.GetInstance().getPoi());
					return;
				case 6:
					if (!showPoi())
						return;
					what = 7;
					break;
				case 7:
					what = 8;
					break;
				default:
					return;
				}
			}
			switch (what) {
			case 3:
				ShowRoute();
				break;
			case 7:
				ShowPOIForMap(MainInfo.GetInstance().getPoi());
				break;
			case 8:
				startActivity(new Intent(NaviControler.this, com.evleria.navi.traffic.WidgetConfActivity.class));
				break;
			case 11:
				// the route description of the map (as setupcode 4)
				onModeChange(-1, SETUPCODE_RTEXT);
				ShowRoute();
				break;
			case 14:
				// traffic on the map, as the right panel's traffic button turns it on
				m_Map.setTrafInfoStat(true);
				m_MPManger.ReSet();
				break;
			}
		}
	};

	public Handler getMLauchByAPIHandler() {
		return m_HandlerLauchByAPI;
	}
}
