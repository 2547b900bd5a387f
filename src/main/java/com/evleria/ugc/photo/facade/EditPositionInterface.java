/*
 * Declares the single entry point for saving a photo's coordinates.
 */
package com.evleria.ugc.photo.facade;

import com.evleria.ugc.photo.obj.Photo;

public interface EditPositionInterface {
	public void saveGps(Photo photo);
}
