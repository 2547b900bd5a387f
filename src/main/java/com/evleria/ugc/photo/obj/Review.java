/*
 * Serializable holder for one review: three int ids, a nickname, the review text and a publication
 * time kept as a string, each reached through a getter and setter with no checks.
 */
package com.evleria.ugc.photo.obj;

import java.io.Serializable;

public class Review implements Serializable
{
	/**
	 * Fixed version id for Java serialization; changing it makes Review objects serialized earlier
	 * fail to deserialize.
	 */
	private static final long	serialVersionUID	= 1L;

	private int					rid;
	private int					cid;
	private int					pid;
	private String				nickname;
	private String				reviewContent;
	private String				publicationTime;

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getPublicationTime()
	{
		return publicationTime;
	}

	public void setPublicationTime(String publicationTime)
	{
		this.publicationTime = publicationTime;
	}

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

	public String getReviewContent()
	{
		return reviewContent;
	}

	public void setReviewContent(String reviewContent)
	{
		this.reviewContent = reviewContent;
	}

	public int getRid()
	{
		return rid;
	}

	public void setRid(int rid)
	{
		this.rid = rid;
	}

}
