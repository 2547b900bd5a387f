package com.evleria.ugc.photo.obj;

import java.io.Serializable;
import java.util.List;

/**
 * 照片: a photo taken here or listed by the photo server. The fields fileName .. place are named
 * after the t_photo columns, because UgcSqlPhoto.addPhoto reads them by name.
 */
public class Photo implements Serializable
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
	private int	comment_count;
	private int	position;
	private List<Comment>	commentList;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileNme(String fileName)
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

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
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

	public String getDescribe()
	{
		return describe;
	}

	public void setDescribe(String describe)
	{
		this.describe = describe;
	}

	public String getTake_date()
	{
		return take_date;
	}

	public void setTake_date(String take_date)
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

	public void setPlace(String place)
	{
		this.place = place;
	}

	public int getComment_count()
	{
		return comment_count;
	}

	public void setComment_count(int comment_count)
	{
		this.comment_count = comment_count;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public List<Comment> getCommentList()
	{
		return commentList;
	}

	public void setCommentList(List<Comment> commentList)
	{
		this.commentList = commentList;
	}

}
