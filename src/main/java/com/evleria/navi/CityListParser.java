/*
 * Finds the city record for a free-text Chinese address. build loads a GBK comma-separated city
 * list from the data path into a static table keyed by region name, once per process.
 * parserCityFromAddress tries the patterns in order and looks up the captured name with 市
 * appended.
 */
package com.evleria.navi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CityListParser {
	/**
	 * Assigned before reading, so a failed or partial load is never retried and later lookups just
	 * miss.
	 */
	private static Hashtable<String, RegionNode> hash = null;
	static String[] mode = {
		"(.+)省\\s*\\+*\\s*(.+)市(.+)",		
		"(.+)自治区\\s*\\+*\\s*(.+)市(.+)",
		"\\s*\\+*\\s*(.+)市(.+)区(.+)",
		"\\s*\\+*\\s*(.+)市",
		"\\s*\\+*\\s*(.+)市(.+)街|道|弄|里|院(.+)"};
	private static void build()
	{
		if(hash == null)
		{
			hash = new Hashtable<String, RegionNode>();
			InputStreamReader ir = null;
			try {
				File fileToRead = new File(MainInfo.GetInstance().GetDataPath() + "locdata/citylistdata/citylist_Y.dat");
				ir = new InputStreamReader(new FileInputStream(fileToRead),"gbk");
				BufferedReader fileReader = new BufferedReader(ir);
				String line = null;
				while (true) {
					line = fileReader.readLine();
					if(null == line)
						break;
					// Eleven comma-separated fields per line; the sixth and seventh are degrees
					// scaled by 3600000. A short or malformed line ends loading, keeping earlier
					// entries.
					StringTokenizer st=new StringTokenizer(line,",") ;
					RegionNode rn = new RegionNode(Byte.parseByte(st.nextToken()),new String(st.nextToken().getBytes(),"utf8"),
							new String(st.nextToken().getBytes(),"utf8"),Integer.parseInt(st.nextToken()),
							Integer.parseInt(st.nextToken()),new int[]{(int)(Double.parseDouble(st.nextToken())*3600000),(int)(Double.parseDouble(st.nextToken())*3600000)},
							Short.parseShort(st.nextToken()),Byte.parseByte(st.nextToken()),Byte.parseByte(st.nextToken()), 
							Byte.parseByte(st.nextToken()));
					hash.put(rn.name, rn);		
				}
				fileReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ir != null) {
					try {
						ir.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} 
			
		}
	}
	public static RegionNode parserCityFromAddress(String address)
	{
		build();
		RegionNode ret = null;
		if (hash != null) {
			// The first pattern matching anywhere decides, e.g. "广东省广州市天河路" matches the first with
			// group 2 "广州", so the key is "广州市".
			for (int i = 0; i < mode.length; i++) {
				Pattern p = Pattern.compile(mode[i]);
				Matcher m = p.matcher(address);
				if(m.find() == true)
				{
					switch(i)
					{
					case 0:	return hash.get(m.group(2)+"市");
					case 1: return hash.get(m.group(2)+"市");
					case 2: return hash.get(m.group(1)+"市");
					case 3: return hash.get(m.group(1)+"市");
					case 4: return hash.get(m.group(1)+"市");
					}
				}
			}
		}
		return ret;
	}
}
