/*
 * Builds a horizontal search bar, with a text input, a search button and a settings button, that
 * runs a keyword search around the current map centre and gets its results back through the
 * handler below. A search click checks the keyword, stores it and the map centre in shared state
 * on MainInfo, DialogManager and Constant, loads the saved radius index, and starts the search
 * with this handler. The handler turns a result list into m_pois and sets a bit in the panel
 * manager's state, restarts the search one radius step wider on message 4, and stops both searches
 * when results arrive and on some other codes. setOnClickListener(Activity) must be called after
 * construction, or the buttons have no listeners.
 */
package com.evleria.navi.maper.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evleria.base.AutoTextView;
import com.evleria.maplet.MapCoordinate;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.obj.AroundPoi;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

public class MapPanelSearchAround extends LinearLayout {
	private AutoTextView m_etInput = null;
	private Button m_btSearch = null;
	private Button m_btSetting = null;
	
	/**
	 * Null until a search returns results; it is cleared at the start of every new search and
	 * again when a search comes back empty.
	 */
	public ArrayList<PoiBase> m_pois = null; //搜索 的结果
	
	private ArrayList<AroundPoi> listA = null; //周边搜索结果
	
	private int m_nSize = 16;//文字大小
	/**
	 * True while the hint shows the empty-input warning, so that the next valid search puts the
	 * default hint back through ReSet.
	 */
	private boolean m_bResetHint = false;
	
	
	public MapPanelSearchAround(Context context){
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		m_etInput = new AutoTextView(context);
		
		m_btSearch = new Button(context);
		m_btSearch.setBackgroundResource(android.R.drawable.ic_menu_search);
		
		m_btSetting = new Button(context);
		m_btSetting.setText("设置");
		m_btSetting.setTextSize(m_nSize);
		
		this.addView(m_etInput);
		this.addView(m_btSearch);
		this.addView(m_btSetting);

		// Starts with the default hint, which also sets m_bResetHint to false.
		ReSet();
	}

	//设置监听
	public void setOnClickListener(Activity act)
	{
		//设置设置监听器，显示设置对话框
		m_btSetting.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MainInfo.GetInstance().getNaviControler().showDialog(275);//搜索设置
			}
		});
		
		//设置搜索监听器
		m_btSearch.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String strKey = m_etInput.getText().toString();
				//判断关键字是否为空
				if(strKey == null || strKey.trim().equals("")){	
					m_etInput.setHint("输入为空");
					m_bResetHint = true;
					
					//如果搜索关键字为空，则 载入抖动动画 状态
					Animation shake = AnimationUtils.loadAnimation(act, R.anim.shake);
					m_etInput.startAnimation(shake);
				}else{
					
					m_etInput.addSearchKey(strKey);//入库
					// The default hint is only reset when the empty-input warning replaced it.
					if(m_bResetHint == true) ReSet();
					//收起输入法
					InputMethodManager inputMethod = (InputMethodManager)(MainInfo.GetInstance().getNaviControler().getApplicationContext().
							   getSystemService(Context.INPUT_METHOD_SERVICE));  //初始化输入法
					inputMethod.hideSoftInputFromWindow(v.getWindowToken(), 0);    //隐藏输入法

					//请求进行周边搜索
					DialogManager.strKey = strKey;
					
					m_pois = null; //设置上次结果为空
					
					// The map centre at click time becomes the search origin, stored on MainInfo
					// as a PoiBase that has only coordinates.
					MapCoordinate center = new MapCoordinate();
					MainInfo.GetInstance().GetMap().MapGetCenter(center);
					MainInfo.GetInstance().setPoiBase(
							new PoiBase(null, null, null, center.x, center.y));
					// A new search starts at the radius chosen in the search settings (275).
					Constant.distance_idx = new OpDB(act).getSetting("radius");
					// The keyword is the search's key, also when the radius is widened (case 4).
					DialogManager.typeKey = strKey;
					DialogManager.typeCode = null;
					DialogManager.typeName = strKey;
					// Passing this panel's handler means results and retry requests come back as
					// messages to handleMessage below.
					MainInfo.GetInstance().StartPOISearchA(handler, act, strKey, null,strKey,true);
					
					

				}
		}});	
		
	}
	
	public void ReSet(){
			String hint = "在地图中心点周边搜索";
			m_etInput.setHint(hint);
			m_bResetHint = false;			
	}
		
	/**
	 * The input width comes from the screen width, and integer math multiplies before it divides.
	 * Portrait at 480 px gives 480*3/5-40 = 248 px with no left padding. Landscape at 800 px gives
	 * a left padding of 1600/7 = 228 px and a width of 320-30 = 290 px.
	 */
	public void SetPos(){
		int left = 0;
		int top = 4;
		
		DisplayMetrics dp = this.getResources().getDisplayMetrics();
		int nW = 0;

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			nW = dp.widthPixels * 3/5 - 40;
			m_etInput.setWidth(nW);
			this.setPadding(left, top, 0, 0);
		}
		else{
			left = dp.widthPixels * 2/7;
			nW = dp.widthPixels * 2/5 - 30;
			m_etInput.setWidth(nW);
			this.setPadding(left, top, 0, 0);

		}
		
	}
	
	@SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		   @Override
		public void handleMessage(Message msg) {		   
			switch(msg.what) {
			// Stops both searches, then reopens the dialog whose id is in msg.obj. removeDialog
			// before showDialog makes the activity build the dialog again instead of reusing the
			// cached one.
			case 2:
				{
					if (MainInfo.GetInstance().GetPOISearchANetT() != null) {
						MainInfo.GetInstance().GetPOISearchANetT().OnStop();
					}
					if (MainInfo.GetInstance().GetPOISearchAT() != null) {
						MainInfo.GetInstance().GetPOISearchAT().OnStop();
					}
					//重新弹出指定的对话框
					int nDlgID = Integer.parseInt(msg.obj.toString());
					MainInfo.GetInstance().getNaviControler().removeDialog(nDlgID);
					MainInfo.GetInstance().getNaviControler().showDialog(nDlgID);
					if (nDlgID == 264) {
						MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
					}
				}
				break;
				
			// A null obj is ignored entirely, and the searches are then not stopped either.
			case 450:
				if(msg.obj != null){
					listA = (ArrayList<AroundPoi>)msg.obj;
					// The current state is read first so that the new bit is ORed into the
					// existing bits rather than replacing them: 0x10 when there are results, 8
					// when there are none.
					int nState = MainInfo.GetInstance().getNaviControler().getMPManager().GetState();
					if(listA != null && listA.size() > 0){
						FormatResultA(listA);
						MainInfo.GetInstance().getNaviControler().getMPManager().exChangeState(nState | 0x10);
						MainInfo.GetInstance().getNaviControler().getMPManager().ReSet();
					}else{
						m_pois = null;
						MainInfo.GetInstance().getNaviControler().getMPManager().exChangeState(nState | 8);
						Toast.makeText(MainInfo.GetInstance().getNaviControler(),
								R.string.toast_no_result, 500).show();
					}
					
					//搜索成功后，关闭搜索
					if (MainInfo.GetInstance().GetPOISearchANetT() != null) {
						MainInfo.GetInstance().GetPOISearchANetT().OnStop();
					}
					if (MainInfo.GetInstance().GetPOISearchAT() != null) {
						MainInfo.GetInstance().GetPOISearchAT().OnStop();
					}
				}
				break;
				
			// Only the value 130 stops the searches; 129 and every other value change nothing.
			case 3:
				if((msg.obj != null) && (Integer.parseInt(msg.obj.toString()) == 129)){
				}else if((msg.obj != null) && (Integer.parseInt(msg.obj.toString()) == 130)){
					if (MainInfo.GetInstance().GetPOISearchANetT() != null) {
						MainInfo.GetInstance().GetPOISearchANetT().OnStop();
					}
					if (MainInfo.GetInstance().GetPOISearchAT() != null) {
						MainInfo.GetInstance().GetPOISearchAT().OnStop();
					}
				}
				break;
			// Widens the search by one radius index and reruns it with the type key, code and name
			// saved in DialogManager. With the radius setting at 2 the retry uses 3, and nothing
			// here caps the increase. The search_setting value picks the local search when it is 0
			// and the network search otherwise.
			case 4:
				{
					Constant.distance_idx += 1;
					if (MainInfo.GetInstance().GetPOISearchANetT() != null) {
						MainInfo.GetInstance().GetPOISearchANetT().OnStop();
					}
					if (MainInfo.GetInstance().GetPOISearchAT() != null) {
						MainInfo.GetInstance().GetPOISearchAT().OnStop();
					}
					OpDB opDB = new OpDB(MainInfo.GetInstance().getNaviControler() );
					int nSearchSetting = opDB.getSetting("search_setting");
					if (nSearchSetting == 0) {
						MainInfo.GetInstance().StartPOISearchA(handler,
								MainInfo.GetInstance().getNaviControler(),
								DialogManager.typeKey, DialogManager.typeCode,DialogManager.typeName,
								true);
					} else {
						MainInfo.GetInstance().StartPOISearchANet(handler,
								MainInfo.GetInstance().getNaviControler(),
								DialogManager.typeKey, DialogManager.typeCode,DialogManager.typeName);
					}
				}
				break;
			}
		   
		   super.handleMessage(msg);
		}
	};
	
	// 格式化搜索结果
	private void FormatResultA(ArrayList<AroundPoi> points) {			
		// The search panel's own results are cleared, so only these around-search results remain
		// for the panel manager to show.
		MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPSearch().m_pois = null;
		// Keeps the order of the incoming list and takes only each entry's PoiBase.
		m_pois = new ArrayList<PoiBase>();
		for (int i = 0; i < points.size(); i++){
			m_pois.add(points.get(i).getPoi());
		}
	}
	
	@Override
	public Handler getHandler(){
		return handler;
	}
}
