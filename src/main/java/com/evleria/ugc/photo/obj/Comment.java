/*
 * Serializable bean for one comment on a photo with its replies. Replies come either as a whole
 * list through setReviewList or one at a time through add, which creates the list on first use;
 * size then reports the list's length in place of the stored count.
 */
package com.evleria.ugc.photo.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comment implements Serializable
{
	/**
	 * A fixed version id keeps serialized objects readable while the fields stay compatible.
	 */
	private static final long	serialVersionUID	= 1L;

	private int	cid;
	private int	pid;
	private String	subject;
	private String	nickname;
	private String	content;
	private String	publicationTime;
	private int	review_count;
	private List<Review>	reviewList;

	public Comment()
	{
	}

	/**
	 * Sets cid from id; pid, the count and the reply list keep their defaults.
	 */
	public Comment(int id, String subject, String nickname, String content, String date)
	{
		this.cid = id;
		this.subject = subject;
		this.nickname = nickname;
		this.content = content;
		this.publicationTime = date;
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

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getPublicationTime()
	{
		return publicationTime;
	}

	public void setPublicationTime(String publicationTime)
	{
		this.publicationTime = publicationTime;
	}

	public void setReview_count(int review_count)
	{
		this.review_count = review_count;
	}

	public List<Review> getReviewList()
	{
		return reviewList;
	}

	public void setReviewList(List<Review> reviewList)
	{
		this.reviewList = reviewList;
	}

	public void add(Review review)
	{
		if (reviewList == null)
		{
			reviewList = new ArrayList<Review>();
		}
		reviewList.add(review);
	}

	/**
	 * 回复数目: the fetched replies, or the server's count before they are fetched
	 */
	public int size()
	{
		// Example: with review_count 5 and no list, size is 5; after one add it is 1, since the
		// list wins even when it holds fewer.
		return reviewList != null ? reviewList.size() : review_count;
	}
}
