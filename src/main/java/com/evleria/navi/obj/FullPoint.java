/*
 * Mutable holder for one point: two coordinate pairs, a type, a local ID, a name, an address, a
 * phone number and an extra flag. Fields are public, so the setters are optional and do no
 * checking.
 */
package com.evleria.navi.obj;

public class FullPoint {
	public int lon;
	public int lat;
	public int lon_E;
	public int lat_E;
	public int confType;
	public int localID;
	public String poiName;
	public String address;
	public String telephone;
	public boolean flagExtra;
	public void setFlag(boolean flagExtra){
		this.flagExtra = flagExtra;
	}
	public void setLon(int lon) {
		this.lon = lon;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	public void setLon_E(int lon_E) {
		this.lon_E = lon_E;
	}

	public void setLat_E(int lat_E) {
		this.lat_E = lat_E;
	}

	public void setConfType(int confType) {
		this.confType = confType;
	}

	public void setLocalID(int localID) {
		this.localID = localID;
	}

	/**
	 * Writes poiName, the only setter whose name differs from its field.
	 */
	public void setName(String poiName) {
		this.poiName = poiName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	
}
