package com.evleria.maplet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evleria.m3d.M3DEngine;
import com.evleria.m3d.M3DSurface;
import com.evleria.maplet.engine.POIEngine;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapEngine;
import com.evleria.maplet.mapex.MapLayoutParams;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.maplet.path.BandObj;
import com.evleria.maplet.path.PathEngine;
import com.evleria.maplet.path.PathFinder;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.maplet.trafinfo.TIService;
import com.evleria.maplet.trafinfo.TrafInfoMgr;

import java.util.List;

/**
 * 显示地图并对地图进行简单操作,地图，路径,引擎API等上层功能。
 */
public class HelloMap extends ViewGroup {
	/**
	 * 地图宫格等级显示方式。
	 */
	public static enum MapGrade {
		/** 国家级宫格 */
		COUNTRY,
		/** 省级宫格 */
		PROVIENCE,
		/** 城级宫格 */
		CITY,
		/** 街道级宫格 */
		STREET
	}

	// 实例对象
	private static HelloMap m_hInst;
	private static boolean m_bIsUsr = false;
	// 地图引擎数据路径
	private String m_DataDir;
	// 地图引擎计算对象
	private MapEngine m_hMap;
	// 驾车路径引擎
	private PathFinder m_PathFinder;
	// 普通地图数据渲染层
	private M3DSurface m_MapEngine;
	// 地图操作控制器
	private MapController m_MapControler;
	// 交通信息管理器
	private TrafInfoMgr m_TrafInfoMgr;
	// 遮盖层管理器
	private OverlayBundle m_OverlayBundle;

	/**
	 * 构造函数，初始化地图控件。
	 * 
	 * <p><b>需要进行释放.</b>
	 * 
	 * @param context 程序上下文
	 * @param datadir 地图引擎数据根路径
	 * @param cx 地图控件表示的地图相对中心点的经度坐标，单位为度*10^6
	 * @param cy 地图控件表示的地图相对中心点的纬度坐标，单位为度*10^6
	 * @param niniZoom 初始的地图放大级别
	 */
	public HelloMap(Context context, String datadir, int cx, int cy,
			int niniZoom) {
		super(context);

		// Each new instance replaces the static one returned by getInstance, so only the most
		// recently built map is reachable there.
		m_hInst = this;
		m_DataDir = datadir;
		m_OverlayBundle = new OverlayBundle();
		// 将数据路径传递给地图引擎，需要在创建引擎前调用
		MapletEngine.setupDataPath(datadir);
		POIEngine.setupDataPath(datadir + "poidata/");
		// The render surface must exist before the controller and MapEngine, which are both taken
		// from it or given it.
		m_MapEngine = new M3DSurface(context, datadir, cx, cy, niniZoom);
		// Added as the first child with mode-less layout params at 0,0, so it fills the view under
		// any other children.
		this.addView(m_MapEngine, new MapLayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, 0, 0, Gravity.TOP | Gravity.LEFT));
		m_MapControler = m_MapEngine.getController();
		m_hMap = new MapEngine(context, m_MapControler, datadir + "mapdata/",
				m_MapEngine);
		m_PathFinder = new PathFinder(datadir);
		m_TrafInfoMgr = new TrafInfoMgr(this, datadir + "trafinfodata/");
		// 打开地图控件的触摸事件处理许可
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		// ViewGroup skips onDraw by default; overlays are drawn there, so drawing must be enabled.
		this.setWillNotDraw(false);
		this.requestFocus();
	}

	/**
	 * 获取地图数据版本号。
	 * 
	 * @return 数据版本号。
	 */
	public String getDataVersion() {
		return this.m_hMap.getDataVersion();
	}

	/**
	 * 获取地图数据的脱密码。
	 * 
	 * @return 脱密码。
	 */
	public String getCensorCode() {
		return this.m_hMap.getCensorCode();
	}

	/**
	 * 获取地图数据的ISBN码。
	 * 
	 * @return 返回ISBN码。
	 */
	public String getISBNCode() {
		return this.m_hMap.getISBNCode();
	}

	/**
	 * 获取地图数据根路径。
	 * 
	 * @return 数据根路径。
	 */
	public String getDataDir() {
		return this.m_DataDir;
	}

	/** 
	 * {@inheritDoc} 
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		boolean bRequestRender = false;
		// A dirty controller means the map moved, so children anchored to longitude and latitude
		// are laid out again before overlays draw.
		if (m_MapControler.isDirty()) {
			onLayout(true, 0, 0, 0, 0);
		}
		long drawTime = getDrawingTime();
		bRequestRender |= m_OverlayBundle.draw(canvas, this, drawTime);
		// Overlays ask for another frame by returning true; layout and redraw are then requested
		// again, which keeps animations going.
		if (bRequestRender) {
			this.requestLayout();
			invalidate();
		}
	}

	/**
	 * 渲染引擎进入前台。
	 * 由上层onResume转换调用
	 */
	public void onResume() {
		this.m_MapEngine.onResume();
	}

	/**
	 * 渲染引擎退入后台。
	 * 由上层onPause转换调用
	 */
	public void onPause() {
		this.m_MapEngine.onPause();
	}

	/**
	 * 复位地图层，屏幕方向朝上
	 * 
	 * @param bAnim
	 *            是否采用动画
	 */
	public void reset(boolean bAnim) {
		// Nothing is done when the map is already unrotated and at a 90 degree view angle, which
		// avoids a needless animation.
		if (this.m_MapControler.getRotateAngle() != 0
				|| 90.0F != this.m_MapControler.getDAngle()) {

			if (false == bAnim) {
				m_MapControler.closeRotate();
				m_MapControler.setDAngle(90);
			} else {
				m_MapControler.animateToNDAngle(0, 90);
			}

		}
	}

	/**
	 * 设置当前是否显示路况。
	 * 
	 * @param showtraf
	 *            true：显示路况；false：不显示路况。
	 */
	public void setTrafInfoStat(boolean showtraf) {
		if (m_TrafInfoMgr != null) {
			if (showtraf) {
				m_TrafInfoMgr.open();
				m_MapEngine.setTrafInfoStat(true);
			} else {
				m_TrafInfoMgr.close();
				m_MapEngine.setTrafInfoStat(false);
			}
			postInvalidate();
		}
	}

	/**
	 * 获取当前是否显示交通路况。
	 * 
	 * @return true为显示路况，false为不显示
	 */
	public boolean getTrafInfoStat() {
		return m_MapEngine.getTrafInfoStat();
	}

	/**
	 * 当交通信息更新后的使用的接口
	 */
	public void onTrafInfoUpdated() {
		m_MapEngine.onTrafInfoUpdated();
		this.postInvalidate();

	}

	/**
	 * 退出地图前的保护调用
	 */
	public void ExitMap() {
		if(null != m_PathFinder){
			m_PathFinder.PathFinderFree();
		}
		if(null != m_TrafInfoMgr){
			m_TrafInfoMgr.close();
		}
		if(null != m_MapEngine){
			// finalize is called directly to release the surface; the field is then set to null,
			// so any later call that uses m_MapEngine will throw.
			m_MapEngine.finalize();
		}
		m_MapEngine = null;
		if (m_hInst == this) {
			m_hInst = null;
		}
		System.gc();
	}

	/**
	 * 获取HelloMap对应的示例
	 * 
	 * @return 已有HelloMap实例
	 */
	public static HelloMap getInstance() {
		return m_hInst;
	}

	/**
	 * 设置静态库调用标志
	 * 
	 * @param bFlag
	 *            为真表示调用库
	 */
	public static void setUsrLib(boolean bFlag) {
		m_bIsUsr = bFlag;
	}

	/**
	 * 获取是否为静态调用库
	 * 
	 * @return 是,返回真;否则,假
	 */
	public static boolean isUsr() {
		return m_bIsUsr;
	}

	/**
	 * 要求刷新重绘界面。
	 */
	public void Redraw() {
		this.postInvalidate();
		m_MapEngine.requestRender();
	}

	/**
	 * 要求刷新重绘界面。
	 */
	@Override
	public void postInvalidate() {
		// Every invalidate also asks the GL surface to render, so the map layer and the overlays
		// stay in step.
		super.postInvalidate();
		m_MapEngine.requestRender();

	}

	/**
	 * 将给定的经纬度坐标转换成对应在屏幕上的像素坐标。
	 * 
	 * @param lonlatCoorIn
	 *            经纬度坐标值。
	 * @param scrCoorOut
	 *            返回对应的屏幕像素坐标。
	 * @return true 转换成功 false 转换失败。
	 */

	public boolean LonLat2Screen(MapCoordinate lonlatCoorIn,
			ScrCoordinate scrCoorOut) {
		// 可见区域的最小y值
		int hightf = M3DEngine.glToPixel(0, this.getHeight()*2, 0);
		// glToPixel packs x in the high 16 bits and y in the low 16 bits; the low half is
		// sign-extended through short, so a negative top edge clamps to 0.
		int hightflimit = Math.max(0, (short)(hightf & 0x0000ffff));
		// 经纬度投影到屏幕
		int xy = M3DEngine.lonlatToPixel(lonlatCoorIn.x, lonlatCoorIn.y, 0);
		// The packed int is split with an arithmetic shift for x and a short cast of the low half
		// for y, so both halves keep their sign; for example 0x0064FFF6 gives x=100, y=-10.
		scrCoorOut.x = (short) (xy >> 16);
		scrCoorOut.y = (short) (xy & 0xffff);
		// Points above the visible top edge, or more than 50 pixels below the view's bottom, count
		// as off screen; scrCoorOut is still filled in either case.
		if (scrCoorOut.y < hightflimit ||
			scrCoorOut.y > this.getHeight() + 50
				) {
			return false;
		}
		return true;
	}

	/**
	 * 将经纬度坐标转换成对应在屏幕上的像素坐标。
	 * 
	 * @param lon
	 *             经度坐标
	 * @param lat
	 *             纬度坐标
	 * @param angle
	 *             z坐标，如果不清楚请设置为0.
	 * @param scrCoorOut
	 *            返回对应的屏幕像素坐标。
	 * @return true 转换成功 false 转换失败。
	 */

	public boolean  LonLat2Screen(int lon, int lat,int angle,
			ScrCoordinate scrCoorOut) {
		// 可见区域的最小y值
		int hightf = M3DEngine.glToPixel(0, this.getHeight()*2, 0);
		// Same clamp as the MapCoordinate overload: the low 16 bits of the projected top edge,
		// never below 0.
		int hightflimit = Math.max(0, (short)(hightf & 0x0000ffff));
		// 经纬度投影到屏幕
		int xy = M3DEngine.lonlatToPixel(lon, lat, angle);
		scrCoorOut.x = (short) (xy >> 16);
		scrCoorOut.y = (short) (xy & 0xffff);
		// The 50-pixel slack below the bottom edge is kept identical to the other overload so both
		// agree on visibility.
		if (scrCoorOut.y < hightflimit ||
			scrCoorOut.y > this.getHeight() + 50
			) {
			return false;
			}
		return true;
	}
	
	
	/**
	 * 将给定的屏幕坐标转换成对应的经纬度坐标。
	 * 
	 * @param scrCoorOut
	 *        欲转换的屏幕像素坐标。
	 * @param lonlatCoorIn
	 *        返回对应的经纬度坐标。
	 * @return true 转换成功 false 转换失败。
	 */
	public boolean Screen2LonLat(ScrCoordinate scrCoorOut,
			MapCoordinate lonlatCoorIn) {
		// 可见区域的最小y值
		int hightf = M3DEngine.glToPixel(0, this.getHeight()*2, 0);
		int hightflimit = Math.max(0, (short)(hightf & 0x0000ffff));
		boolean bRet = true;
		// Unlike the forward conversion, there is no 50-pixel slack here: the point must lie
		// inside the width and between the visible top and the view height.
		if (scrCoorOut.x < 0 || scrCoorOut.x > this.getWidth()
				|| scrCoorOut.y < hightflimit
				|| scrCoorOut.y > this.getHeight()) {
			return false;
		}
		int[] xy = new int[2];
		// A zero return from pixelToLonLat means failure, and lonlatCoorIn is then left unchanged.
		if (M3DEngine.pixelToLonLat(scrCoorOut.x, scrCoorOut.y,
				xy) == 0) {
			bRet = false;
		} else {
			lonlatCoorIn.x = xy[0];
			lonlatCoorIn.y = xy[1];
		}
		return bRet;
	}

	/**
	 * 返回当前是否处于夜间模式。
	 * @return true: 处于夜间模式. false: 处于白天模式
	 */
	public boolean isNightMode() {
		return m_MapEngine.isNightMode();
	}

	/**
	 * 设置当前的地图显示模式。
	 * 
	 * @param flag
	 *        true: 设置为夜间模式。 false: 设置为白天模式。
	 */
	public void setNightMode(boolean flag) {
		m_MapEngine.setNightMode(flag);
	}

	/**
	 * 获得地图操作控制器实例。
	 * 
	 * @return 地图操作控制器对象
	 */
	public MapController getController() {
		return m_MapControler;
	}

	/**
	 * 旋转地图。
	 * @param degree 角度值。
	 * @return true： 地图已进入旋转状态。false：地图无法进入旋转状态。
	 */
	public boolean rotate(int degree) {
		return m_MapControler.rotate(degree);
	}

	/**
	 * 关闭地图的旋转状态。
	 */
	public void closeRotate() {
		m_MapControler.closeRotate();
	}

	/**
	 * 获得地图的偏转角度。
	 * @return 角度值。
	 */
	public int getRotateAngle() {
		return m_MapControler.getRotateAngle();
	}

	/**
	 * 获得地图的旋转状态。
	 * 
	 * @return true 地图进入旋转状态 false 不在旋转状态。
	 */
	public boolean isRotate() {
		return m_MapControler.isRotating();
	}

	/**
	 * 获取当前的光标位置像素坐标。
	 * 
	 * @return 光标位置的像素坐标
	 */
	public ScrCoordinate getCursorPos() {
		ScrCoordinate t = new ScrCoordinate();
		int xy = M3DEngine.glToPixel(0, 0, 0);
		t.x = (short) (xy >> 16);
		t.y =(short) (xy & 0xffff);
		return t;
	}

	/**
	 * 获取当前地图中心点经纬度坐标。
	 * 
	 * @param center
	 *            保存返回的结果
	 */
	public void MapGetCenter(MapCoordinate center) {
		m_MapControler.getCenter(center);
	}

	/**
	 * 设置当前的地图中心点到经纬度坐标
	 * 
	 * @param cx
	 *            经度坐标,单位为度*10^6
	 * @param cy
	 *            纬度坐标,单位为度*10^6
	 */
	public void MapSetCenter(int cx, int cy) {
		m_MapControler.setCenter(cx, cy);
	}

	/**
	 * 获取指定位置的地图点信息（地名信息）。
	 * 
	 * @param cx
	 *            经度坐标,单位为度*10^6
	 * @param cy
	 *            纬度坐标,单位为度*10^6
	 * @return 对应位置的地图点信息。
	 */
	public MapPointInfo MapGetMapPointInfo(int cx, int cy) {
		return m_hMap.MapGetMapPointInfo(cx, cy, 0);
	}

	/**
	 * 获取指定位置的地图点信息（地名信息）。
	 * 
	 * @param cx
	 *            经度坐标,单位为度*10^6
	 * @param cy
	 *            纬度坐标,单位为度*10^6
	 * @param type
	 *            获取的地图点信息所需要符合的传入的特定 type。
	 * @return 符合条件的地图点信息。
	 */
	public MapPointInfo MapGetMapPointInfo(int cx, int cy, int type) {
		return m_hMap.MapGetMapPointInfo(cx, cy, type);
	}

	/**
	 * 放大地图到下一级别。
	 */
	public void zoomIn() {
		this.m_MapControler.zoomIn();
	}

	/**
	 * 缩小地图到下一级别。
	 */
	public void zoomOut() {
		this.m_MapControler.zoomOut();
	}

	/**
	 * 判断地图是否可以放大。
	 * @return 如果可以放大,返回真
	 */
	public boolean canZoomIn() {
		return this.m_MapControler.canZoomIn();
	}

	/**
	 * 判断地图是否可以缩小。
	 * @return 如果可以缩小,返回真
	 */	
	public boolean canZoomOut() {
		return this.m_MapControler.canZoomOut();
	}

	/**
	 * 设置地图当前缩放级别。
	 * 
	 * @param baseZoom
	 *            缩放级别
	 */
	public void setZoom(int baseZoom) {
		this.m_MapControler.setZoom(baseZoom);
	}

	/**
	 * 按照一定分级方案设置地图当前缩放级别。
	 * 
	 * @param level
	 *            分级标志
	 */
	public void setZoom(MapGrade level) {
		// zoomVal stays 0 only if level matches no case; a null level throws in the switch.
		int zoomVal = 0;
		switch (level) {
		case COUNTRY:
			zoomVal = this.m_MapControler.m_piMapGradeZoomIndex[0];
			break;
		case PROVIENCE:
			zoomVal = this.m_MapControler.m_piMapGradeZoomIndex[1];
			break;
		case CITY:
			zoomVal = this.m_MapControler.m_piMapGradeZoomIndex[2];
			break;
		case STREET:
			zoomVal = this.m_MapControler.m_piMapGradeZoomIndex[3];
			break;
		default:
			break;
		}
		this.m_MapControler.setZoom(zoomVal);
	}

	/**
	 * 获得地图当前缩放级别。
	 * @return 缩放级别
	 */
	public int getZoom() {
		return this.m_MapControler.getZoomIndex();
	}

	/**
	 * 按特定分级方案获得地图当前缩放级别。
	 * 
	 * @param level
	 *            分级尺度标志
	 * @return 指定分级
	 */
	public int getZoom(MapGrade level) {
		return this.m_MapControler.getZoom(level);
	}

	/**
	 * 按当前地图中心和缩放级别获取指定范围内的地图图像。
	 * 
	 * @param sizew
	 *            生成的地图图像宽度
	 * @param sizeh
	 *            生成的地图图像高度
	 * @param resBmp
	 *            保存得到的地图图像
	 */
	public void MapGetDrawable(int sizew, int sizeh, android.graphics.Bitmap resBmp) {
		MapletEngine.getMapImage(sizew, sizeh, m_MapControler.getCenterRef().x,
				m_MapControler.getCenterRef().y,
				(int) m_MapControler.getZoomVal(), 0, 0, null, resBmp);
	}

	/**
	 * 获取特定中心点当前缩放级别指定范围内的地图图像。
	 * 
	 * @param sizew
	 *            生成的地图图像宽度
	 * @param sizeh
	 *            生成的地图图像高度
	 * @param cenlon
	 *            地图中心点经度坐标（经度*10^6）
	 * @param cenlat
	 *            地图中心点纬度坐标（纬度*10^6）
	 * @param resBmp
	 *            保存得到的地图图像
	 */
	public void MapGetDrawable(int sizew, int sizeh, int cenlon, int cenlat,
			android.graphics.Bitmap resBmp) {
		MapletEngine.getMapImage(sizew, sizeh, cenlon, cenlat,
				(int) m_MapControler.getZoomVal(), 0, 0, null, resBmp);
	}

	/**
	 * 获取特定中心点缩放级别指定范围内的地图图像。
	 * 
	 * @param sizew
	 *            生成的地图图像宽度
	 * @param sizeh
	 *            生成的地图图像高度
	 * @param cenlon
	 *            地图中心点经度坐标（经度*10^6）
	 * @param cenlat
	 *            地图中心点纬度坐标（纬度*10^6）
	 * @param zoom
	 *            指定缩放级别
	 * @param angle 地图偏转角度
	 * @param resBmp
	 *            保存得到的地图图像
	 */
	public void MapGetDrawable(int sizew, int sizeh, int cenlon, int cenlat,
			int zoom, int angle, Bitmap resBmp) {
		MapletEngine.getMapImage(sizew, sizeh, cenlon, cenlat, zoom, angle, 0, null,
				resBmp);
	}

	/**
	 * 添加M3D渲染层
	 * @param lis M3DLayer图层回调
	 */
	public void addM3DLayer(M3DSurface.M3DLayer lis){
		m_MapEngine.addM3DLayer(lis);
	}

	/**
	 * 删除M3D渲染层，需与addM3DLayer()配对调用
	 * @param lis M3DLayer图层回调
	 */
	public void removeM3DLayer(M3DSurface.M3DLayer lis){
		m_MapEngine.removeM3DLayer(lis);
	}

	// 地图叠加物接口
	/**
	 * 在指定位置叠加一个地图点，包括显示图标显示关联文字的叠加物。
	 * 
	 * @param lon
	 *            地图点的M3D经度坐标值
	 * @param lat
	 *            地图点的M3D纬度坐标值
	 * @param strTitle
	 *            地图标注关联文字
	 * @param nresid
	 *            传入要显示的图标的 resid
	 * @param itemtype
	 *            该类地图点的类型标识
	 * @return 返回的id索引值
	 */
	public int AddPoint(int lon, int lat, String strTitle, int nresid,
			int itemtype) {
		// The z value is passed as a short, so values outside -32768..32767 wrap.
		return m_MapEngine.addPoint(lon, lat, (short) 0, itemtype, strTitle,
				nresid);
	}

	/**
	 *在指定位置叠加一个地图点，包括显示图标显示关联文字的叠加物,
	 * @param lon
	 *            地图点的M3D经度坐标值
	 * @param lat
	 *            地图点的M3D纬度坐标值
	 * @param d
	 * 			  地图点的z值
	 * @param strTitle
	 *            地图标注关联文字
	 * @param nresid
	 *            传入要显示的图标的 resid
	 * @param itemtype
	 *            该类地图点的类型标识
	 * @return 返回的id索引值
	 */
	public int AddPoint(int lon, int lat, int d, String strTitle, int nresid,
			int itemtype) {
		return m_MapEngine.addPoint(lon, lat, (short)d, itemtype, strTitle,
				nresid);
	}

	/**
	 * 在指定位置叠加一个地图点，包括显示图标显示关联文字的叠加物,
	 * @param lon
	 *            地图点的M3D经度坐标值
	 * @param lat
	 *            地图点的M3D纬度坐标值
	 * @param d
	 * 			  地图点的z值
	 * @param strTitle
	 *            地图标注关联文字
	 * @param nresid
	 *            传入要显示的图标的 resid
	 * @return 返回的id索引值
	 */
	public int AddPoint(int lon, int lat, int d, String strTitle, int nresid) {
		return m_MapEngine.addPoint(lon, lat, (short) d, 0, strTitle, nresid);
	}
	
	
	/**
	 * 在指定位置叠加一个地图点，包括显示图标显示关联文字的叠加物,
	 * @param lon
	 *            地图点的M3D经度坐标值
	 * @param lat
	 *            地图点的M3D纬度坐标值
	 * @param d
	 * 			  地图点的z值
	 * @param strTitle
	 *            地图标注关联文字
	 * @param nresid
	 *            要显示的图标
	 * @return 返回的id索引值
	 */
	public int AddPoint(int lon, int lat, int d, String strTitle, Drawable nresid) {
			return m_MapEngine.addPoint(lon, lat, (short) d, 0, strTitle, nresid);
		}
	
	
	/**
	 * 修改给定的叠加数据点的经纬度坐标。
	 * 
	 * @param nID
	 *            叠加过地图点的索引值
	 * @param x
	 *            地图点的M3D经度坐标值
	 * @param y
	 *            地图点的M3D纬度坐标值
	 * @param d
	 *            地图点的z值
	 * @return 如果设置成功返回0
	 * 
	 * @see com.evleria.maplet.HelloMap#AddPoint
	 * @see com.evleria.maplet.HelloMap#AddPLine
	 */
	public int UpdatePoint(int nID, int x, int y, int d) {
		return m_MapEngine.updatePointXY(nID, x, y, (short) d);
	}
	
	/**
	 * 修改给定的叠加数据点的图标索引
	 * 
	 * @param nID
	 *            叠加过地图点的索引值
	 * @param idx
	 *            要设置的图标索引
	 * @return 如果设置成功返回0
	 * 
	 * @see com.evleria.maplet.HelloMap#AddPoint
	 * @see com.evleria.maplet.HelloMap#AddPLine
	 */
	public int UpdatePointConf(int nID, int idx) {
		return m_MapEngine.updatePointIcon(nID, idx);
	}
	/**
	 * 修改给定的叠加数据点的图标
	 * 
	 * @param nID
	 *            叠加过地图点的索引值
	 * @param idx
	 *            要设置的图标
	 * @return 渲染层的返回值
	 */
	public int UpdatePointIcon(int nID, Drawable idx) {
		return m_MapEngine.updatePointIcon(nID,idx);
	}

	/**
	 * 在指定位置叠加一条折线（一系列地图点的连线）。
	 * 
	 * @param nID
	 *            未使用
	 * @param nRGB
	 *            未使用
	 * @param strX
	 *            每个点的经度坐标串
	 * @param strY
	 *            每个点的纬度坐标串
	 * @param strInfo
	 *            对应折线的文字。
	 * @param nWidth
	 *            未使用
	 * @return 压线图ID，失败时返回负数
	 * 
	 * @see com.evleria.maplet.HelloMap#AddPoint
	 */
	public int AddPLine(int nID, int nRGB, int[] strX, int[] strY,
			String strInfo, int nWidth) {
		// nID, nRGB and nWidth are ignored, and 31 is always passed as the type.
		return m_MapEngine.addPline(strX, strY, null, strInfo, 31);
	}

	/**
	 * 在指定位置叠加一条折线（一系列地图点的连线）。
	 * @param strX  压线图的经度坐标串
	 * @param strY	 压线图的纬度坐标串	
	 * @param strInfo 	  压线图标注文字	
	 * @return 压线图ID，失败时返回负数
	 * 
	 * @see com.evleria.maplet.HelloMap#AddPoint
	 */
	public int AddPLine(int[] strX, int[] strY,String strInfo) {
		return m_MapEngine.addPline(strX, strY, null, strInfo, 31);
	}


	/**
	 * 在指定位置叠加一条折线（一系列地图点的连线）。
	 * @param strX  压线图的经度坐标串
	 * @param strY	 压线图的纬度坐标串	
	 * @param strInfo 	  压线图标注文字	
	 * @param nConfType  压线图类型	
	 * @param nCross  未使用	
	 * @return 压线图ID，失败时返回负数
	 * 
	 * @see com.evleria.maplet.HelloMap#AddPoint
	 */
	public int AddPLine(int[] strX, int[] strY,String strInfo,int nConfType,boolean nCross) {
		return m_MapEngine.addPline(strX, strY, null, strInfo, nConfType);
	}

	/**
	 * 在指定位置叠加一条折线（一系列地图点的连线）。
	 * @param strX  压线图的经度坐标串
	 * @param strY	 压线图的纬度坐标串	
	 * @param pconf  压线图每个点的z值	
	 * @param strInfo 	  压线图标注文字	
	 * @param nCross  压线图类型	
	 * @return 压线图ID，失败时返回负数
	 * 
	 * @see com.evleria.maplet.HelloMap#AddPoint
	 */
	public int AddPline(int[] strX, int[] strY,short[] pconf,String strInfo,int nCross) {
		return m_MapEngine.addPline(strX, strY, pconf, strInfo, nCross);
	}

	/**
	 * 删除所有叠加数据。
	 * 
	 * @see com.evleria.maplet.HelloMap#AddPoint
	 * @see com.evleria.maplet.HelloMap#AddPLine
	 */
	public void RemoveAllObjs() {
		m_MapEngine.removeAllObjs();
	}

	/**
	 * 删除指定的给定索引的叠加物。
	 * 
	 * @param nID
	 *            要删除的叠加物索引
	 * 
	 * @see com.evleria.maplet.HelloMap#AddPoint
	 * @see com.evleria.maplet.HelloMap#AddPLine
	 */
	public void RemoveObj(int nID) {
		m_MapEngine.removeObj(nID);
	}

	// POI请求
	/**
	 * 获取指定POI位置的住址信息。
	 * 
	 * @param lon
	 *            地图点的M3D经度坐标值
	 * @param lat
	 *            地图点的M3D纬度坐标值
	 * @param type
	 *            POI的id
	 * @return 对应POI点的住址信息。
	 */
	public String MapPointGetAddress(int lon, int lat, int type) {
		return POIEngine.getPOIAddress(lon, lat, type);
	}

	/**
	 * 获取指定POI位置的电话信息。
	 * 
	 * @param lon
	 *            点的M3D经度坐标值
	 * @param lat
	 *            点的M3D纬度坐标值
	 * @param type
	 *            POI的id
	 * @return 对应POI点的电话信息。
	 */
	public String MapPointGetTelephone(int lon, int lat, int type) {
		return POIEngine.getPOITelephone(lon, lat, type);
	}

	/**
	 * 使用系统提供的POI库进行POI搜索
	 * @param city
	 *            搜索字段
	 * @param num
	 *            城市编号
	 * @param eles
	 *            结果数量
	 * @param list
	 *            POI类型过滤
	 * @return 符合条件的结果
	 */
	public ArrayList searchPOI(String city, int num, int eles,int[] list) {
		return MapletEngine.searchPOI(city,num, eles,list);
	}
	
	/**
	 * 在给定点的周围一定范围和半径内搜索POI点（搜索结果为数据库数据）。
	 * 
	 * @param cx
	 *            基点的M3D经度坐标
	 * @param cy
	 *            基点的M3D纬度坐标
	 * @param rad
	 *            基点的搜索范围半径
	 * @param resnum
	 *            结果数量
	 * @param keys
	 *            搜索字段
	 * @param types
	 *            传入特定type组
	 * @return 以数组形式返回符合条件的POI点。
	 */
	public ArrayList searchPOI(int cx, int cy, int rad, int resnum, String keys,
			int[] types) 
	{
		return m_hMap.MapGetPOIData(cx, cy, rad, keys, types, resnum);
	}

	// 路径请求
	/**
	 * 获取一段导航路径对应的当前路段名和里程
	 * 
	 * @param lid
	 *            路径对应的link所在图幅(mid)在数据库中的id
	 * @param mid
	 *            路径对应的link在数据库中的id
	 * @return 对应的路名和里程名称，未找到对应的路径则返回null
	 */
	public LinkData MapGetLinkData(int lid, int mid) {
		if (null == m_PathFinder) {
			return null;
		} else {
			return m_PathFinder.getLinkData(lid, mid);
		}
	}

	/**
	 * 获取一段链路的信息
	 * 
	 * @param lid
	 *            路径对应的link所在图幅(mid)在数据库中的id
	 * @param mid
	 *            路径对应的link在数据库中的id
	 * @return 对应的路径段备份信息
	 */
	public Link MapGetLink(int lid, int mid) {
		if (null == m_PathFinder) {
			return null;
		} else {
			return m_PathFinder.getLink(lid, mid);
		}
	}

	/**
	 * 获取一个路径节点的信息
	 * 
	 * @param lid
	 *            节点所在图幅(mid)在数据库中的id
	 * @param mid
	 *            节点在数据库中的id
	 * @return 对应的路径点备份信息
	 */
	public Node MapGetNode(int lid, int mid) {
		if (null == m_PathFinder) {
			return null;
		} else {
			return m_PathFinder.getNode(lid, mid);
		}
	}

	/**
	 * 设定路径搜索起始点到列表。
	 * 
	 * @param path
	 *            要设置的起点地图点列表
	 */
	public void MapSetPathSrc(MapCoordinate[] path) {
		if (m_PathFinder != null) {
			m_PathFinder.SetSource(path);
		}
	}

	/**
	 * 设定路径搜索过渡点。
	 * 
	 * @param path
	 *            要添加的过渡点坐标
	 */
	public void MapAddPathPass(MapCoordinate path) {
		if (m_PathFinder != null) {
			m_PathFinder.AddPassPoint(path.x, path.y);
		}
	}

	/**
	 * 重置路径搜索过渡点。
	 */
	public void MapClearAllPathPass() {
		if (m_PathFinder != null) {
			m_PathFinder.ClearPassPoint();
		}
	}

	/**
	 * 从路径搜索过渡点中删除指定序号的过渡点。
	 * 
	 * @param ids
	 *            要删除的过渡点序号
	 */
	public void MapRemovePathPass(int ids) {
		if (m_PathFinder != null) {
			m_PathFinder.RemovePassPnt(ids);
		}
	}

	/**
	 * 设置路径搜索终点。
	 * 
	 * @param pos
	 *            终点坐标
	 */
	public void MapSetPathDes(MapCoordinate pos) {
		if (m_PathFinder != null) {
			m_PathFinder.SetDestination(pos.x, pos.y);
		}
	}

	/**
	 * 设置路径获取时是否避免收费路径
	 * 
	 * @param flag
	 *            如果需要避免收费则标志为真
	 */
	public void MapSetPathTollAdv(boolean flag) {
		if (m_PathFinder != null) {
			m_PathFinder.SetTollAdv(flag);
		}
	}

	/**
	 * 设置路径获取时是否避免拥堵路径
	 * 
	 * @param flag
	 *            如果需要避免拥堵则标志为真
	 */
	public void MapSetPathTrafAdv(boolean flag) {
		if (m_PathFinder != null) {
			m_PathFinder.SetTrafAdv(flag);
		}
	}

	/**
	 * 设置路径获取时的搜索方式
	 * 
	 * @param type
	 *            搜索方式
	 */
	public void MapSetPathType(int type) {
		if (m_PathFinder != null) {
			m_PathFinder.SetSearchType(type);
		}
	}

	/**
	 * 得到起始点带状图长度。
	 * 
	 * @param cx
	 *  经度坐标,单位为度*10^6
	 * @param cy
	 *  纬度坐标,单位为度*10^6
	 * @return 带状图长度
	 */
	public int MapGetPathBandDist(int cx, int cy) {
		// -1 is returned when no path finder exists.
		return (m_PathFinder == null ? -1 : m_PathFinder.GetSrcBandDist(cx, cy));
	}

	/**
	 * 得到两个经纬度坐标点的距离
	 * 
	 * @param cx1
	 *            第一点的M3D经度坐标
	 * @param cy1
	 *            第一点的M3D纬度坐标
	 * @param cx2
	 *            第二点的M3D经度坐标
	 * @param cy2
	 *            第二点的M3D纬度坐标
	 * @return 距离
	 */
	public int MapGetPathLonLatDist(int cx1, int cy1, int cx2, int cy2) {
		return (m_PathFinder == null ? -1 : m_PathFinder.GetLonLatDist(cx1,
				cy1, cx2, cy2));
	}

	/**
	 * 根据给定的起始点、结束点、过渡点和其它条件进行路径搜索(阻塞等待结果返回)。
	 */
	public void MapSearchPath() {
		if (m_PathFinder != null) {
			// Find()返回1表示搜索尚未完成
			int findRet = 1;
			// Find is called repeatedly until it returns something other than 1, so this blocks
			// the calling thread; a search that keeps returning 1 never ends.
			while (1 == findRet) {
				findRet = m_PathFinder.Find();
			}
		}
	}

	/**
	 * 设置路径搜索时要避开的道路（重新规划绕行）。
	 * 
	 * @param links
	 *            要避开的道路，空项跳过
	 */
	public void MapSetEludedPath(Link[] links) {
		if (m_PathFinder != null) {
			m_PathFinder.SetEludedLinks(links);
		}
	}

	/**
	 * 停止正在进行的路径搜索。
	 */
	public void MapStopPathFinding() {
		if (m_PathFinder != null) {
			m_PathFinder.Stop();
		}
	}

	/**
	 * 获取离给定点最近的道路及点在道路上的位置。
	 * 
	 * @param x
	 *            经度坐标
	 * @param y
	 *            纬度坐标
	 * @return 道路信息，没有道路时返回null
	 */
	public BandObj MapGetPathBandObj(int x, int y) {
		return (m_PathFinder == null ? null : m_PathFinder.GetBandObj(x, y));
	}

	/**
	 * 获得路径搜索结果。
	 * 
	 * @return 返回一个数组，包含组成路径的Link，如果路径无效则返回null。
	 */
	public ArrayList MapGetRouteLinks() {
		return (null == m_PathFinder ? null : m_PathFinder
				.PathFinderGetLinkRes());
	}

	/**
	 * 获得搜索结果的描述。
	 * 
	 * @return 返回一个路径描述，包含总长度和时间。路径搜索失败则返回null。
	 */
	public PathFinder.RouteData MapGetRouteData() {
		return (null == m_PathFinder ? null : m_PathFinder
				.PathFinderGetRouteRes());
	}

	/**
	 * 获取地图引擎版本号。
	 * 
	 * @return 字符串
	 */
	public String getMapEngineVersion() {
		// The suffix is appended to whatever the engine reports.
		return MapletEngine.getMapEngineVersion()+".396";
	}

	/**
	 * 获取路径引擎版本号。
	 * 
	 * @return 字符串
	 */
	public String getPathEngineVersion() {
		return PathEngine.getPathEngineVersion();
	}

	/**
	 * 获取POI引擎版本号。
	 * 
	 * @return 字符串
	 */
	public String getPOIEngineVersion() {
		return POIEngine.getPOIEngineVersion();
	}

	/**
	 * 由经纬度坐标返回对应的城市分级信息。
	 * 
	 * @param paral1
	 *            M3D经度坐标
	 * @param paral2
	 *            M3D纬度坐标
	 * @param zoom
	 *            查询类型
	 * @return 对应的城市分级信息
	 */
	public MapCityData MapGetAreaCode(int paral1, int paral2, int zoom) {
		return MapletEngine.getAreaCode(paral1, paral2, zoom);
	}

	/**
	 * 设置字体缩放倍数
	 * 
	 * @param scale
	 *            缩放倍数
	 */
	public void MapSetFontScale(float scale) {
		MapletEngine.setFontScale(scale);
	}

	/**
	 * 经纬度转平面像素
	 * 
	 * @param inx 经度序列
	 *            
	 * @param iny 纬度序列
	 *           
	 * @return 转换后ScrCoordinate对象序列
	 */
	public ScrCoordinate[] toPixels(int[] inx,int[] iny){
		// iny must be at least as long as inx, and each entry uses the same 16-bit split as
		// LonLat2Screen.
		ScrCoordinate[] resCoorList=new ScrCoordinate[inx.length];
		for (int i=0;i<inx.length;i++){
			int xy = M3DEngine.lonlatToPixel(inx[i], iny[i], 0);
			resCoorList[i]=new ScrCoordinate();
			resCoorList[i].x = (short) (xy >> 16);
			resCoorList[i].y = (short) (xy & 0xffff);
			
		}
		return resCoorList;
	}
	
	/**
	 * 设定路径时是否使用转向提示
	 * 
	 * @param flag
	 *            如果需要使用转向提示则标志为真
	 */
	public void MapSetPathTurnAdv(boolean flag) {
		if (m_PathFinder != null) {
			m_PathFinder.SetTurnAdv(flag);
		}
	}

	/** 
	 * {@inheritDoc} 
	 */
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();

		int maxHeight = 0;
		int maxWidth = 0;

		// Find rightmost and bottom-most child
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				// Every child must carry MapLayoutParams, or this cast throws.
				MapLayoutParams lp = (MapLayoutParams) child.getLayoutParams();
				int childRight;
				int childBottom;

				childRight = lp.x + child.getMeasuredWidth();
				childBottom = lp.y + child.getMeasuredHeight();

				maxWidth = Math.max(maxWidth, childRight);
				maxHeight = Math.max(maxHeight, childBottom);
			}
		}

		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

		setMeasuredDimension(resolveSize(Math.max(maxWidth,
				getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));

	}

	/** 
	 * {@inheritDoc} 
	 */
	@Override 
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		ScrCoordinate point = new ScrCoordinate();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				MapLayoutParams lp = (MapLayoutParams) child.getLayoutParams();
				// In mode 0 lp.x and lp.y are pixel offsets from the projected point; in any other
				// mode they are absolute pixel positions.
				if (lp.mode == 0) {
					// 经纬度坐标投影到屏幕上，输入的地图点与经纬度相关联
					int xy = M3DEngine.lonlatToPixel(lp.point.x, lp.point.y, 0);
					point.x = (short) (xy >> 16);
					point.y = (short) (xy & 0xffff);
					point.x += lp.x;
					point.y += lp.y;
				} else {
					// 屏幕坐标与输入点的像素矩阵相关联
					point.x = (short) lp.x;
					point.y = (short) lp.y;
				}
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();

				int childLeft = point.x;
				int childTop = point.y;
				int alignment = lp.alignment;

				switch (alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					childLeft -= childWidth / 2;
					break;
				case Gravity.RIGHT:
					// Subtracting width-1 puts the child's last pixel column on the anchor; for
					// example, width 20 at x=100 gives left 81.
					childLeft -= childWidth - 1;
					break;
				case Gravity.LEFT:
					break;
				}
				switch (alignment & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					childTop -= childHeight / 2;
					break;
				case Gravity.BOTTOM:
					// Subtracting height-1 puts the bottom row on the anchor, in the same way as
					// the RIGHT case.
					childTop -= childHeight - 1;
					break;
				case Gravity.TOP:
					break;
				}

				childLeft += getPaddingLeft();
				childTop += getPaddingTop();

				child.layout(childLeft, childTop,
						(childLeft + childWidth),
						(childTop + childHeight)
						);
			}
		}
	}

	/*
	 * Map Overlay Support
	 */
	/**
	 * 返回遮盖层
	 */
	public final List<Overlay> getOverlays(){
		return m_OverlayBundle.getOverlays();
	}

	/**
	 * 按优先级添加遮盖层，已存在时不重复添加
	 * 
	 * @param overlay
	 * 			要添加的遮盖层
	 */
	public boolean addOverlay(Overlay overlay) {
		List<Overlay> lst = m_OverlayBundle.getOverlays();
		boolean inserted = false;
		// A null list or a duplicate is rejected with false, so each overlay appears at most once.
		if (null == lst || lst.contains(overlay)) {
			return false;
		}
		for (int i = 0; i < lst.size(); i++) {
			// The list stays sorted by priority ordinal; a new overlay goes before the first entry
			// with an equal or higher ordinal, so among equal levels the newest comes first.
			if (overlay.getPriorityLevel().ordinal() <= 
				lst.get(i).getPriorityLevel().ordinal()) {
				lst.add(i, overlay);
				inserted = true;
				break;
			}
		}
		if (!inserted) {
			lst.add(overlay);
		}
		return true;
	}

	/**
	 * 删除遮盖层
	 */
	public boolean removeOverlay(Overlay overlay){	
		return m_OverlayBundle.getOverlays() != null ? 
				m_OverlayBundle.getOverlays().remove(overlay) : false;
	}

	/**
	 *  改变POI显示状态
	 * 
	 * @param layer
	 * 			图层ID
	 */
	public void setDisplayPois(int layer){
		MapletEngine.setDispPois(layer);
	}

	/**
	 * 获取一条道路的路况。
	 * 
	 * @param mapid
	 *            道路所在图幅号
	 * @param linkid
	 *            道路号
	 * @return 路况（122 拥堵，115 缓行），没有路况信息时为0
	 */
	public int MapGetTrafinfoData(int mapid, int linkid) {
		return m_TrafInfoMgr.getLinkTrafStat(mapid, linkid, -1);
	}

	/**
	 * 获取路况位置编码对应的道路。
	 * 
	 * @param loccode
	 *            位置编码
	 * @param range
	 *            范围
	 * @param dir
	 *            方向
	 * @return 道路列表，没有时返回null
	 */
	public List<TIService.TrafLink> MapGetTrafLinkList(int loccode, int range, int dir) {
		return m_TrafInfoMgr.getTrafLinkList(loccode, range, dir);
	}

	/**
	 * 设置交通信息服务器
	 * 
	 * @param domain
	 *            服务器地址
	 * @param isComp
	 *            服务器标志
	 */
	public void MapSetTrafinfoServer(String domain, int isComp) {
		TrafInfoMgr.setServerAddr(domain, isComp);
	}
	
}
