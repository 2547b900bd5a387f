/*
 * Supplies a location to Locationer from the serving CDMA base station, whose position the network
 * broadcasts (in units of 0.25 arc second); other phone types, or a station without a position,
 * give null.
 */
package com.evleria.maplet.trafinfo;

import android.content.Context;
import android.location.Location;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

public class CCellLocProvider implements Locationer.LocationProvider
{
	private static final String NAME = "EvleRia:CCell";
	private TelephonyManager telManager;

	public CCellLocProvider(Context context)
	{
		telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public int getTime2Wait()
	{
		return 60000;
	}

	@Override
	public Location getLocation()
	{
		if (telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
			return null;
		CellLocation cl = telManager.getCellLocation();
		if (!(cl instanceof CdmaCellLocation))
			return null;
		int lat = ((CdmaCellLocation)cl).getBaseStationLatitude();
		int lon = ((CdmaCellLocation)cl).getBaseStationLongitude();
		if (lat == Integer.MAX_VALUE || lon == Integer.MAX_VALUE)
			return null;
		Location loc = new Location(NAME);
		loc.setLatitude(lat / 14400.0);
		loc.setLongitude(lon / 14400.0);
		loc.setTime(System.currentTimeMillis());
		return loc;
	}

	@Override
	public String getName()
	{
		return NAME;
	}
}
