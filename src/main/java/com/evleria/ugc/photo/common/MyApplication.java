package com.evleria.ugc.photo.common;

import com.evleria.navi.ApplicationEx;

import java.util.ArrayList;

/**
 * The application object: keeps the last server photo list for PhotoList to show again.
 */
public class MyApplication extends ApplicationEx
{
	private ArrayList	photoList;

	public ArrayList getPhotoList()
	{
		return photoList;
	}

	public void setPhotoList(ArrayList photoList)
	{
		this.photoList = photoList;
	}
}
