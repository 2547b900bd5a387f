/*
 * Turns a server reply of '|'-separated review records, each made of '$'-separated key=value
 * fields, into Review objects that all carry the given cid. The last parsed list is kept so size,
 * remove and add work on it afterwards. parser must run first: before that, size is 0 and add and
 * remove report false.
 */
package com.evleria.ugc.photo.logic;

import android.content.Context;

import com.evleria.ugc.photo.obj.Review;

import java.util.ArrayList;
import java.util.List;

public class ReviewList {
	/**
	 * This is the same list object that parser returns, so add and remove change the caller's list
	 * too.
	 */
	private List<Review> reviewtList;

	public List<Review> parser(String sReview, int cid, Context ctx) {
		// Null, empty or error replies return null and leave any earlier list in place.
		if (sReview == null || sReview.equals("") || sReview.startsWith("error")) return null;
		 
		reviewtList = new ArrayList<Review>();
		String[] items = sReview.split("\\|");
		for (int i = 0; i < items.length; i++) {

			String[] fields = items[i].split("\\$");
			String nickname = null;
			String date = null;
			String reviewStr = null;

			// The loop starts at 1, so the part before the first '$' is ignored; e.g.
			// 'x$Review=nice$NICKNAME=abc' gives content nice, nickname abc and a null date.
			for (int j = 1; j < fields.length; j++) {
				int flag = fields[j].indexOf("=");
				if (flag != -1) {
					String fieldTemp = fields[j].substring(0, flag);
					// The split is at the first '=', so a value may itself contain '='.
					String valueTemp = fields[j].substring(flag + 1);

					if (valueTemp == null || valueTemp.equals("")) {
						continue;
					}

					if (fieldTemp.equals("ID")) {
						// A non-numeric ID throws NumberFormatException out of parser; the parsed
						// number is not stored in the Review.
						int id = Integer.parseInt(valueTemp);
					}
					if (fieldTemp.equals("Date"))
						date = valueTemp;
					if (fieldTemp.equals("Review"))
						reviewStr = valueTemp;
					if (fieldTemp.equals("NICKNAME"))
						nickname = valueTemp;
				}
			}
			Review r = new Review();
			r.setCid(cid);
			r.setPublicationTime(date);
			r.setReviewContent(reviewStr);
			r.setNickname(nickname);
			reviewtList.add(r);
		}
		return reviewtList;
	}

	public int size() {
		return reviewtList != null ? reviewtList.size() : 0;
	}

	public boolean remove(int i) {
		if (i >= 0 && i < this.size()) {
			reviewtList.remove(i);
			return true;
		}
		return false;
	}

	public boolean add(Review cm) {
		if (reviewtList != null) {
			reviewtList.add(cm);
			return true;
		}
		return false;
	}

}
