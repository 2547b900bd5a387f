package com.evleria.navi.maper;

/**
 * handler消息基础模块
 * 
 */
public final class BaseHandlerMsg {
    // MAP,COLLECTION，DOWNLOAD不能同时做MSG基本值
    // 也就是两个数必须有相当的间距
    
    /**
     * 消息基本值.
     */
    private static final int MSG_BASE             =     4096;
    /**
     * MAP地图模块消息基本值.
     */
    private static final int MSG_MAP_BASE         =        0;
    /**
     * COLLECTION数据采集模块基本值.
     */
    private static final int MSG_COLLECTION_BASE  =     4096;
    /**
     * POI搜索.
     */
    private static final int MSG_POI_SEARCH_BASE  = 12288;
    /**
     * 数据包下载模块消息基本值.
     */
    private static final int MSG_DOWNLOAD_BASE    =     8192;
    /**
     * 数据包下载返回状态,URL错误.
     */
    public static final int MSG_DOWNLOAD_FLAG_URL_WRONG                = MSG_DOWNLOAD_BASE + 0;
    /**
     * 数据包下载返回状态,下载成功.
     */
    public static final int MSG_DOWNLOAD_FLAG_SUCCESS                  = MSG_DOWNLOAD_BASE + 1;
    /**
     * 数据包下载返回状态,下载失败.
     */
    public static final int MSG_DOWNLOAD_FLAG_FAIL                     = MSG_DOWNLOAD_BASE + 2;
    /**
     * 数据包下载返回状态,下载暂停
     */
    public static final int MSG_DOWNLOAD_FLAG_PAUSE                    = MSG_DOWNLOAD_BASE + 3;
    /**
     * 数据包下载返回状态,文件丢失
     */
    public static final int MSG_DOWNLOAD_FLAG_FILE_NOT_FOUND           = MSG_DOWNLOAD_BASE + 4;
    /**
     * 数据包下载返回状态,续传错误
     */
    public static final int MSG_DOWNLOAD_FLAG_CONTINUE_WRONG           = MSG_DOWNLOAD_BASE + 5;
    /**
     * 数据包下载返回状态,续传文件错误
     */
    public static final int MSG_DOWNLOAD_FLAG_CONTINUE_FILE_WRONG      = MSG_DOWNLOAD_BASE + 6;
    /**
     * 数据包下载返回状态,续传成功.
     */
    public static final int MSG_DOWNLOAD_FLAG_CONTINUE_SUCCESS         = MSG_DOWNLOAD_BASE + 7;
    /**
     * GPS状态监听模块消息基本值.
     */
    private static final int MSG_GPS_TEST_BASE    =    16384;
    /**
     * 正在停止监听GPS.
     */
    public static final int MSG_GPS_TEST_STOPPING                      = MSG_GPS_TEST_BASE + 0;
    /**
     * 结束监听GPS.
     */
    public static final int MSG_GPS_TEST_STOP                          = MSG_GPS_TEST_BASE + 1;
    /**
     * GPS监听成功.
     */
    public static final int MSG_GPS_TEST_START_SUCCESS                 = MSG_GPS_TEST_BASE + 2;
    /**
     * GPS监听失败.
     */
    public static final int MSG_GPS_TEST_START_FAIL                    = MSG_GPS_TEST_BASE + 3;
    /**
     * GPS开启
     */
    public static final int MSG_GPS_TEST_GPS_LOCK                      = MSG_GPS_TEST_BASE + 4;
    /**
     * GPS关闭.
     */
    public static final int MSG_GPS_TEST_GPS_UNLOCK                    = MSG_GPS_TEST_BASE + 5;
    /**
     * 网络位置监听开启.
     */
    public static final int MSG_GPS_TEST_NET_WORK_LOCK                 = MSG_GPS_TEST_BASE + 6;
    /**
     * 网络位置监听关闭.
     */
    public static final int MSG_GPS_TEST_NET_WORK_UNLOCK               = MSG_GPS_TEST_BASE + 7;
    /**
     * 显示获取到的卫星数量.
     */
    public static final int MSG_GPS_TEST_SHOW_SAT_NUM                  = MSG_GPS_TEST_BASE + 8;
    /**
     * 显示获取卫星数量时超时
     */
    public static final int MSG_GPS_TEST_SHOW_SAT_OVERTIME             = MSG_GPS_TEST_BASE + 9;
    /**
     * 定位超时.
     */
    public static final int MSG_GPS_TEST_POSITION_FAIL                 = MSG_GPS_TEST_BASE + 10;
    /**
     * POI搜索模块范围取消
     */
    public static final int MSG_POI_SEARCH_CANCLED                     = MSG_POI_SEARCH_BASE + 0;
    /**
     * POI搜索模块范围定位
     */
    public static final int MSG_POI_SEARCH_LOC                         = MSG_POI_SEARCH_BASE + 1;
    /**
     * POI搜索模块范围结果显示列表
     */
    public static final int MSG_POI_SEARCH_RESULT                      = MSG_POI_SEARCH_BASE + 2;
    /**
     * POI搜索模块范围结束
     */
    public static final int MSG_POI_SEARCH_END                         = MSG_POI_SEARCH_BASE + 3;

}
