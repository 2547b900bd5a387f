package com.evleria.maplet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evleria.TestEnv;
import com.evleria.maplet.tools.ArrayList;
import com.evleria.navi.MainInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Offline POI search through HelloMap as MainInfo.InitMap makes it, over locdata/poidata/poi.txt. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {
	private HelloMap map;

	/** the map as MainInfo.InitMap makes it, over the data folder */
	static HelloMap map() {
		TestEnv.layData();
		MainInfo.GetInstance().InitMap(Robolectric.buildActivity(Activity.class).setup().get());
		return MainInfo.GetInstance().GetMap();
	}

	@Before
	public void setUp() {
		map = map();
	}

	private static String names(ArrayList res) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < res.size(); i++) {
			sb.append(((MapPoint) res.get(i)).m_pName).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void keywordPinyinAddressAndPhone() {
		assertEquals("北京饭店 北京国际饭店", names(map.searchPOI("饭店", 110000, 50, null)));
		// pinyin initials: only names no longer than the query are kept before the keyword results
		assertEquals("天安门", names(map.searchPOI("TAM", 110000, 50, null)));
		assertEquals("北京协和医院", names(map.searchPOI("帅府园", 110000, 50, null)));
		assertEquals("北京协和医院", names(map.searchPOI("69156114", 110000, 50, null)));
		// another city has none of them
		assertEquals(0, map.searchPOI("饭店", 310000, 50, null).size());
		MapPoint poi = (MapPoint) map.searchPOI("美术馆", 110000, 50, null).get(0);
		assertEquals("北京市东城区五四大街1号", map.MapPointGetAddress(poi.m_pLonLatx, poi.m_pLonLaty, poi.m_ID));
		assertEquals("010-64006326", map.MapPointGetTelephone(poi.m_pLonLatx, poi.m_pLonLaty, poi.m_ID));
	}

	@Test
	public void suggestionsAsYouType() {
		List<String> words = MapletEngine.searchInputWord("西单", 110000, 10, null);
		assertEquals("[西单地铁站, 西单大悦城, 西单超市, 西单烤鸭店]", words.toString());
		assertEquals("[西单大悦城]", MapletEngine.searchInputWord("xddy", 110000, 10, null).toString());
	}

	@Test
	public void aroundAPointByKindAndName() {
		// the few POIs of a sparse area are found in the last, widest box
		assertEquals("天安门 北京市东城区人民政府", names(map.searchPOI(MapViewTest.LON, MapViewTest.LAT, 500, 50, null, null)));
		assertEquals("天安门东地铁站 天安门西地铁站", names(map.searchPOI(MapViewTest.LON, MapViewTest.LAT, 1000, 50,
				null, new int[] { 1500 })));
		assertEquals("天安门东地铁站", names(map.searchPOI(MapViewTest.LON, MapViewTest.LAT, 1000, 50, "东地铁",
				new int[] { 1501 })));
	}
}
