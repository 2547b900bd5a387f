package com.evleria.ugc2.data;

public class UGCCommentItem
{
	private int	cid;
	private int	pid;
	private String	subject;
	private String	username;
	private String	content;
	private String	publishTime;
	private int	reviewCount;
	private java.util.Date	dateTime;

	public int getCid()
	{
		return cid;
	}

	public void setCid(int cid)
	{
		this.cid = cid;
	}

	public int getPid()
	{
		return pid;
	}

	public void setPid(int pid)
	{
		this.pid = pid;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getPublishTime()
	{
		return publishTime;
	}

	public void setPublishTime(String publishTime)
	{
		this.publishTime = publishTime;
	}

	public void setReviewCount(int reviewCount)
	{
		this.reviewCount = reviewCount;
	}

	public void setDateTime(java.util.Date dateTime)
	{
		this.dateTime = dateTime;
	}

}
