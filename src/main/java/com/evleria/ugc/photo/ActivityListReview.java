/*
 * Shows one comment in a header list and its replies in a second list, with a menu to write a new
 * reply. Replies come from the comment's own list, or are fetched from the UGC server on a
 * background thread, parsed by ReviewList and stored back on the comment. A reply returned by
 * EditReviewView is added to the comment, shown at the top and sets isNewReview. That flag makes
 * back, through onKeyDown or onBackPressed, return the updated comment with result code 100, the
 * code ActivityListComment checks for.
 */
package com.evleria.ugc.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evleria.navi.NavitoActivity;
import com.evleria.navi.R;
import com.evleria.navi.SelectItem;
import com.evleria.ugc.photo.common.CommentSelectItemArrayAdapter;
import com.evleria.ugc.photo.common.NetTools;
import com.evleria.ugc.photo.logic.ReviewList;
import com.evleria.ugc.photo.obj.Comment;
import com.evleria.ugc.photo.obj.Review;

import java.util.List;

public class ActivityListReview extends NavitoActivity implements
		AdapterView.OnItemClickListener {

	private static final int LIST_HEAD = 0;
	private static final int LENGTH = 10;
	/**
	 * Result code sent back with the updated comment; ActivityListComment matches it as case 100.
	 */
	public static final int ACTIVITYLISTREVIEW_ID = 100;

	private CommentSelectItemArrayAdapter adapter;
	private ListView listView;
	private ListView commentView;
	private Comment comment;
	private Review review;
	private List<Review> reviewList;
	/**
	 * Being static, the flag is shared by every instance and is cleared only when one of them
	 * returns its result.
	 */
	private static boolean isNewReview = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before showComment and createListReview look up their views.
		setContentView(R.layout.ugclistreview);

		this.showListReview();
	}

	// 根据评论标识得到回复
	private List<Review> getReviewsOfComment(int cid) {
		// Blocking network read, run on a thread of its own that getComment starts.
		String input = NetTools.getInput2(this
				.getString(R.string.UGC_server)
				+ "UGC/ShowCommentServlet?cid="
				+ cid
				+ "&flag=GET_REVIEW");
		// The parser gets the raw response together with the comment id and this activity.
		List<Review> list = new ReviewList().parser(input, cid, this);
		return list;
	}

	private void showListReview() {
		Intent intent = this.getIntent();
		this.getComment(intent);
		this.showComment();
		// The adapter and listView must exist before the fetch callback uses them; that callback
		// is posted to the UI thread queue from the worker, so it runs after this method has
		// returned.
		this.createListReview();
		this.showReview();
	}

	/**
	 * While the fetch is still running reviewList is null and nothing is added; the fetch callback
	 * calls this again once the replies arrive.
	 */
	private void showReview() {
		if (reviewList != null) {
			for (Review p : reviewList) {
				if (p.getNickname() == null) {
					p.setNickname("匿名:");
				}
				adapter.addItem(new SelectItem(null, getShortDespration(p),
						(p.getNickname() + "  " + p.getPublicationTime()),
						false));
			}
		}
	}

	private void showComment() {
		// A new adapter is built on each call, so calling it again after a reply rebuilds the
		// header row instead of adding a second one.
		this.commentView = (ListView) findViewById(R.id.comment);
		CommentSelectItemArrayAdapter adapter = new CommentSelectItemArrayAdapter(this);
		adapter.addItem(new SelectItem(null, comment.getContent(),
				(comment.getNickname() + "  " + comment.getPublicationTime()
						+ "   回复(" + comment.size() + ")"), false));
		this.commentView.setAdapter(adapter);

	}

	private void getComment(Intent intent) {
		comment = (Comment) intent.getExtras().get("comment");
		// Fetched replies are stored on the comment so the list travels back to the caller with it
		// and is not fetched again. They are fetched off the UI thread and shown when they arrive,
		// unless a reply written meanwhile has already given the comment its list.
		if (comment.getReviewList() == null) {
			new Thread() {
				public void run() {
					final List<Review> list = getReviewsOfComment(comment.getCid());
					runOnUiThread(new Runnable() {
						public void run() {
							if (reviewList == null) {
								reviewList = list;
								comment.setReviewList(reviewList);
								showReview();
								listView.setAdapter(adapter);
							}
						}
					});
				}
			}.start();
		} else {
			reviewList = comment.getReviewList();
		}

		if (comment.getNickname() == null) {
			comment.setNickname("匿名:");
		}
	}

	private void createListReview() {
		listView = (ListView) findViewById(R.id.listreview);
		adapter = new CommentSelectItemArrayAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Returns the full reply text; unlike the comment screen, nothing is cut to LENGTH.
	 */
	private String getShortDespration(Review p) {
		String res = p.getReviewContent();
		return res;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (reviewList != null && reviewList.size() > 0) {
			// position indexes reviewList directly, so rows are expected to be in the same order
			// as the list.
			review = reviewList.get(position);

			new AlertDialog.Builder(ActivityListReview.this).setTitle("回复详情:")
					.setMessage(review.getReviewContent()).setNeutralButton(
							R.string.dialog_confirm,
							new DialogInterface.OnClickListener() {
								// The button only closes the dialog.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, "回复此评论").setIcon(
				R.drawable.uugcreview);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("comment", this.comment);
		intent.putExtras(bundle);
		intent.setClass(ActivityListReview.this, EditReviewView.class);
		startActivityForResult(intent, 0);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; other keys return false.
		boolean bool = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			bool = true;

			// 如果添加了回复，则需要将更新后的评论带回上一界面
			if (!isNewReview) {
				finish();
			} else {
				isNewReview = false;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("comment", this.comment);
				intent.putExtras(bundle);
				// The extra is read by ActivityListComment under the same "comment" key.
				setResult(ACTIVITYLISTREVIEW_ID, intent);
				// 注意finish一定要在setResult后面。否则传不出数据
				finish();
			}
		}
			break;
		}
		return bool;
	}

	/**
	 * Follows the same result path as the back branch of onKeyDown.
	 */
	@Override
	public void onBackPressed() {

		// 如果添加了回复，则需要将更新后的评论带回上一界面
		if (!isNewReview) {
			finish();
		} else {
			isNewReview = false;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("comment", this.comment);
			intent.putExtras(bundle);
			setResult(ActivityListReview.ACTIVITYLISTREVIEW_ID, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (resultCode) {
		// Results other than RESULT_OK, and a null intent, leave the screen unchanged.
		case RESULT_OK:
			if (data != null) {
				Bundle bundle = data.getExtras();
				Review newReview = (Review) bundle.get("review");
				// After the reply is added to the comment, reviewList is re-read from the comment,
				// so taps and the returned comment see it even if the fetch has not finished; the
				// fetch callback then skips its own list.
				comment.add(newReview);
				reviewList = comment.getReviewList();

				// Rebuilds the header so it shows the comment's current reply count.
				showComment();
				// 在最上面添加Review
				adapter.addItem(0,
						(new SelectItem(null, getShortDespration(newReview),
								(newReview.getNickname() + "  " + newReview
										.getPublicationTime()), false)));

				listView.setAdapter(adapter);

				isNewReview = true;
			}
			break;
		}
	}
}
