/*
 * Parses a landmark file at construction: namespace-aware DOM parsing, then the first landmark
 * element in any namespace, then its first name, longitude and latitude descendants. Degrees are
 * scaled to integer map units; any parse or number error, or a missing element, makes the
 * constructor throw.
 */
package com.evleria.navi.us;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 扫描二维码得到的地标文件（LMX：lmx/landmark/name、coordinates/latitude、longitude，单位度）
 */
public class PositonFile {
	private File file;
	private LandMark landMark;

	public PositonFile(File file) throws Exception {
		this.file = file;
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(file);
		Element lm = (Element) doc.getElementsByTagNameNS("*", "landmark").item(0);
		landMark = new LandMark(text(lm, "name"), new Coordinates(
				(int) (Double.parseDouble(text(lm, "longitude")) * 3600000),
				(int) (Double.parseDouble(text(lm, "latitude")) * 3600000)));
	}

	private static String text(Element e, String tag) {
		// Takes the first match anywhere below e and trims surrounding whitespace.
		return e.getElementsByTagNameNS("*", tag).item(0).getTextContent().trim();
	}

	public File getFile() {
		return file;
	}

	public LandMark getLandMark() {
		return landMark;
	}

	public static class LandMark {
		private String name;
		private Coordinates coordinates;

		public LandMark(String name, Coordinates coordinates) {
			this.name = name;
			this.coordinates = coordinates;
		}

		public String getName() {
			return name;
		}

		public Coordinates getCoordinates() {
			return coordinates;
		}
	}

	/**
	 * 地图坐标（度×3600000）
	 */
	public static class Coordinates {
		private int longitude;
		private int latitude;

		public Coordinates(int longitude, int latitude) {
			this.longitude = longitude;
			this.latitude = latitude;
		}

		public int getLongitude() {
			return longitude;
		}

		public int getLatitude() {
			return latitude;
		}
	}
}
