/*
 * Holds the data for one shared item: a small bitmap, the large view it came from, a position,
 * uploader details, image metadata and a list of photos. It has only fields with getters and
 * setters, with no checks and no logic. Nothing ties the single photoItem to the photos list, and
 * nothing ties the bitmap to the view.
 */
package com.evleria.ugc2.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

public class UGCShareItem {
	
	//小窗口Bitmap
	private Bitmap		bitmap;
	
	//原大窗口View
	private View		itemView;
	
	//改变后大窗口
	private int x=0;
	/**
	 * x and y start at 0 until setX or setY runs; userID, imgID and commentNum also start at 0,
	 * and the object fields start as null.
	 */
	private int y=0;
	
	private int			userID;
	private String		userName;
	private Drawable	userHeadImg;
	
	//照片
	private String		imgTitle;
	private int			imgID;
	private String		imgURL;
	private String		imgTime;
	private String		imgLoc;
	private int         commentNum;
	
	private Drawable	shareImg;
	private String		imgInfo;
	
	/**
	 * The list is created with the item, so getPhotos returns a non-null list unless setPhotos was
	 * given null; callers receive this same list, so adding to it changes this item.
	 */
	private ArrayList<UGCPhotoItem>	photos	= new ArrayList<UGCPhotoItem>();   //图文分享图片集
	
	private UGCPhotoItem photoItem;   //图片



	/**
	 * @param bitmap the shareBitmap to set
	 */
	public void setShareBitmap(Bitmap bitmap) {
		// Stored in the field named bitmap; getShareBitmap hands back the same reference, since
		// only the reference is assigned.
		this.bitmap = bitmap;
	}

	/**
	 * @return the shareBitmap
	 */
	public Bitmap getShareBitmap() {
		return bitmap;
	}
	
	/**
	 * @return the itemView
	 */
	public View getItemView() {
		return itemView;
	}

	/**
	 * @param itemView the itemView to set
	 */
	public void setItemView(View itemView) {
		// Only the reference is kept, so changes made to the view elsewhere are seen through
		// getItemView.
		this.itemView = itemView;
	}

	/**
	 * @return the userID
	 */
	public int getUserID() {
		return userID;
	}

	/**
	 * @param userID the userID to set
	 */
	public void setUserID(int userID) {
		this.userID = userID;
	}

	/**
	 * @return the imgTitle
	 */
	public String getImgTitle() {
		return imgTitle;
	}

	/**
	 * @param imgTitle the imgTitle to set
	 */
	public void setImgTitle(String imgTitle) {
		this.imgTitle = imgTitle;
	}

	/**
	 * @return the imgID
	 */
	public int getImgID() {
		return imgID;
	}

	/**
	 * @param imgID the imgID to set
	 */
	public void setImgID(int imgID) {
		this.imgID = imgID;
	}

	/**
	 * @return the imgURL
	 */
	public String getImgURL() {
		return imgURL;
	}

	/**
	 * @param imgURL the imgURL to set
	 */
	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}


	/**
	 * @return the x
	 */
	public int getX() {
		return x;
	}

	/**
	 * @param x the x to set
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * @return the y
	 */
	public int getY() {
		return y;
	}

	/**
	 * @param y the y to set
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * @return the userHeadImg
	 */
	public Drawable getUserHeadImg() {
		return userHeadImg;
	}

	/**
	 * @param userHeadImg the userHeadImg to set
	 */
	public void setUserHeadImg(Drawable userHeadImg) {
		this.userHeadImg = userHeadImg;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the shareImg
	 */
	public Drawable getShareImg() {
		return shareImg;
	}

	/**
	 * @param shareImg the shareImg to set
	 */
	public void setShareImg(Drawable shareImg) {
		this.shareImg = shareImg;
	}

	/**
	 * @return the imgInfo
	 */
	public String getImgInfo() {
		return imgInfo;
	}

	/**
	 * @param imgInfo the imgInfo to set
	 */
	public void setImgInfo(String imgInfo) {
		this.imgInfo = imgInfo;
	}

	/**
	 * @return the imgLoc
	 */
	public String getImgLoc() {
		return imgLoc;
	}

	/**
	 * @param imgLoc the imgLoc to set
	 */
	public void setImgLoc(String imgLoc) {
		this.imgLoc = imgLoc;
	}
	
	/**
	 * @return the imgTime
	 */
	public String getImgTime() {
		return imgTime;
	}

	/**
	 * @param imgTime the imgTime to set
	 */
	public void setImgTime(String imgTime) {
		this.imgTime = imgTime;
	}

	/**
	 * @return the commentNum
	 */
	public int getCommentNum() {
		return commentNum;
	}

	/**
	 * @param commentNum the commentNum to set
	 */
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	/**
	 * @return the photos
	 */
	public ArrayList<UGCPhotoItem> getPhotos() {
		return photos;
	}

	/**
	 * @param photos the photos to set
	 */
	public void setPhotos(ArrayList<UGCPhotoItem> photos) {
		// Replaces the list reference outright: the initial empty list is dropped, and later
		// changes to the passed list show through getPhotos.
		this.photos = photos;
	}

	/**
	 * @param photoItem the photoItem to set
	 */
	public void setPhotoItem(UGCPhotoItem photoItem) {
		// Kept apart from photos; setting it does not add it to that list, and setPhotos does not
		// change it.
		this.photoItem = photoItem;
	}

	/**
	 * @return the photoItem
	 */
	public UGCPhotoItem getPhotoItem() {
		return photoItem;
	}
}
