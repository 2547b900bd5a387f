package com.evleria.ugc.camera;

/**
 * 拍照常量定义文件
 */
public class TakePhotoConstant {


	/**
	 * 定义灰暗化拍照按钮消息
	 */
	public static final int MSG_SET_TAKEPHOTO_DISENABLED = 0x0003;

	/**
	 * 定义GPS状态消息
	 */
	public static final int GPS_STATE = 0x0004;

	/**
	 * 定义可用拍照按钮消息
	 */
	public static final int MSG_SET_TAKEPHOTO_ENABLED = 0x0002;
}
