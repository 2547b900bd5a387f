/*
 * Loads a comma-separated, GBK-encoded region table once from the data path into a static Vector
 * shared by every instance, then answers queries on it. getProvinces lists rows whose area code is
 * a multiple of 10000 and whose zoneid is nonzero. It puts a synthetic "直辖市" node with code 0
 * first. getCities lists either the zoneid-0 rows (for code 0) or the sub-codes of a province
 * code. Province names and codes are cached per instance as parallel arrays, and getCityInfo looks
 * a row up by SID.
 */
package com.evleria.navi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class CityListBuilder {
	/**
	 * Because this is static and is checked for null, the first build() on any instance loads the
	 * table for all. A read that fails partway keeps the rows read so far and is never retried.
	 */
	private static Vector<RegionNode> vRet = null;

	private String[] provList;
	private int[] provCodeList;

	public void build() {
		if (vRet != null)
			return;
		vRet = new Vector<RegionNode>();

		try {
			 File fileToRead = new  File(new
					 StringBuilder(String.valueOf(MainInfo.GetInstance().GetDataPath())).
					 append("locdata/citylistdata/citylist_Y.dat").toString());
			InputStreamReader ir = new InputStreamReader(
					new FileInputStream(fileToRead), "gbk");
			BufferedReader fileReader = new BufferedReader(ir);
			try {

			while (true) {

				String line = fileReader.readLine();
				if (line == null)
					break;

				// A short or malformed line throws and ends the whole read, keeping only the lines
				// before it.
				StringTokenizer st = new StringTokenizer(line, ",");
				// Each line carries eleven fields. The two coordinates are degrees scaled by 3.6e6
				// into the integer unit used by the search threads, so "116.4" is stored as
				// 419040000.
				RegionNode rn = new RegionNode(Byte.parseByte(st.nextToken()),
						new String(st.nextToken().getBytes(), "utf8"),
						new String(st.nextToken().getBytes(), "utf8"), Integer
								.parseInt(st.nextToken()), Integer
								.parseInt(st.nextToken()),
						new int[] { (int)(3.6e6*Double.parseDouble(st.nextToken())),
						(int)(3.6e6*Double.parseDouble(st.nextToken())) },
						Short.parseShort(st.nextToken()), Byte
								.parseByte(st.nextToken()), Byte.parseByte(st
								.nextToken()), Byte.parseByte(st.nextToken()));
				vRet.add(rn);
				
			}
			
			} finally {
				fileReader.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Vector<RegionNode> getProvinces() {
		build();
		int size = vRet.size();
		RegionNode rn;
		Vector<RegionNode> vp = new Vector<RegionNode>();
		
		vp.add(new RegionNode("直辖市",0));
		
		for (int i = 0; i < size; i++) {
			rn = vRet.get(i);
			// For example, AC 320000 with a nonzero zoneid is listed, and 320100 is not. Rows with
			// zoneid 0 are listed under the synthetic code-0 node instead.
			if (rn.AC % 10000 == 0 && rn.zoneid !=
				Byte.parseByte("0"))
				vp.add(rn);
		}
		return vp;

	}

	public Vector<RegionNode> getCities(int pac) {

		Vector<RegionNode> vp = new Vector<RegionNode>();
		RegionNode rn;
		build();
		int size = vRet.size();
		// Code 0 matches the synthetic "直辖市" node and returns every row with zoneid 0.
		if (pac == 0) {
			for (int i = 0; i < size; i++) {
				rn = vRet.get(i);
				if (rn.zoneid ==
					Byte.parseByte("0"))
					vp.add(rn);
			}

		} else {
			// A code that is not a multiple of 10000 returns null rather than an empty Vector.
			if (pac % 10000 != 0)
				return null;
			// For example, pac 320000 gives pid 32, which keeps 320100 and 320200 but not 320000
			// itself.
			int pid = pac / 10000;
			for (int i = 0; i < size; i++) {
				rn = vRet.get(i);
				if (rn.AC / 10000 == pid && rn.AC % 10000!=0)
					vp.add(rn);
			}

		}
		return vp;
	}

	public String[] getProvList() {
		if (provList == null) {
			init();
		}
		return provList;
	}

	public int[] getProvCodeList() {
		if (provCodeList == null) {
			init();
		}
		return provCodeList;
	}

	/**
	 * Index 0 of both arrays is the synthetic "直辖市" entry with code 0.
	 */
	private void init() {
		Vector<RegionNode> proVec = getProvinces();
		provList = new String[proVec.size()];
		provCodeList = new int[proVec.size()];
		for (int i = 0; i < proVec.size(); i++) {
			provList[i] = proVec.get(i).name;
			provCodeList[i] = proVec.get(i).AC;
		}
	}

	/**
	 * Does not call build(), so the table must already be loaded through some instance. The first
	 * row with a matching SID wins, and no match returns {null, null}.
	 */
	public String[] getCityInfo(int sid) {

		String areacode = null, cityname = null;
		for (int i = 0; i < vRet.size(); i++) {
			if (sid == vRet.get(i).SID) {
				areacode = new StringBuilder(String.valueOf(vRet.get(i).AC))
						.toString();
				cityname = vRet.get(i).name;
				break;
			}
		}

		String[] cityInfo = { areacode, cityname };
		return cityInfo;

	}

}
