/*
 * A panel that hosts one NaviInfoViewer for the guidance text and images. The constructor gives
 * the viewer an ImgManager loaded from the crossing picture data under the data path. ReSet then
 * pulls the latest NaviInfo from the navi engine into the viewer and schedules a redraw.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.widget.LinearLayout;

import com.evleria.ImageTool.ImgManager;
import com.evleria.navi.MainInfo;
import com.evleria.navi.pub.NaviInfo;

import java.io.IOException;

/**
 * 导航信息面板.
 *
 */
public class MapPanelNaviInfo extends LinearLayout {

    private NaviInfo m_nNaviInfo;
    
    /*导航信息面板导航信息显示*/
    protected NaviInfoViewer m_NaviInfoViewer = null;

    public MapPanelNaviInfo(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(//
            new LayoutParams(LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));

        m_NaviInfoViewer = new NaviInfoViewer(context);
        // The manager is built only if the viewer does not already have one. If loading fails, the
        // error is printed and the manager stays null.
        if (m_NaviInfoViewer.m_ImgManager == null) {
            try {
                // The relative path is appended straight onto GetDataPath with no separator added.
                m_NaviInfoViewer.m_ImgManager = new ImgManager(MainInfo.GetInstance().GetDataPath() + "locdata/crossingpic/image.bin");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        addView(m_NaviInfoViewer);
    }

    public void ReSet() {
        // A null NaviInfo leaves the viewer showing its previous data and skips the redraw.
        NaviInfo ni = MainInfo.GetInstance().GetVNavi().VNInterfaceGetNaviInfo();
        if (ni != null) {
            m_NaviInfoViewer.setNaviInfo(ni);
            postInvalidate();
        }
    }
}
