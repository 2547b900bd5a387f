package com.evleria.ugc2.data;

import java.io.Serializable;

/**
 * 照片: a photo taken here or listed by the photo server. The fields fileName .. place are named
 * after the t_photo columns, because UGCSqlPhoto.addPhoto reads them by name.
 */
public class UGCPhotoItem implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	private int	id;
	private String	fileName;
	private int	flag;
	private int	pid;
	private String	path;
	private String	title;
	private int	userid;
	private String	nickName;
	private String	describe;
	private String	username;
	private String	take_date;
	private String	publication_date;
	private int	x;
	private int	y;
	private String	place;
	private int	commentNum;
	private String	imgURL;
	private String	commitDate;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getLocalFileName()
	{
		return fileName;
	}

	public void setLocalFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public int getFlag()
	{
		return flag;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}

	public int getPid()
	{
		return pid;
	}

	public void setPid(int pid)
	{
		this.pid = pid;
	}

	public String getLocalPath()
	{
		return path;
	}

	public void setLocalPath(String path)
	{
		this.path = path;
	}

	public String getImgTitle()
	{
		return title;
	}

	public void setImgTitle(String title)
	{
		this.title = title;
	}

	public void setUserid(int userid)
	{
		this.userid = userid;
	}

	public String getNickName()
	{
		return nickName;
	}

	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}

	public String getImgDescribe()
	{
		return describe;
	}

	public void setImgDescribe(String describe)
	{
		this.describe = describe;
	}

	public String getTakeDate()
	{
		return take_date;
	}

	public void setTakeDate(String take_date)
	{
		this.take_date = take_date;
	}

	public String getPublication_date()
	{
		return publication_date;
	}

	public void setPublication_date(String publication_date)
	{
		this.publication_date = publication_date;
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public String getImgLocation()
	{
		return place;
	}

	public void setImgLocation(String place)
	{
		this.place = place;
	}

	public int getCommentNum()
	{
		return commentNum;
	}

	public void setCommentNum(int commentNum)
	{
		this.commentNum = commentNum;
	}

	public String getImgURL()
	{
		return imgURL;
	}

	public void setImgURL(String imgURL)
	{
		this.imgURL = imgURL;
	}

	public String getCommitDate()
	{
		return commitDate;
	}

	public void setCommitDate(String commitDate)
	{
		this.commitDate = commitDate;
	}

}
