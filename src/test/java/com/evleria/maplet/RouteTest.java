/*
 * Checks route finding over the road data. Each test sets a source and a destination, runs
 * MapSearchPath and reads back the route as link ids, link and node data, route geometry, or
 * distance to the nearest road band. setUp takes the map from PoiSearchTest.map and returns it to
 * default routing: no pass points, no avoided links, tolls allowed, path type 0.
 */
package com.evleria.maplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evleria.maplet.path.BandObj;
import com.evleria.maplet.tools.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Route finding through HelloMap as MainInfo.InitMap makes it, over locdata/pathdata/roads.txt. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
	static final int LAT = 143661805;
	// on 复兴门内大街 (link 5), on 建国门内大街 (link 8), past 京通快速路 (23, toll) and 建国路 (24) on 25
	static final MapCoordinate SRC = new MapCoordinate(418900000, LAT + 300);
	static final MapCoordinate DES = new MapCoordinate(419120000, LAT - 300);
	static final MapCoordinate EAST = new MapCoordinate(419350000, LAT);
	private HelloMap map;

	@Before
	public void setUp() {
		map = PoiSearchTest.map();
		map.MapClearAllPathPass();
		map.MapSetEludedPath(new Link[0]);
		map.MapSetPathTollAdv(false);
		map.MapSetPathType(0);
	}

	/**
	 * The source goes in as the second array element, after a null. The method returns the link
	 * ids in route order, separated by spaces, or null when MapGetRouteLinks returns null.
	 */
	private String route(MapCoordinate src, MapCoordinate des) {
		map.MapSetPathSrc(new MapCoordinate[] { null, src });
		map.MapSetPathDes(des);
		map.MapSearchPath();
		ArrayList links = map.MapGetRouteLinks();
		if (links == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < links.size(); i++) {
			sb.append((int) ((Link) links.get(i)).m_iObjID).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void linksInOrderWithGeometryAndNodes() {
		assertEquals("5 6 7 8", route(SRC, DES));
		// Index 1 is link 6, which runs from node 7 to node 8.
		Link link = (Link) map.MapGetRouteLinks().get(1);
		assertEquals(7, link.m_iSNodeID);
		assertEquals(8, link.m_iENodeID);
		assertEquals("西长安街", map.MapGetLinkData(link.m_iMapID, link.m_iObjID).m_pName);
		Node end = map.MapGetNode(link.m_iMapID, link.m_iENodeID);
		assertEquals(419051760, end.m_iX);
		assertTrue(end.m_bLightFlag);
		// 西长安街, 东长安街, 王府井南段 and the one-way 王府井大街 leave it
		assertEquals(4, end.m_piOutLinkID.length);
		// the route ends at the destination
		int[] ys = map.MapGetRouteData().m_iLatData;
		int[] xs = map.MapGetRouteData().m_iLonData;
		assertEquals(DES.x, xs[xs.length - 1], 1000);
		assertEquals(SRC.x, xs[0], 1000);
		// The first latitude is exactly LAT, not SRC's LAT + 300, so the geometry starts on the
		// road rather than at the source point.
		assertEquals(LAT, ys[0]);
	}

	@Test
	public void tollAvoidanceAndAtMostThreePassPoints() {
		// With toll avoidance off, the route takes link 23. With it on, the same trip takes link
		// 24 instead.
		assertEquals("5 6 7 8 23 25", route(SRC, EAST));
		map.MapSetPathTollAdv(true);
		assertEquals("5 6 7 8 24 25", route(SRC, EAST));
		map.MapSetPathTollAdv(false);
		// through 五四大街 (11)
		map.MapAddPathPass(new MapCoordinate(419060000, LAT + 64800));
		assertEquals("5 16 10 11 20 8", route(SRC, DES));
		map.MapAddPathPass(new MapCoordinate(419179760, LAT + 30000));
		map.MapAddPathPass(new MapCoordinate(419179760, LAT + 20000));
		// a fourth pass point (on 前三门西大街, link 1) is not taken
		map.MapAddPathPass(new MapCoordinate(418900000, LAT - 32400));
		// Padding both ends with spaces lets " 1 " match link 1 only, not links 11 or 16.
		assertFalse((" " + route(SRC, DES) + " ").contains(" 1 "));
	}

	@Test
	public void avoidedLinksAndNearestRoad() {
		Link xichangan = map.MapGetLink(1, 6);
		// The avoided array ends with a null entry. The route must still run from 5 to 8 without
		// using 6.
		map.MapSetEludedPath(new Link[] { xichangan, null });
		String r = route(SRC, DES);
		assertFalse(r, (" " + r + " ").contains(" 6 "));
		assertTrue(r, r.startsWith("5 ") && r.endsWith(" 8"));
		// 100 m north of 东长安街
		assertEquals(100, map.MapGetPathBandDist(419060000, LAT + 3250), 2);
		BandObj band = map.MapGetPathBandObj(419060000, LAT + 3250);
		// The nearest band is link 7, and its point lies at latitude LAT, directly south of the
		// queried point.
		assertEquals(7, band.getLinkID());
		assertEquals(LAT, band.getY());
		assertEquals(100, band.getDist(), 2);
	}
}
