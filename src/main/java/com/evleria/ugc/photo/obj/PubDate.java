/*
 * Builds publication-date strings shaped yyyy/MM/dd HH:mm, either from the current time or by
 * rewriting underscore-separated input.
 */
package com.evleria.ugc.photo.obj;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PubDate
{
	public static String getPubDate()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String pubdate = sdf.format(new Date());
		return pubdate;
	}

	/**
	 * Input with two slashes is returned as is. Four underscore parts map to year, month, day and
	 * HHmm. Three parts, or five or more, take the current year and use the first three parts as
	 * month, day and HHmm. The HHmm part needs at least four characters, or substring throws.
	 */
	public static String getPubDate(String pdate)
	{
		if (pdate.split("/").length == 3)
		{
			return pdate;
		}
		String[] pdateStrings = pdate.split("_");
		if (pdateStrings.length < 3)
		{
			// Fewer than three "_" parts fall back to the current time rather than failing.
			return getPubDate();
		}
		if (pdateStrings.length == 4)
		{
			return pdateStrings[0] + "/" + pdateStrings[1] + "/" + pdateStrings[2] + " "
					+ pdateStrings[3].substring(0, 2) + ":" + pdateStrings[3].substring(2, 4);
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			String pubdate = sdf.format(new Date());
			return pubdate + "/" + pdateStrings[0] + "/" + pdateStrings[1] + " " + pdateStrings[2].substring(0, 2)
					+ ":" + pdateStrings[2].substring(2, 4);
		}
	}
}
