/*
 * Plain holder; both fields are public and can change after construction.
 */
package com.evleria.navi.obj;

/**
 * 手机卡信息：号码与 IMSI
 */
public class MobileCard {
	public String mdn;
	public String imsi;

	public MobileCard(String mdn, String imsi) {
		this.mdn = mdn;
		this.imsi = imsi;
	}
}
