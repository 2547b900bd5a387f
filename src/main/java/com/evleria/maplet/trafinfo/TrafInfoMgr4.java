/*
 * Manages live traffic data for the map. open() and close() post delayed messages 8 and 9 to
 * m_Handler, which then runs init or clean on the handler's thread. init resolves the area code at
 * the map centre and starts a CityConnector for it; the connector reports back through
 * onTrafInfoStatChanged, and map status events retarget it when the centre moves to another area.
 * Link states and traffic images come from TrafInfoServer4 native calls, and getTrafLinkList turns
 * native location records into map/link id pairs. User feedback is shown as toasts selected by
 * message codes 1 to 7.
 */
package com.evleria.maplet.trafinfo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCityData;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.tools.ByteBuffer;

import java.util.ArrayList;
import java.util.List;

public class TrafInfoMgr4 extends TrafInfoMgr implements 
					CityConnector.TrafInfoStatListener, MapController.MapStatusListener {

	public final static String baseurl = "http://traffic.example";
	
	private HelloMap m_Map = null;
	private int curCityCode = 0;
	private CityConnector server;
	public static boolean inited = false;
	Handler updateHandler;
	/**
	 * Codes 1 to 7 show a long toast using m_Map's context, with 3, 4 and 6 appending the trimmed
	 * string in msg.obj. Codes 8 and 9 run init and clean, so starting and stopping always happen
	 * on this handler's looper thread, which is the thread that created the manager.
	 */
	Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				Toast.makeText(m_Map.getContext(), "开始接收交通信息" , Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(m_Map.getContext(), "交通信息已关闭" , Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(m_Map.getContext(), ((String) msg.obj).trim()+"交通数据已更新 " , Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(m_Map.getContext(), ((String) msg.obj).trim()+"暂无交通信息，更新已暂停" , Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(m_Map.getContext(), "交通数据接收失败，请检查网络" , Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(m_Map.getContext(), "当前区域："+((String) msg.obj).trim() , Toast.LENGTH_LONG).show();
				break;
			case 7:
				Toast.makeText(m_Map.getContext(), "该地图级别不支持交通信息显示" , Toast.LENGTH_LONG).show();
				break;
			
			case 8:
				init();
				break;
			case 9:
				clean();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Asks for the area at level 2 of the map centre. For the listed prefixes it asks again at
	 * level 3 and returns that result, which is null if nothing is found; for example 110105/10000
	 * = 11 triggers the deeper lookup.
	 */
	private MapCityData getCurCityCode(){
		MapCoordinate pLonLat = new MapCoordinate();
		m_Map.getController().getCenter(pLonLat);
		MapCityData city = m_Map.MapGetAreaCode(pLonLat.x, pLonLat.y, 2);
		int cityCode = 0;
		if (city != null) {
			cityCode = city.m_iAreaCode;
			// Municipalities (Beijing, Tianjin, Shanghai, Chongqing) are resolved one level deeper
			if(cityCode/10000==11||cityCode/10000==12||cityCode/10000==31||cityCode/10000==50){
				city = m_Map.MapGetAreaCode(pLonLat.x, pLonLat.y, 3);
				if (city != null) {
					cityCode = city.m_iAreaCode;
				}
				
			}
		}
		return city;
	}
	/**
	 * Only registers for map status and sets the native data path; no connector exists until
	 * open() leads to init().
	 */
	public TrafInfoMgr4(HelloMap m_Map, String trafinfodatadir){
		this.m_Map = m_Map;
		this.m_Map.getController().registerStatusListener(this, 5);
		TrafInfoServer4.setupDataPath(trafinfodatadir);
	}

	/**
	 * Any previous connector is stopped before a new one is made. If the centre has no area,
	 * curCityCode keeps its previous value.
	 */
	private void init () {
		inited = false;
		if (this.server != null) {
			this.server.stop();
		}
		
		MapCityData city = getCurCityCode();
		if(city != null){
			this.curCityCode = city.m_iAreaCode;
		}
		
		m_Handler.sendEmptyMessage(1);
		server = new CityConnector(this);
		server.setCityNum(curCityCode);
	}

	/**
	 * The caller's list is cleared first, so it ends up empty when there is no connector or it has
	 * no data yet.
	 */
	public void getTrafficerList(List<CityConnector.Trafficer> trafficerList) {
		trafficerList.clear();
		if((server != null) && (server.trafficerList != null)){
			synchronized(trafficerList){
				trafficerList.addAll(server.trafficerList.values());
			}
		}
		
	}

	/**
	 * Setting server to null makes onMapStatusChanged return early and getTrafficerList yield an
	 * empty list.
	 */
	private void clean() {
		inited = false;
		if (this.server != null) {
			this.server.stop();
		}
		this.server = null;
		m_Handler.sendEmptyMessage(2);
		TrafInfoServer4.clean();
	}

	@Override
	public void open() {
		// Removing both pending codes makes rapid open/close calls collapse into the last one. For
		// example, open followed by close one second later runs only clean, 1.5 s after the close.
		this.m_Handler.removeMessages(8);
		this.m_Handler.removeMessages(9);
		this.m_Handler.sendEmptyMessageDelayed(8,1500);
	}

	@Override
	public void close() {
		this.m_Handler.removeMessages(8);
		this.m_Handler.removeMessages(9);
		this.m_Handler.sendEmptyMessageDelayed(9,1500);
	}

	@Override
	public void onTrafInfoStatChanged(CityConnector conn, int statCode) {
		switch (statCode){
		case 4:
			m_Handler.sendEmptyMessage(5);
			break;
		case 5:
			HelloMap.getInstance().onTrafInfoUpdated();
			if (this.updateHandler != null) {
				this.updateHandler.sendEmptyMessage(0);
			}
	    break;
	    default:
		break;
	}
	}

	@Override
	public void onMapStatusChanged(int status, int data) {
		if (this.server == null) {
			return;
		}
		if ((status == 1) && (this.m_Map.getController().getZoomVal()<5000)) {
			MapCityData city = getCurCityCode();
			if ((city != null) && (city.m_iAreaCode != this.curCityCode)) {
				this.curCityCode = city.m_iAreaCode;
				if (this.server != null) {
					this.server.setCityNum(curCityCode);
				}
			}
		}
		if((status == 4)
				&&(this.m_Map.getController().getZoomVal()>5000)){
			m_Handler.removeMessages(7);
			m_Handler.sendEmptyMessageDelayed(7, 1000);
		}
	}

	@Override
	public void setServerAddr(String domain, int isCompress) {

	}
	@Override
	public void setUpdateHandler(Handler updateHandler) {
		this.updateHandler = updateHandler;
	}

	@Override
	public int getLinkTrafStat (int iMapID, int iLinkID, int iDirect) {
		return TrafInfoServer4.getLinkTrafStat(iMapID, iLinkID, iDirect);
	}

	
	@Override
	public int getTrafImage(int sizew, int sizeh, int cenlon, int cenlat,
			int zoom, int angle, Bitmap res) {
		return TrafInfoServer4.getTrafImage(sizew, sizeh, cenlon, cenlat, zoom, angle, res);
	}
	@Override
	public List<TIService.TrafLink> getTrafLinkList(int iRouteID, int iLength, int iFlag){

		MapCityData city = getCurCityCode();
		if(city != null){
			this.curCityCode = city.m_iAreaCode;
		}
		TrafInfoServer4.setCityCode(curCityCode);
		List<TIService.TrafLink> MLlist = new ArrayList<TIService.TrafLink>();
		byte[] locinfo = TrafInfoServer4.getTILocation(iRouteID);
		if(locinfo!=null){
			byte[] buf = locinfo;
			ByteBuffer	bb = ByteBuffer.wrap(buf);
			int iRouteNameLen = bb.get();
			bb.skip(iRouteNameLen*2);
			int iDirNameLen = bb.get();
			bb.skip(iDirNameLen*2);
			int m_iPOffset = bb.getInt();
			int m_iNOffset = bb.getInt();
			int iPreviousNode = bb.get();//上一个点
			int iOtherNode = bb.get();//另一个点
			
			if(iFlag!=1){
				for (int i=0;i<iPreviousNode;i++){
					bb.getInt();
					bb.getInt();

				}
				for (int i=0;i<iOtherNode;i++){
					TIService.TrafLink maplinkid = new TIService.TrafLink();
					maplinkid.mapid = bb.getInt();
					maplinkid.linkid = bb.getInt();
					MLlist.add(maplinkid);
				}
			
			// Each step reads the record at the current offset, adds its pairs and takes the next
			// offset from it. Once the offset is 0 the remaining steps do nothing; with iLength 3
			// and a chain A→0, only record A is added.
			ByteBuffer[] bufs = new ByteBuffer[iLength];
			for (int j=0;j<iLength;j++){
				if(m_iPOffset!=0){
					bufs[j] = ByteBuffer.wrap(TrafInfoServer4.getTILocation(m_iPOffset));
					int cur_iDirNameLen = bufs[j].get();
					if (cur_iDirNameLen != 0){
						bufs[j].getUNIString(cur_iDirNameLen);
					}
					int cur_iRouteNameLen = bufs[j].get();
					bufs[j].skip(cur_iRouteNameLen*2);
					m_iPOffset = bufs[j].getInt();
					bufs[j].skip(4); 
					int cur_iPreviousNode = bufs[j].get();//上一个点
					int cur_iOtherNode = bufs[j].get();//另一个点
					// Each pair is two 4-byte ints, hence 8 bytes per skipped pair.
					bufs[j].skip(cur_iPreviousNode*8);
					for (int k=0;k<cur_iOtherNode;k++){
						TIService.TrafLink maplinkid = new TIService.TrafLink();
						maplinkid.mapid = bufs[j].getInt();
						maplinkid.linkid = bufs[j].getInt();
						MLlist.add(maplinkid);
					}
				}
			}


		}else{
			for (int i=0;i<iPreviousNode;i++){
				TIService.TrafLink maplinkid = new TIService.TrafLink();
				maplinkid.mapid = bb.getInt();
				maplinkid.linkid = bb.getInt();
				MLlist.add(maplinkid);
				
			}
			for (int i=0;i<iOtherNode;i++){
				bb.getInt();
				bb.getInt();

			}
			ByteBuffer[] bufs = new ByteBuffer[iLength];
			for (int j=0;j<iLength;j++){
				if(m_iNOffset!=0){
					bufs[j] = ByteBuffer.wrap(TrafInfoServer4.getTILocation(m_iNOffset));
					int cur_iDirNameLen = bufs[j].get();
					if (cur_iDirNameLen != 0){
						bufs[j].getUNIString(cur_iDirNameLen);
					}
					int cur_iRouteNameLen = bufs[j].get();
					bufs[j].skip(cur_iRouteNameLen*2);
					bufs[j].skip(4); 
					m_iNOffset = bufs[j].getInt();
					int cur_iPreviousNode = bufs[j].get();//上一个点
					int cur_iOtherNode = bufs[j].get();//另一个点
					for (int k=0;k<cur_iPreviousNode;k++){
						TIService.TrafLink maplinkid = new TIService.TrafLink();
						maplinkid.mapid = bufs[j].getInt();
						maplinkid.linkid = bufs[j].getInt();
						MLlist.add(maplinkid);
					}
					bufs[j].skip(cur_iOtherNode*8);
				}
			}

		}
		}else{
			return null;
		}
		return MLlist;
	}
}
