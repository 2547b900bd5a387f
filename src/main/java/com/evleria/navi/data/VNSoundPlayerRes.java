/*
 * Holds a fixed lookup table from integer prompt IDs to Chinese navigation voice phrases
 * (distances, turns, roundabout exits, speed limits, status messages) and answers ID-to-text
 * queries. A static initializer fills two parallel arrays once, when the class is initialized, and
 * getResString scans them linearly. No instances are needed, and after initialization nothing in
 * the class writes to the private arrays.
 */
package com.evleria.navi.data;

public class VNSoundPlayerRes {
    /**
     * Paired with resStr: slot i of each array forms one entry. Capacity is 256, of which the
     * initializer fills 107; unfilled slots keep the int default 0.
     */
    private static int[] resID = new int[256];
    /**
     * Unfilled slots stay null, so a lookup landing on one yields null, the same as a missing ID.
     */
    private static String[] resStr = new String[256];

    static
    {
        // Next free slot. Each line writes resID at the current index, then writes resStr and
        // post-increments, so both halves of an entry share one index. The increment must happen
        // exactly once per entry, or entries overwrite or misalign one another.
        int nIndex = 0;
        // IDs appear in ascending order with gaps. The lookup does not rely on that order, but an
        // ID added twice would only ever return its first string, since the scan stops at the
        // first match. More than 256 entries would throw ArrayIndexOutOfBoundsException here and
        // fail class initialization.
        resID[nIndex] = 1001;	resStr[nIndex++] = "大约一公里";
        resID[nIndex] = 1002;	resStr[nIndex++] = "大约两公里";
        resID[nIndex] = 1004;	resStr[nIndex++] = "大约一百米";
        resID[nIndex] = 1005;	resStr[nIndex++] = "三百米";
        resID[nIndex] = 1006;	resStr[nIndex++] = "四百米";
        resID[nIndex] = 1008;	resStr[nIndex++] = "六百米";
        resID[nIndex] = 1009;	resStr[nIndex++] = "七百米";
        resID[nIndex] = 1010;	resStr[nIndex++] = "九百米";
        resID[nIndex] = 1014;	resStr[nIndex++] = "到达目的地";
        resID[nIndex] = 1016;	resStr[nIndex++] = "进入道路入口";
        resID[nIndex] = 1017;	resStr[nIndex++] = "进入道路出口";
        resID[nIndex] = 1020;	resStr[nIndex++] = "然后";
        resID[nIndex] = 1036;	resStr[nIndex++] = "感谢使用示例导航服务";
        resID[nIndex] = 1038;	resStr[nIndex++] = "重新导航";
        resID[nIndex] = 1039;	resStr[nIndex++] = "环岛";
        resID[nIndex] = 1040;	resStr[nIndex++] = "返回正确路线";
        resID[nIndex] = 1041;	resStr[nIndex++] = "偏离路线";
        resID[nIndex] = 1042;	resStr[nIndex++] = "前方";
        resID[nIndex] = 1043;	resStr[nIndex++] = "开始语音导航";
        resID[nIndex] = 1044;	resStr[nIndex++] = "保持直行";
        resID[nIndex] = 1045;	resStr[nIndex++] = "向左转";
        resID[nIndex] = 1046;	resStr[nIndex++] = "向右转";
        resID[nIndex] = 1047;	resStr[nIndex++] = "向左前方转";
        resID[nIndex] = 1048;	resStr[nIndex++] = "向右前方转";
        resID[nIndex] = 1049;	resStr[nIndex++] = "向左后方转";
        resID[nIndex] = 1050;	resStr[nIndex++] = "向右后方转";
        resID[nIndex] = 1051;	resStr[nIndex++] = "调头";
        resID[nIndex] = 1053;	resStr[nIndex++] = "靠右行驶";
        resID[nIndex] = 1054;	resStr[nIndex++] = "靠左行驶";
        resID[nIndex] = 1055;	resStr[nIndex++] = "大约两百米";
        resID[nIndex] = 1057;	resStr[nIndex++] = "大约五百米";
        resID[nIndex] = 1059;	resStr[nIndex++] = "大约八百米";
        resID[nIndex] = 1061;	resStr[nIndex++] = "红绿灯路口";
        resID[nIndex] = 1062;	resStr[nIndex++] = "加油站就在附近";
        resID[nIndex] = 1063;	resStr[nIndex++] = "注意摄像头";
        resID[nIndex] = 1064;	resStr[nIndex++] = "收费站就在附近请注意减速";
        resID[nIndex] = 1068;	resStr[nIndex++] = "立交桥";
        resID[nIndex] = 1069;	resStr[nIndex++] = "进入环岛";
        resID[nIndex] = 1070;	resStr[nIndex++] = "第一出口驶出";
        resID[nIndex] = 1071;	resStr[nIndex++] = "第二出口驶出";
        resID[nIndex] = 1072;	resStr[nIndex++] = "第三出口驶出";
        resID[nIndex] = 1073;	resStr[nIndex++] = "第四出口驶出";
        resID[nIndex] = 1074;	resStr[nIndex++] = "第五出口驶出";
        resID[nIndex] = 1075;	resStr[nIndex++] = "第六出口驶出";
        resID[nIndex] = 1077;	resStr[nIndex++] = "进入";
        resID[nIndex] = 1079;	resStr[nIndex++] = "盘桥行驶";
        resID[nIndex] = 1080;	resStr[nIndex++] = "请及时并线";
        resID[nIndex] = 1081;	resStr[nIndex++] = "继续行驶在";
        resID[nIndex] = 1082;	resStr[nIndex++] = "本路线途经";
        resID[nIndex] = 1091;	resStr[nIndex++] = "目的地附近减速慢行";
        resID[nIndex] = 1093;	resStr[nIndex++] = "保持行驶在当前道路";
        resID[nIndex] = 1101;	resStr[nIndex++] = "网络繁忙启动简单模式";
        resID[nIndex] = 1111;	resStr[nIndex++] = "您有新短消息请注意查收";
        resID[nIndex] = 1200;	resStr[nIndex++] = "进入主路";
        resID[nIndex] = 1201;	resStr[nIndex++] = "进入出口";
        resID[nIndex] = 1202;	resStr[nIndex++] = "进入右侧岔路";
        resID[nIndex] = 1203;	resStr[nIndex++] = "进入左侧岔路";
        resID[nIndex] = 1204;	resStr[nIndex++] = "岔路直行";
        resID[nIndex] = 1208;	resStr[nIndex++] = "在下次提示前保持行驶在当前道路";
        resID[nIndex] = 1209;	resStr[nIndex++] = "驶往";
        resID[nIndex] = 1210;	resStr[nIndex++] = "方向";
        resID[nIndex] = 1211;	resStr[nIndex++] = "经过服务区";
        resID[nIndex] = 1212;	resStr[nIndex++] = "经过停车区";
        resID[nIndex] = 1231;	resStr[nIndex++] = "路口";
        resID[nIndex] = 1241;	resStr[nIndex++] = "环岛直行";
        resID[nIndex] = 1242;	resStr[nIndex++] = "环岛左侧出口驶出";
        resID[nIndex] = 1243;	resStr[nIndex++] = "环岛右侧出口驶出";
        resID[nIndex] = 1244;	resStr[nIndex++] = "环岛左后方出口驶出";
        resID[nIndex] = 1245;	resStr[nIndex++] = "环岛右后方出口驶出";
        resID[nIndex] = 1246;	resStr[nIndex++] = "环岛左前方出口驶出";
        resID[nIndex] = 1247;	resStr[nIndex++] = "环岛右前方出口驶出";
        resID[nIndex] = 1248;	resStr[nIndex++] = "环岛调头";
        resID[nIndex] = 1249;	resStr[nIndex++] = "隧道行驶注意安全";
        resID[nIndex] = 1250;	resStr[nIndex++] = "进入左转车道";
        resID[nIndex] = 1251;	resStr[nIndex++] = "进入右转车道";
        resID[nIndex] = 1252;	resStr[nIndex++] = "下一路段";
        resID[nIndex] = 1262;	resStr[nIndex++] = "三公里";
        resID[nIndex] = 1263;	resStr[nIndex++] = "四公里";
        resID[nIndex] = 1264;	resStr[nIndex++] = "五公里";
        resID[nIndex] = 1265;	resStr[nIndex++] = "大约五十米";
        resID[nIndex] = 1289;	resStr[nIndex++] = "本路线共计约";
        resID[nIndex] = 1301;	resStr[nIndex++] = "当前超速请小心驾驶";
        resID[nIndex] = 1302;	resStr[nIndex++] = "电量过低请及时充电";
        resID[nIndex] = 1306;	resStr[nIndex++] = "需要轮渡请注意";
        resID[nIndex] = 1307;	resStr[nIndex++] = "轮渡过程中建议您关闭导航以节省手机电量";
        resID[nIndex] = 1308;	resStr[nIndex++] = "前方合适位置调头";
        resID[nIndex] = 1309;	resStr[nIndex++] = "请选择正确车道";
        resID[nIndex] = 1310;	resStr[nIndex++] = "长途旅行中请您不要疲劳驾驶祝您一路平安";
        resID[nIndex] = 1315;	resStr[nIndex++] = "测速区";
        resID[nIndex] = 1316;	resStr[nIndex++] = "限速二十公里";
        resID[nIndex] = 1317;	resStr[nIndex++] = "限速三十公里";
        resID[nIndex] = 1318;	resStr[nIndex++] = "限速四十公里";
        resID[nIndex] = 1319;	resStr[nIndex++] = "限速五十公里";
        resID[nIndex] = 1320;	resStr[nIndex++] = "限速六十公里";
        resID[nIndex] = 1321;	resStr[nIndex++] = "限速七十公里";
        resID[nIndex] = 1322;	resStr[nIndex++] = "限速八十公里";
        resID[nIndex] = 1323;	resStr[nIndex++] = "限速九十公里";
        resID[nIndex] = 1324;	resStr[nIndex++] = "限速一百公里";
        resID[nIndex] = 1325;	resStr[nIndex++] = "限速一百一十公里";
        resID[nIndex] = 1326;	resStr[nIndex++] = "限速一百二十公里";
        resID[nIndex] = 1327;	resStr[nIndex++] = "限速一百三十公里";
        resID[nIndex] = 1328;	resStr[nIndex++] = "限速一百四十公里";
        resID[nIndex] = 1329;	resStr[nIndex++] = "限速一百五十公里";
        resID[nIndex] = 1362;	resStr[nIndex++] = "入口";
        resID[nIndex] = 1363;	resStr[nIndex++] = "前方到达途径点";
        resID[nIndex] = 1364;	resStr[nIndex++] = "辅路";
        // Last entry, at index 106; slots 107 through 255 remain 0 and null.
        resID[nIndex] = 1369;	resStr[nIndex++] = "开始模拟导航";
    }

    /**
     * Returns the phrase for nID, or null when nID is not in the table. Example:
     * getResString(1045) checks indices 0 through 19 without a match, finds 1045 at index 20 and
     * returns "向左转".
     */
    public static String getResString(int nID)
    {
        // Bounds the scan by the full 256-slot capacity rather than the filled count, so a miss
        // always makes 256 comparisons.
        for (int i=0; i<resID.length;i++)
        {
            // A request for ID 0 matches the first unfilled slot at index 107 and returns its null
            // string, the same result as an unknown ID.
            if (resID[i] == nID)
                return resStr[i];
        }
        // Reached for any ID absent from the filled entries; callers must handle null.
        return null;
    }
}
