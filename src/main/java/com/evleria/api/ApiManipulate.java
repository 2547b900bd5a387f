/*
 * Exposes map-related actions to outside callers by driving the app-wide MainInfo singleton:
 * keyword and nearby POI searches, route and POI display, navigation and helper screens. Keyword
 * searches first resolve a city code from the province and city names or from the address text. A
 * match is stored as the current city and the map is recentred on it. When nothing matches, the
 * province and city are prefixed onto the keyword instead. Display calls wipe the map overlays and
 * navigation data, set the new points, then post a numeric message to the NaviControler's
 * launch-by-API handler, which performs the follow-up step.
 */
package com.evleria.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.evleria.navi.CityListBuilder;
import com.evleria.navi.CityListParser;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.RegionNode;
import com.evleria.navi.Sistant;
import com.evleria.navi.maper.NaviControler;
import com.evleria.navi.maper.PositionHelper;
import com.evleria.navi.maper.panels.DialogManager;
import com.evleria.navi.obj.PoiBase;

import java.util.Vector;

/**
 * 为了对外提供API服务，和Map相关的地方。都由此类来完成。
 */
public class ApiManipulate {

    /**
     * 如果addr为空，则强制用省和城市显示 否则，先进行城市的校验，再进行省的校验
     */
    private String addrFilter(String pro, String city, String addr) {
        // Prepends city and then province at index 0, so the result reads province+city+addr, but
        // each is added only if addr does not already contain it. For example, pro "广东", city "广州"
        // and addr "天河路" give "广东广州天河路", and addr "广州天河路" gives the same. With a blank addr, a
        // null name becomes a single space that the final trim removes, so null and "广州" give
        // "广州".
        StringBuilder sb = new StringBuilder();
        if (addr != null && !"".equalsIgnoreCase(addr.trim())) {
            sb.append(addr);
            if (city != null && !"".equalsIgnoreCase(city.trim()) && !addr.contains(city)) {
                sb.insert(0, city);
            }
            if (pro != null && !"".equalsIgnoreCase(pro.trim()) && !addr.contains(pro)) {
                sb.insert(0, pro);
            }
        } else {
            sb.append(pro == null ? " " : pro);
            sb.append(city == null ? " " : city);
        }

        return sb.toString().trim();
    }

    /**
     * Returns -1 when no city is found. Province names are matched with contains, so the last list
     * entry containing pro wins. provCode stays 0 when pro is blank or unmatched, and the city
     * lookup below then uses getCities(0).
     */
    private int getCityCode(String addr, String pro, String city) {
        boolean flag = false;
        int cityCode = -1;
        RegionNode rn = null;
        int provCode = 0;

        // 判断是否为省
        if (pro != null && !pro.trim().equals("")) {
            String[] provList = MainInfo.GetInstance().GetCityList().getProvList();
            int[] provcodeList = MainInfo.GetInstance().GetCityList().getProvCodeList();
            for (int i = 0; i < provList.length; ++i) {
                if (provList[i].contains(pro)) {
                    provCode = provcodeList[i];
                    if (!provList[i].equals(pro)) {
                        pro = provList[i];
                    }
                }
            }
        }
        // 判断是否为城市
        if (city != null && !city.trim().equals("")) {
            // Cities are looked up only inside provCode's list, again by contains, so the last
            // matching node wins.
            Vector<RegionNode> vt = MainInfo.GetInstance().GetCityList().getCities(provCode);
            for (int i = 0; i < vt.size(); ++i) {
                if (vt.get(i).name.contains(city)) {
                    rn = vt.get(i);
                    cityCode = rn.AC;
                    flag = true;
                }
            }
        }

        // 省市都未匹配时，从地址中解析城市
        if (rn == null && addr != null) {
            new CityListBuilder().build();
            rn = CityListParser.parserCityFromAddress(addr);
            if (rn != null) {
                flag = true;
                cityCode = rn.AC;
            }
        }
        // Only a successful match from either step changes the stored city and the map centre.
        if (flag) setCity(rn);
        return cityCode;
    }

    /**
     * Writes the same name and code under the "search", "init" and "desc" keys, then centres the
     * map on the node's mapcoord. A node with AC -1 or a null name changes nothing.
     */
    private void setCity(RegionNode rn) {
        if (rn == null) return;
        int cityCode = rn.AC;
        String cityName = rn.name;
        if (cityCode == -1 || cityName == null) {
            return;
        }
        OpDB op = new OpDB(MainInfo.GetInstance().getM_oContext());
        op.setCity(cityName, cityCode, "search");
        op.setCity(cityName, cityCode, "init");
        op.setCity(cityName, cityCode, "desc");

        MainInfo.GetInstance().GetMap().MapSetCenter(rn.mapcoord[0], rn.mapcoord[1]);
    }

    /**
     * 
     * @param strAddr
     *            搜索关键字
     * @param pro
     *            省名
     * @param cityCode
     *            城市名
     */
    public void apiSearchPoi(String strAddr, String pro, String cityCode) {
        // The third argument is a city name, as the javadoc says. getCityCode may also update the
        // stored city and recentre the map before the search starts.
        int searchCityCode = getCityCode(strAddr, pro, cityCode);
        if (searchCityCode == -1) {
            strAddr = addrFilter(pro, cityCode, strAddr);
        }
        int nState = MainInfo.GetInstance().getNaviControler().getMPManager().GetState();
        // If the bit with value 4 is set, both bits of 0x14 (4 and 16) are cleared; otherwise both
        // are set. So state 4 becomes 0 and state 1 becomes 21, and the result is posted as the
        // message code to the manager's handler.
        if ((nState & 4) > 0) {
            nState &= ~0x14;
        } else {
            nState |= 0x14;
        }

        Handler h = MainInfo.GetInstance().getNaviControler().getMPManager().GetHandler();
        h.sendMessage(h.obtainMessage(nState));

        // The search uses the filtered text when no city code was found. Message 7 is then posted
        // to the launch handler.
        MainInfo.GetInstance().getNaviControler().getMPManager().getM_MPSearch()
                .searchKey(strAddr, MainInfo.GetInstance().getNaviControler());
        MainInfo.GetInstance().getNaviControler().getMLauchByAPIHandler().sendEmptyMessage(7);
    }

    public void apiSearPoiForResult(Handler h, Activity act, String strAddr, String pro, String cityCode) {
        int searchCityCode = getCityCode(strAddr, pro, cityCode);
        if (searchCityCode == -1) {
            strAddr = addrFilter(pro, cityCode, strAddr);
            // Without a match, the search uses the city code stored under "search", read from
            // index 1 of getCity. parseInt throws if that entry is not numeric.
            searchCityCode = Integer.parseInt(new OpDB(act).getCity("search")[1]);
        }
        MainInfo.GetInstance().StartPOISearch(h, act, strAddr, searchCityCode, false);
    }

    /**
     * Replaces the search centre with pb unconditionally, even when pb is null.
     * DialogManager.typeCode and strKey are static, so every caller overwrites them.
     */
    public void apiSearPoiAround(PoiBase pb, int catcode) {

        MainInfo.GetInstance().setPoiBase(pb);
        DialogManager.typeCode = new int[] { catcode };
        DialogManager.strKey = "传入位置周边";
        MainInfo.GetInstance().StartPOISearchA(MainInfo.GetInstance().getNaviControler().getMPManager()
                .getM_MPSearchAround().getHandler(), MainInfo.GetInstance().getNaviControler(), null,
                DialogManager.typeCode, null, true);
    }

    /**
     * Keyword variant: the text is passed in place of the category codes.
     */
    public void apiSearPoiAround(PoiBase pb, String str) {

        MainInfo.GetInstance().setPoiBase(pb);
        MainInfo.GetInstance().StartPOISearchA(MainInfo.GetInstance().getNaviControler().getMPManager()
                .getM_MPSearchAround().getHandler(), MainInfo.GetInstance().getNaviControler(), str, null, null, true);
    }

    /**
     * @param h
     * @param act
     * @param pb
     *            周边搜索的中心点，为null时不更改
     * @param strAddr
     *            在pb周边搜索的某个特定目标
     */
    public void apiSearPoiAroundForResult(Handler h, Activity act, PoiBase pb, String strAddr) {
        // The for-result variants keep the current centre when pb is null. They pass false as the
        // last argument, where the variants above pass true.
        if (pb != null) MainInfo.GetInstance().setPoiBase(pb);

        MainInfo.GetInstance().StartPOISearchA(h, act, strAddr, null, null, false);
    }

    /**
     * 
     * @param h
     * @param act
     * @param pb
     *            周边搜索的中心点，为null时不更改
     * @param catcode
     *            按照catcode周边搜索
     */
    public void apiSearPoiAroundForResult(Handler h, Activity act, PoiBase pb, int catcode) {
        if (pb != null) MainInfo.GetInstance().setPoiBase(pb);

        // Writes the shared static typeCode before passing it to the search.
        DialogManager.typeCode = new int[] { catcode };
        MainInfo.GetInstance().StartPOISearchA(h, act, null, DialogManager.typeCode, null, false);
    }

    /**
     * Differs from apiShowRoute only in the message code it posts: 11 instead of 3.
     */
    public void apiShowRouteBook(PoiBase pb1, PoiBase pb2) {
        clearMap();
        MainInfo.GetInstance().GetMapAddons().SetStartPointbyPOI(pb1);
        MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(pb2);
        MainInfo.GetInstance().getNaviControler().getMLauchByAPIHandler().sendEmptyMessage(11);
    }

    public void apiShowRoute(PoiBase pb1, PoiBase pb2) {
        clearMap();
        MainInfo.GetInstance().GetMapAddons().SetStartPointbyPOI(pb1);
        MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(pb2);
        MainInfo.GetInstance().getNaviControler().getMLauchByAPIHandler().sendEmptyMessage(3);
    }

    /**
     * Clears the map before storing pb, then posts message 7, the same code the keyword search
     * posts.
     */
    public void apiShowPoi(PoiBase pb) {
        clearMap();
        MainInfo.GetInstance().setPoiBase(pb);
        MainInfo.GetInstance().getNaviControler().getMLauchByAPIHandler().sendEmptyMessage(7);
    }

    public void apiWidgetSetting() {
        MainInfo.GetInstance().getNaviControler().getMLauchByAPIHandler().sendEmptyMessage(8);
    }

    public void apiTrafficInfo() {
        MainInfo.GetInstance().getNaviControler().getMLauchByAPIHandler().sendEmptyMessage(14);
    }

    /**
     * Makes pb the destination, turns on route display and calls onModeChange(-1, 1): the first GPS
     * fix becomes the start. Only when Constant.isSeek is set does it start a PositionHelper and
     * show a progress dialog tied to it and to DialogManager.mhl.
     */
    public void apiNavi(PoiBase pb) {
        MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(pb);
        MainInfo.GetInstance().GetMapAddons().SetShowRoute(true);
        MainInfo.GetInstance().getNaviControler().onModeChange(-1, NaviControler.SETUPCODE_VNGPS);
        if (Constant.isSeek) {

            PositionHelper pt = new PositionHelper(MainInfo.GetInstance().getNaviControler().getApplicationContext(),
                    DialogManager.mhl);
            pt.start();
            Constant.getProgressDialog(MainInfo.GetInstance().getNaviControler()
                    .getApplicationContext(), pt, DialogManager.mhl).show();

        }
    }

    public void apiSistant(Context mContext) {
        // Does nothing unless mContext is a NaviControler. The Sistant screen is opened with
        // request code 0.
        if (mContext instanceof NaviControler) {
            ((NaviControler) mContext).startActivityForResult(new Intent().setClass(mContext, Sistant.class), 0);
        }
    }

    /**
     * Removes the start and end points, current POI, route lines, text overlays, stored path data
     * and position icon, then stops VN last.
     */
    private void clearMap() {
        MainInfo.GetInstance().GetMapAddons().DeleteEndPoint();
        MainInfo.GetInstance().GetMapAddons().DeleteStartPoint();
        MainInfo.GetInstance().GetMapAddons().ClearCurPOI();
        MainInfo.GetInstance().GetMapAddons().ClearNaviLine();
        MainInfo.GetInstance().GetMapAddons().ClearNaviText();
        MainInfo.GetInstance().GetMapAddons().ClearRedLine();
        MainInfo.GetInstance().GetMapAddons().clearPoj();
        MainInfo.GetInstance().GetMapAddons().ClearRoamLine();
        MainInfo.GetInstance().GetVNavi().VNInterfaceDeleteAllPathData();
        MainInfo.GetInstance().GetMapAddons().ClearCurPositionIcon();
        MainInfo.GetInstance().GetVNavi().VNInterfaceStopVN();
    }
}
