/*
 * Shared navigation constants: simulation speeds and states, road kinds, search results,
 * voice-prompt ids, turn-icon ids, road-binding outcomes, announcement distances with their sound
 * clips, route options, modes, statuses and volume levels. Every member is static and final, so
 * nothing here changes at run time. Only the text-to-speech data path is computed; every other
 * member is a literal.
 */
package com.evleria.navi.pub;

import com.evleria.navi.MainInfo;

/**
 * The literal members are compile-time constants that javac copies into each class that uses them,
 * so changing a value means recompiling those classes as well.
 */
public class CommonDefination {
	public final static int MAP_INTERSECT_DISTANCE = 200;

	public static final int OUTROAD_BINDFAIL_NUM = 1;

	public static final int RENAVI_BINDFAIL_NUM = 2;

	/**
	 * Truncated pi, differing from Math.PI from the eighth decimal on; PubFunction's angle code
	 * uses Math.PI, not this value.
	 */
	public static final double PI = 3.1415926;
	public static final int MAPDATAFACTOR = 3600000;


	/**
	 * Each value equals the multiplier in its name, from 0 to 8.
	 */
	public final static int SIM_SPEED_0X = 0;
	public final static int SIM_SPEED_1X = 1;
	public final static int SIM_SPEED_2X = 2;
	public final static int SIM_SPEED_4X = 4;
	public final static int SIM_SPEED_8X = 8;

	/**
	 * Four distinct states numbered 0 to 3.
	 */
	public final static int SIM_STATE_RUN = 0;
	public final static int SIM_STATE_Next = 1;
	public final static int SIM_STATE_PRE = 2;
	public final static int SIM_STATE_PAUSE = 3;

	/**
	 * The seven road kinds use each value 0 to 6 exactly once, declared out of numeric order, so a
	 * value can index a seven-entry table.
	 */
	public final static byte IN_OUT_ROAD = 3;
	public final static byte ANNULAR_ROAD = 5;
	public final static byte CONNECTION_RING_ROAD = 4;
	public final static byte CONNECTION_ROAD = 0;
	public final static byte TUNNEL_ROAD = 6;
	public final static byte GENERAL_ROAD = 1;
	public final static byte HIGHSPEED_ROAD = 2;

	/**
	 * Search outcomes are 1 to 4; no outcome uses 0.
	 */
	public final static byte FINDRES_TO_BE_CONTINUE = 1;
	public final static byte FINDRES_FOUND_EXACT = 2;
	public final static byte FINDRES_FOUND_FUZZY = 3;
	public final static byte FINDRES_NOT_FOUND = 4;

	/**
	 * MIN_CURROAD_VOICEID is one above MIN_ROAD_VOICEID, and both lie above every fixed VN_VOICE_
	 * id, the largest of which is 363.
	 */
	public final static int MIN_ROAD_VOICEID = 10000;
	public final static int MIN_CURROAD_VOICEID = 10001;
	public final static int MAX_CONDITION_CONSIDER_DIS = 60000;
	/**
	 * RoadName2ID.RoadName2IDNew rejects any id below this base, so road-name ids start at 20000,
	 * the same number as SOUND_FILE_NAME.
	 */
	public final static int BASEROADNAMEID = 20000;

	public final static int MIN_DIS_SE = 50;

	/**
	 * Four direction values, 1 to 4.
	 */
	public final static byte VN_ROAD_DIRECTION_1 = 1;
	public final static byte VN_ROAD_DIRECTION_2 = 2;
	public final static byte VN_ROAD_DIRECTION_3 = 3;
	public final static byte VN_ROAD_DIRECTION_4 = 4;


	public final static int VN_VOICE_V = 254;
	public final static int VN_VOICE_FORKSTRAIGHT = 204;
	public final static int VN_VOICE_LEFTFORK = 203;

	public final static int VN_VOICE_RIGHTFORK = 202;
	public final static int VN_VOICE_EXITHIGHROUTE = 201;
	public final static int VN_VOICE_ENTERHIGHROUTE = 200;

	public final static int VN_VOICE_END = 14;
	public final static int VN_VOICE_ROUTEENTRANCE = 16;
	public final static int VN_VOICE_ROUTEEXIT = 17;
	public final static int VN_VOICE_THEN = 20;
	public final static int VN_VOICE_TRAFLIGHT = 61;
	public final static int VN_VOICE_OVERSPEED = 301;
	public final static int VN_VOICE_NEEDCHARGE = 302;
	public final static int VN_VOICE_GPSINVALID = 303;
	public final static int VN_VOICE_GPSRESUME = 304;

	public final static int VN_VOICE_AHEAD = 42;
	public final static int VN_VOICE_BACK = 40;
	public final static int VN_VOICE_OUT = 41;
	public final static int VN_VOICE_TOTAL_PRE = 289;
	public final static int VN_VOICE_3KS = 36;

	public final static int VN_VOICE_ENTER = 77;
	public final static int VN_VOICE_START = 43;
	public final static int VN_VOICE_OILSTATION = 62;
	public final static int VN_VOICE_STRAIGHT = 44;
	public final static int VN_VOICE_LEFT = 45;
	public final static int VN_VOICE_RIGHT = 46;
	public final static int VN_VOICE_LLEFT = 47;
	public final static int VN_VOICE_RRIGHT = 48;
	public final static int VN_VOICE_BLEFT = 49;
	public final static int VN_VOICE_BRIGHT = 50;
	public final static int VN_VOICE_TURNOVER = 51;
	public final static int VN_VOICE_FEESTATION = 64;
	/**
	 * ALONGLEFT is 54 and ALONGRIGHT is 53, the reverse of their declaration order; the variants
	 * suffixed 2 are 205 and 206.
	 */
	public final static int VN_VOICE_ALONGLEFT = 54;
	public final static int VN_VOICE_ALONGRIGHT = 53;
	public final static int VN_VOICE_ALONGLEFT2 = 205;
	public final static int VN_VOICE_ALONGRIGHT2 = 206;
	public final static int VN_VOICE_RESTART = 38;
	public final static int VN_VOICE_GOON = 81;
	public final static int VN_VOICE_PASS = 82;

	public final static int VN_VOICE_SERVICE = 211;
	public final static int VN_VOICE_CAMERA = 63;
	public final static int VN_VOICE_BRIDGE = 68;
	public final static int VN_VOICE_DIRECTION = 210;
	public final static int VN_VOICE_GOTO = 209;
	public final static int VN_VOICE_CROSSING = 231;

	public final static int VN_VOICE_GOAHEAD = 93;
	public final static int VN_VOICE_ENTERFERRY = 306;
	public final static int VN_VOICE_ONSHIP = 307;
	public final static int VN_VOICE_TURNAROUND = 308;
	public final static int VN_VOICE_CHOOSELANE = 309;
	public final static int VN_VOICE_TAKEAREST = 310;

	public final static int VN_VOICE_WELCOME = 311;
	public final static int VN_VOICE_ALLSTRAIGHT = 208;
	public final static int VN_VOICE_NEAR_END = 91;
	public final static int VN_VOICE_PARK = 212;
	public final static int VN_VOICE_SMS = 111;

	public final static int VN_VOICE_FAILED_NET = 101;
	/**
	 * The eight circle prompts take 241 to 248 in sequence, followed by TUNNEL at 249 and the two
	 * route-turn prompts at 250 and 251; the RB entry is spelled CIRCLT.
	 */
	public final static int VN_VOICE_CIRCLE_STRAIGHT = 241;
	public final static int VN_VOICE_CIRCLE_LEFT = 242;
	public final static int VN_VOICE_CIRCLE_RIGHT = 243;
	public final static int VN_VOICE_CIRCLE_LB = 244;
	public final static int VN_VOICE_CIRCLT_RB = 245;
	public final static int VN_VOICE_CIRCLE_LF = 246;
	public final static int VN_VOICE_CIRCLE_RF = 247;
	public final static int VN_VOICE_CIRCLE_BACK = 248;
	public final static int VN_VOICE_TUNNEL = 249;
	public final static int VN_VOICE_ROUTETURNLEFT = 250;
	public final static int VN_VOICE_ROUTETURNRIGHT = 251;

	/**
	 * SPEEDCAMERA_AREA (315) sits just below SPEEDCAMERA_BASE (316), and BASE to MAX spans the 14
	 * ids 316 to 329 without overlapping any other prompt id.
	 */
	public final static int VN_VOICE_SPEEDCAMERA_MAX = 329;
	public final static int VN_VOICE_SPEEDCAMERA_BASE = 316;
	public final static int VN_VOICE_SPEEDCAMERA_AREA = 315;

	public final static int VN_VOICE_PATHPOINT = 363;

	
	
	/**
	 * START (501) and END (502) sit apart from the turn icons, which use each value 1 to 15
	 * exactly once; ROUTETURNLEFT is 15 while ROUTETURNRIGHT is 11.
	 */
	public final static int VN_ICON_END = 502;
	public final static int VN_ICON_PARK = 44;
	public final static int VN_ICON_SERVICE = 42;
	public final static int VN_ICON_TUNNE = 43;
	public final static int VN_ICON_FEESTATION = 35;

	public final static int VN_ICON_START = 501;
	public final static int VN_ICON_LOOP = 29;
	public final static int VN_ICON_STRAIGHT = 1;
	public final static int VN_ICON_LEFT = 2;
	public final static int VN_ICON_RIGHT = 3;

	public final static int VN_ICON_LLEFT = 4;
	public final static int VN_ICON_RRIGHT = 5;
	public final static int VN_ICON_LEFTBACK = 6;
	public final static int VN_ICON_RIGHTBACK = 7;

	public final static int VN_ICON_TURNOVER = 8;
	/**
	 * Equal to VN_SPEEDCAMERA_TYPE_MIN (27).
	 */
	public final static int VN_ICON_CAMERA = 27;
	public final static int VN_ICON_ROUTEENTRANCE = 9;
	public final static int VN_ICON_ROUTEEXIT = 10;
	public final static int VN_ICON_ROUTETURNLEFT = 15;

	public final static int VN_ICON_ROUTETURNRIGHT = 11;
	public final static int VN_ICON_LEFTFORK = 12;
	public final static int VN_ICON_RIGHTFORK = 13;
	public final static int VN_ICON_STRAIGHTFORK = 14;

	/**
	 * Bind results are distinct ints. OFFROUTE (0x100, 256) does not fit in a byte.
	 * FAILED_OFFROUTE (0x21) and RENAVI (0x22) both contain FAILED's 0x20 bit, so a mask test on
	 * 0x20 matches all three, while equality tests tell them apart.
	 */
	public final static int MAP_VN_BIND_NO = 0;
	public final static int MAP_VN_BIND_SUCCESS = 16;
	public final static int MAP_VN_BIND_FORWARD = 18;
	public final static int MAP_VN_BIND_NEWROAD = 20;
	public final static int MAP_VN_BIND_INVALID = 25;
	public final static int MAP_VN_BIND_OFFROUTE = 0x100;
	public final static int MAP_VN_BIND_FAILED = 0x20;
	public final static int MAP_VN_BIND_FAILED_OFFROUTE = 0x21;
	public final static int MAP_VN_BIND_RENAVI = 0x22;

	public final static int MAP_VN_BIND_END = 24;
	/**
	 * 0x1A is 26, which places NEAR_END between END (24) and BACKWARD (27); 25 belongs to INVALID.
	 */
	public final static int MAP_VN_BIND_NEAR_END = 0x1A;
	public final static int MAP_VN_BIND_SAME = 17;
	public final static int MAP_VN_BIND_BACKWARD = 27;
	public final static int MAP_VN_BIND_PATHPOINT = 28;

	/**
	 * Route preferences use 0, 1 and 3; no preference uses 2.
	 */
	public final static byte MAP_VN_CURVE_FIRST = 3;
	public final static byte MAP_VN_DIS_FIRST = 1;
	public final static byte MAP_VN_TIME_FIRST = 0;

	/**
	 * The number in a name is not always its value: DIS_100 holds 200, DIS_200 holds 300, DIS_600
	 * holds 650, DIS_800 holds 850 and DIS_2700 holds 2600. Comparisons get the value. The values
	 * rise strictly from 200 to 5300, and TAKEAREST is 10000.
	 */
	public final static int MAP_VN_DIS_100 = 200;
	public final static int MAP_VN_DIS_200 = 300;
	public final static int MAP_VN_DIS_400 = 400;
	public final static int MAP_VN_DIS_600 = 650;
	public final static int MAP_VN_DIS_800 = 850;
	public final static int MAP_VN_DIS_1200 = 1200;
	public final static int MAP_VN_DIS_1700 = 1700;
	public final static int MAP_VN_DIS_2300 = 2300;
	public final static int MAP_VN_DIS_2700 = 2600;
	public final static int MAP_VN_DIS_3300 = 3300;
	public final static int MAP_VN_DIS_3700 = 3700;
	public final static int MAP_VN_DIS_4300 = 4300;
	public final static int MAP_VN_DIS_4700 = 4700;
	public final static int MAP_VN_DIS_5300 = 5300;
	public final static int MAP_VN_DIS_TAKEAREST = 10000;

	/**
	 * Clip ids do not follow distance order (SOUND_100 is 4, SOUND_50 is 265), so look each one up
	 * by name; none of them repeats a VN_VOICE_ id.
	 */
	public final static int MAP_VN_SOUND_50 = 265;
	public final static int MAP_VN_SOUND_100 = 4;
	public final static int MAP_VN_SOUND_200 = 55;
	public final static int MAP_VN_SOUND_300 = 5;
	public final static int MAP_VN_SOUND_400 = 6;
	public final static int MAP_VN_SOUND_500 = 57;
	public final static int MAP_VN_SOUND_600 = 8;
	public final static int MAP_VN_SOUND_700 = 9;
	public final static int MAP_VN_SOUND_800 = 59;
	public final static int MAP_VN_SOUND_900 = 10;
	public final static int MAP_VN_SOUND_1K = 1;
	public final static int MAP_VN_SOUND_2K = 2;
	public final static int MAP_VN_SOUND_3K = 262;
	public final static int MAP_VN_SOUND_4K = 263;
	public final static int MAP_VN_SOUND_5K = 264;

	/**
	 * Unlike the literal members, this value is computed when the class is initialized, which
	 * reading this field triggers, by one call to MainInfo.GetInstance().GetDataPath(). MainInfo
	 * must already hold its final data path at that point; later changes to the path are not seen
	 * here.
	 */
	public static final String DEFAULT_TTSDATA_PATH = MainInfo.GetInstance()
			.GetDataPath() + "locdata/ttsdata/" ;
	public static final int SOUND_FILE_NAME = 20000;
	/**
	 * Volume levels 0 to 100 all fit in a signed byte, whose maximum is 127.
	 */
	public static final byte SOUND_VOLUME_MUTE = 0;
	public static final byte SOUND_VOLUME_SMALL = 35;
	public static final byte SOUND_VOLUME_MID = 70;
	public static final byte SOUND_VOLUME_LOUD = 100;

	/**
	 * Apart from FASTEST (0), each option is a distinct power of two from 1 to 64, so several can
	 * be ORed into one byte and tested with &. 64 is the highest bit a positive byte can hold.
	 */
	public final static byte VNAVI_OPT_FASTEST = 0;
	public final static byte VNAVI_OPT_SHORTEST = 1;
	public final static byte VNAVI_OPT_EVADEPAY = 2;
	public final static byte VNAVI_OPT_EVADELIGHT = 4;
	public final static byte VNAVI_OPT_EVADERUSH = 8;
	public final static byte VNAVI_OPT_CURVE = 64;
	public final static byte VNAVI_OPT_REALTIMEROUTE = 16;
	public final static byte VNAVI_OPT_RENAVI = 32;

	/**
	 * MAP_VN_BIND_END_DIS, MAP_VN_END_DIS and MIN_DIS_SE all equal 50; MAP_VN_RENAVI_DIS is 150
	 * and its NOBIND variant is 500.
	 */
	public final static int MAP_VN_BIND_DIS = 80;
	public final static int MAP_VN_BIND_DISMIN = 16;
	public final static int MAP_VN_BIND_END_DIS = 50;
	public final static int MAP_VN_BIND_END_RNUM = 3;
	public final static int MAP_VN_RENAVI_DIS = 150;
	public final static int MAP_VN_RENAVI_DIS_NOBIND = 500;
	public final static int MAP_VN_END_DIS = 50;
	public final static int MAP_VN_BIND_NEAREND_DIS = 100;
	public final static int MAP_VOICE_ALLSTRAIGHT_DIS = 2500;

	/**
	 * Modes 0 to 5, one value each.
	 */
	public final static byte VN_MODE_IDLE = 0;
	public final static byte VN_MODE_NV = 1;
	public final static byte VN_MODE_NV_TEXT = 2;
	public final static byte VN_MODE_NV_PV = 3;
	public final static byte VN_MODE_NV_TAXI = 4;
	public final static byte VN_MODE_NV_SIM = 5;

	public final static int VN_SPEEDCAMERA_MAX = 120;
	public final static int VN_SPEEDCAMERA_MIN = 20;
	public final static int VN_SPEEDCAMERA_TYPE_MAX = 37;
	public final static int VN_SPEEDCAMERA_TYPE_MIN = 27;

	/**
	 * Apart from IDLE (0), each status is a distinct bit from 1 to 64, declared out of order
	 * (GETVOICEDATA 16 comes before GETDATA 4), so statuses can be combined with | in a byte.
	 */
	public final static byte VN_STATUS_IDLE = 0;
	public final static byte VN_STATUS_START = 1;
	public final static byte VN_STATUS_DOWNLOADING = 2;
	public final static byte VN_STATUS_GETVOICEDATA = 16;
	public final static byte VN_STATUS_GETDATA = 4;
	public final static byte VN_STATUS_GETRNAME = 8;
	public final static byte VN_STATUS_ROUTEOUT = 64;
	public final static byte VN_STATUS_RENAVI = 32;
	public final static int MAXHEADVOICELENGTH = 10;
	public final static int MAXVOICELENGTH = 16;
	public final static int POINT_CAMERA_PROP = 22270;
	public final static int MAP_CL_VOICE_NUM = 45;
	public final static int MAP_GPSPOINT_KEEP_NUM = 5;
	public final static int VOICE_STYPE_HIGHSPEED = 1;
	public final static int VOICE_STYPE_GENERIC = 2;

	/**
	 * Below every voice id declared above, all of which are positive, so it cannot be mistaken for
	 * one of them.
	 */
	public static final int VN_VOICE_DEFTYPT = -1;

}
