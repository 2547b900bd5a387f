/*
 * A full-size overlay that shows the turn arrow on the map during navigation. A MapAddArrow draws
 * the arrow shape from coordinates, and an invisible NaviArrow view is used only to trigger
 * updates on each draw pass. Updates also come from map status type 4, registered in the
 * constructor and handled in onMapStatusChanged. setStat picks the display mode, and both update
 * paths read it together with the cached NaviInfo, asking the navi engine for arrow coordinates.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.MapController;
import com.evleria.navi.MainInfo;
import com.evleria.navi.pub.NaviInfo;

/**
 * 导航转向面板.
 */
public class MapPanelNaviArrow extends LinearLayout implements
    MapController.MapStatusListener {
    public static final int NAVIINFOSTAT_NONE = 0;
    public static final int NAVIINFOSTAT_NAVI = 1;
    public static final int NAVIINFOSTAT_DIST = 2;
    public static final int NAVIINFOSTAT_TAXI = 3;

    private NaviInfo m_pNaviInfo;
    private boolean m_iZoomValueShow = true; /* 默认显示 */
    /**
     * Package-private so the inner NaviArrow can choose its work from the current mode.
     */
    int m_iCurStat = NAVIINFOSTAT_NONE;
    private MapAddArrow m_MapArrow;

    public MapPanelNaviArrow(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        RelativeLayout rl = new RelativeLayout(context);
        /*
         * 转向箭头
         */
        m_MapArrow = new MapAddArrow(context);
        // The arrow starts empty until navigation data gives it coordinates.
        m_MapArrow.setLonLat(null, null);
        rl.addView(m_MapArrow);

        /* 导航箭头 */
        NaviArrow m_NaviArrow = new NaviArrow(context);
        rl.addView(m_NaviArrow);

        addView(rl);

        // 4: 地图层级变化
        MainInfo.GetInstance().GetMap().getController()
            .registerStatusListener(this, 4);
    }

    /**
     * Repeated calls with the same code do nothing. Leaving NAVI mode clears the arrow, and NONE
     * hides the whole panel.
     */
    public void setStat(int statcode) {
        if (m_iCurStat != statcode) {
            m_iCurStat = statcode;
            if (NAVIINFOSTAT_NAVI != m_iCurStat && m_MapArrow != null) {
                m_MapArrow.setLonLat(null, null);
                m_iZoomValueShow = true;
            }
            if (m_iCurStat == NAVIINFOSTAT_NONE) {
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }

    public void ReSet() {
        // A null result keeps the previous NaviInfo. postInvalidate can be called from any thread
        // and schedules a redraw that runs NaviArrow.draw.
        NaviInfo ni = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviInfo();
        if (ni != null) {
            m_pNaviInfo = ni;
            postInvalidate();
        }
    }

    @Override
    public void onMapStatusChanged(int type, int value) {
        switch (type) {
            case 4:
                if (m_MapArrow != null) {
                    // NaviInfo is fetched here only if ReSet has not supplied it yet.
                    if (m_pNaviInfo == null) {
                        m_pNaviInfo = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviInfo();
                    }
                    // The arrow is rebuilt for the new zoom only in NAVI mode when the engine wants
                    // it shown and the info carries a nonzero arrow position. Otherwise it is cleared.
                    if (NAVIINFOSTAT_NAVI == m_iCurStat
                        && MainInfo.GetInstance().GetVNavi().VNInterfaceGetShowArrow()
                        && m_pNaviInfo != null
                        && m_pNaviInfo.m_iArrowCoorLonlat != 0) {
                        MapCoordinate[] coordinate = MainInfo.GetInstance()
                            .GetVNavi()//
                            .VNInterfaceGetNaviArraw(
                                m_pNaviInfo.m_iArrowCoorLonlat,
                                m_pNaviInfo.m_iArrowConnection_id);
                        int[] hort = MainInfo.GetInstance().GetVNavi () //
                            .VNInterfaceGetNaviArrawHort();
                        m_MapArrow.setLonLat(coordinate, hort);
                    } else {
                        m_MapArrow.setLonLat(null, null);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 导航路线转向箭头
     *
     */
    class NaviArrow extends View {

        public NaviArrow(Context context) {
            super(context);
        }

        /**
         * The canvas is never painted here. In NAVI mode each draw pass only updates m_MapArrow.
         */
        @Override
        public void draw(Canvas canvas) {
            switch (m_iCurStat) {
                case NAVIINFOSTAT_NONE:
                    break;
                case NAVIINFOSTAT_NAVI:
                    onDrawNaviArrow();
                    break;
                case NAVIINFOSTAT_DIST:
                    if (m_MapArrow != null) {
                        m_MapArrow.setLonLat(null, null);
                    }
                    break;
                case NAVIINFOSTAT_TAXI:
                    break;
                default:
                    break;
            }
        }

        /** 绘制 导航路线转向箭头 信息**/
        public void onDrawNaviArrow() {
            if (m_pNaviInfo != null) {
                if (m_iZoomValueShow && m_MapArrow != null
                    && MainInfo.GetInstance().GetVNavi().VNInterfaceGetShowArrow()
                    && m_pNaviInfo.m_iArrowCoorLonlat != 0) {
                    // This flag latches the arrow. Coordinates are pushed once per showing and not
                    // again on every redraw. It resets when the engine stops showing the arrow,
                    // which clears the arrow, or when setStat leaves NAVI mode.
                    m_iZoomValueShow = false;
                    MapCoordinate[] coordinate = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviArraw(
                        m_pNaviInfo.m_iArrowCoorLonlat, m_pNaviInfo.m_iArrowConnection_id);
                    int[] hort = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviArrawHort ();
                    m_MapArrow.setLonLat(coordinate, hort);
                } else if (!m_iZoomValueShow && m_MapArrow != null
                    && !MainInfo.GetInstance().GetVNavi().VNInterfaceGetShowArrow()) {
                    m_iZoomValueShow = true;
                    m_MapArrow.setLonLat(null, null);
                }
            }

        }
    }

}
