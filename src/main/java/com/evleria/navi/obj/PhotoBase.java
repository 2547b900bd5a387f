/*
 * Serializable photo record holding an id, two text fields and integer lon/lat, all public and set
 * together by the one constructor.
 */
package com.evleria.navi.obj;

import java.io.Serializable;

public class PhotoBase implements Serializable {
	public int id;
	public String subject;
	public String nickname;
	public int lon = 0;
	public int lat = 0;

	public PhotoBase(int id,String subject, String nickname,int lon, int lat) {
		this.id = id;
		this.subject = subject;
		this.nickname = nickname;
		this.lon = lon;
		this.lat = lat;
	}
}
