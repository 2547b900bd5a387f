/*
 * Parses server comment strings into Comment objects. Records are separated by '|' and fields by
 * '$', each field written as NAME=value; the segment before the first '$' is skipped. parser
 * replaces commentList with a new list of one Comment per record, while parserOneCommentString
 * reads only the first record. The review count is kept in a static field, so a record without
 * REVIEW_COUNT takes the last count seen by any caller.
 */
package com.evleria.ugc.photo.logic;

import android.content.Context;

import com.evleria.ugc.photo.obj.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentList {
	/**
	 * 评论数目
	 */
	private static int review_count = 0;
	/**
	 * 照片评论列表
	 * 
	 */
	private List<Comment> commentList;

	/**
	 * 由服务器返回的评论字符串解析成评论对象
	 * 
	 * @param sComment
	 *            由服务器返回的评论内容，是Web约定好的字符串格式
	 * @param pid
	 *            照片id
	 * @return 单条评论对象
	 */
	public static Comment parserOneCommentString(String sComment, int pid) {
		// An empty string still splits into one empty record, which yields a Comment with id 0 and
		// null text fields.
		if (sComment == null) {
			return null;
		}
		String[] items = sComment.split("\\|");

		return getOneComment(pid, items, 0);
	}

	/**
	 * 由服务器返回的评论字符串解析成评论对象，并将评论对象添加到列表中
	 * 
	 * @param sComment
	 *            由服务器返回的评论内容，是Web约定好的字符串格式
	 * @param pid
	 *            照片id
	 * @param ctx
	 *            上下文
	 * @return 评论对象列表
	 */
	public List<Comment> parser(String sComment, int pid, Context ctx) {

		/**
		 * 检测服务器是否返回有错误信息
		 */
		if (sComment == null || sComment.equals("")) {
			// On null, empty or error replies commentList keeps its previous contents, so size()
			// still reports the earlier list.
			return null;
		}
		if (sComment.startsWith("error")) {
			return null;
		}

		// A new list each call means add(String, int) replaces earlier comments rather than
		// appending to them.
		commentList = new ArrayList<Comment>();
		String[] items = sComment.split("\\|");

		for (int i = 0; i < items.length; i++) {
			Comment comment = getOneComment(pid, items, i);
			// 具体到每条评论信息入列
			add(comment);
		}
		return commentList;
	}

	private static Comment getOneComment(int pid, String[] items, int i) {
		String[] fields = items[i].split("\\$");
		int id = 0;
		String subject = null;
		String nickname = null;
		String date = null;
		String content = null;

		// Starts at 1, so the first '$' segment is ignored. Example: "x$ID=5$NICKNAME=a" gives id
		// 5 and nickname "a".
		for (int j = 1; j < fields.length; j++) {
			int flag = fields[j].indexOf("=");

			// Fields without '=' and fields with empty values are skipped, so defaults or earlier
			// values stand. A non-numeric ID or REVIEW_COUNT makes Integer.parseInt throw out of
			// the parser.
			if (flag == -1)
				continue;
			String fieldTemp = fields[j].substring(0, flag);// 字段
			// The split is at the first '=', so values may contain '='; "Comment=a=b" gives the
			// content "a=b".
			String valueTemp = fields[j].substring(flag + 1, fields[j].length());// 值

			if (valueTemp == null || valueTemp.equals(""))
				continue;

			if (fieldTemp.equals("REVIEW_COUNT"))
				review_count = Integer.parseInt(valueTemp);

			if (fieldTemp.equals("ID")) {
				id = Integer.parseInt(valueTemp);
			}

			// 评论日期
			if (fieldTemp.equals("Date")) {
				date = valueTemp;

			}
			// 评论内容
			if (fieldTemp.equals("Comment")) {
				content = valueTemp;

			}

			if (fieldTemp.equals("ID"))
				id = Integer.parseInt(valueTemp);
			else if (fieldTemp.equals("NICKNAME")) {
				nickname = valueTemp;
			} else if (fieldTemp.equals("Desription")) {
				// 描述字段不处理
			} else if (fieldTemp.equals("Subject")) {
				// 评论标题
				subject = valueTemp;
			}

		}

		// Besides the constructor arguments, the setters also set the pid and the review count.
		Comment comment = new Comment(id, subject, nickname, content, date);

		comment.setPublicationTime(date);
		comment.setContent(content);
		comment.setPid(pid);
		comment.setCid(id);
		// review_count is static, so this is the latest REVIEW_COUNT parsed in any record or call,
		// not necessarily this record's.
		comment.setReview_count(review_count);

		return comment;
	}

	/**
	 * 取得评论数目
	 * 
	 * @return 评论数目，列表为空时为0
	 */
	public int size() {
		// 0 until a parse has created the list.
		return commentList != null ? commentList.size() : 0;
	}

	/**
	 * 移出评论信息
	 * 
	 * @param i
	 * @return true|false
	 */
	public boolean remove(int i) {
		// Checked against size(), so an out-of-range index, or no list, returns false instead of
		// throwing.
		if (i >= 0 && i < size()) {
			commentList.remove(i);
			return true;
		}
		return false;
	}

	/**
	 * 向当前评论信息列表的末尾添加单条评论
	 * 
	 * @param comment
	 * @return true|false
	 */
	public boolean add(Comment comment) {
		// Returns false before any parse has created the list.
		if (commentList != null) {
			commentList.add(comment);
			return true;
		}
		return false;
	}

	/**
	 * 添加评论信息
	 * 
	 * @return true|false
	 */
	public boolean add(String sComment, int pid) {
		if (sComment != null) {
			// parser never reads ctx, so null is accepted. The result is true for any non-null
			// string, even when parser rejected it as empty or an error.
			parser(sComment, pid, null);
			return true;
		}
		return false;
	}
}
