package com.evleria.ugc2.data;

import com.evleria.ugc.photo.obj.Comment;

/**
 * A photo's comment in the photo centre: the first version's Comment, under the names ugc2 calls.
 */
public class UGCCommentItem extends Comment
{
	private static final long	serialVersionUID	= 1L;

	private java.util.Date	dateTime;

	public String getUsername()
	{
		return getNickname();
	}

	public void setUsername(String username)
	{
		setNickname(username);
	}

	public String getPublishTime()
	{
		return getPublicationTime();
	}

	public void setPublishTime(String publishTime)
	{
		setPublicationTime(publishTime);
	}

	public void setReviewCount(int reviewCount)
	{
		setReview_count(reviewCount);
	}

	public void setDateTime(java.util.Date dateTime)
	{
		this.dateTime = dateTime;
	}
}
