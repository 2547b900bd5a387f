/*
 * Lazily created single instance whose getRouteQ tests the trimmed name from SoundPlayerProcess,
 * so null, empty and blank names all count as not announceable.
 */
package com.evleria.navi.data.dataprocessing;

/**
 * 播报前的道路名处理：无名的道路不播报
 */
public class VNSoundPlayerProcess {
	private static VNSoundPlayerProcess m_pSelf = null;

	public static VNSoundPlayerProcess getInstance() {
		if (m_pSelf == null)
			m_pSelf = new VNSoundPlayerProcess();
		return m_pSelf;
	}

	/** 道路名可否播报 */
	public boolean getRouteQ(String roadName) {
		return SoundPlayerProcess(roadName).length() > 0;
	}

	/** 道路名的播报文字 */
	public String SoundPlayerProcess(String roadName) {
		if (roadName == null)
			return "";
		// Example: "  Main Rd " becomes "Main Rd", and "   " becomes empty.
		return roadName.trim();
	}
}
