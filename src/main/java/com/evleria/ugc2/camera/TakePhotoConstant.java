package com.evleria.ugc2.camera;

/**
 * 常数
 */
public class TakePhotoConstant {

	/**
	 * 重置拍照按钮：可用消息 
	 */
	public static final int MSG_SET_TAKEPHOTO_ENABLED = 2;
	
	/**
	 * 重置拍照按钮：不可用消息
	 */
	public static final int MSG_SET_TAKEPHOTO_DISENABLED = 3;
	
	/**
	 * GPS状态：获取定位
	 */
	public static final int GPS_STATE = 4;
}
