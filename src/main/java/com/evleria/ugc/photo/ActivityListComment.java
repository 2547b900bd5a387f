/*
 * Shows a photo's comments as a list, each row holding the shortened text plus nickname, time and
 * reply count. Tapping a row opens ActivityListReview for that comment, and the menu opens
 * EditCommentView for the photo. Both screens answer through onActivityResult. Code 100 rewrites
 * the tapped row; RESULT_OK inserts a new comment at index 0 of both the adapter and commentList,
 * which keeps row indexes matching list indexes for onItemClick. Either result sets isNewComment,
 * so the back key hands the last comment back to the caller.
 */
package com.evleria.ugc.photo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evleria.navi.NavitoActivity;
import com.evleria.navi.R;
import com.evleria.navi.SelectItem;
import com.evleria.navi.SelectItemArrayAdapter;
import com.evleria.ugc.photo.obj.Comment;
import com.evleria.ugc.photo.obj.Photo;
import com.evleria.ugc.photo.obj.PubDate;

import java.util.ArrayList;
import java.util.List;

public class ActivityListComment extends NavitoActivity implements
		AdapterView.OnItemClickListener {

	private static final int LIST_HEAD = 0;
	/**
	 * Maximum number of characters kept by getShortDespration before "..." is appended.
	 */
	private static final int LENGTH = 10;
	SelectItemArrayAdapter adapter;
	ListView listView;
	private Photo photo;
	private Comment comment;
	private List<Comment> commentList;
	/**
	 * Index of the last tapped row, kept so the row can be rewritten when the reply screen
	 * returns.
	 */
	private int position;

	// 该变量用来标识是否需要在按下返回的时候回传数据。
	public boolean isNewComment = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.showListComment();
	}

	private void showListComment() {
		// The photo must be read first because createAdapter reads its comment list; a missing
		// extras bundle would throw here.
		this.getPhoto(getIntent());
		this.createAdapter();
		this.createListView();
		setContentView(this.listView);
	}

	private void createListView() {
		this.listView = new ListView(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void createAdapter() {
		this.adapter = new SelectItemArrayAdapter(this);
		this.commentList = this.photo.getCommentList();
		// A photo without comments leaves the adapter empty, and onItemClick then ignores taps.
		if (this.commentList != null) {
			for (Comment p : commentList) {
				// The defaults are written into the Comment objects themselves, so they also
				// travel with the comment passed to the reply screen.
				if (p.getNickname() == null) {
					p.setNickname("匿名:");
				}
				if (p.getContent() == null) {
					p.setContent("");
				}
				if (p.getPublicationTime() == null) {
					p.setPublicationTime(PubDate.getPubDate());
				}
				adapter.addItem(new SelectItem(null, getShortDespration(p), p
						.getNickname()
						+ "  "
						+ p.getPublicationTime()
						+ "   回复(" + p.size() + ")", false));
			}
		}
	}

	/**
	 * Keeps text of up to 10 characters whole; a 15-character text becomes its first 10 characters
	 * followed by "...".
	 */
	private String getShortDespration(Comment p) {
		String res = p.getContent().length() <= LENGTH ? p
				.getContent()
				: p.getContent().substring(0, LENGTH) + "...";
		return res;
	}

	private void getPhoto(Intent intent) {
		this.photo = (Photo) intent.getExtras().getSerializable("photo");
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.position = position;
		// Guards against taps when there are no comments.
		if (this.commentList != null && this.commentList.size() > 0) {
			this.comment = this.commentList.get(position);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("comment", this.comment);
			intent.putExtras(bundle);
			intent.setClass(ActivityListComment.this,
					ActivityListReview.class);
			startActivityForResult(intent, 0);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 0, "发表评论").setIcon(R.drawable.uugcdocomment);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("photo", this.photo);
		intent.putExtras(bundle);
		intent.setClass(ActivityListComment.this, EditCommentView.class);
		startActivityForResult(intent, 0);

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data == null) {
			Log.e("yanwei", "data is null");
		} else {
			switch (resultCode) {
			// 100 is ActivityListReview.ACTIVITYLISTREVIEW_ID, sent when replies were added to the
			// comment opened at position.
			case 100:
				this.comment = (Comment) data.getExtras().get("comment");

				this.adapter.updItem(position,
						new SelectItem(null, getShortDespration(comment), comment.getNickname()
								+ "  "
								+ comment.getPublicationTime()
								+ "   回复("
								+ comment.size() + ")", false));
				// Setting the adapter again makes the list redraw with the changed row.
				listView.setAdapter(adapter);

				this.isNewComment = true;
				break;

			// -1 is the value of RESULT_OK, returned here with a newly written comment.
			case -1:

				this.comment = (Comment) data.getExtras().get("comment");

				this.adapter.addItem(0,
						new SelectItem(null, getShortDespration(comment), comment.getNickname()
								+ "  "
								+ comment.getPublicationTime()
								+ "   回复("
								+ comment.size() + ")", false));
				// The list is null when the photo arrived with no comments.
				if (this.commentList == null) {
					this.commentList = new ArrayList<Comment>();
				}
				this.commentList.add(0, this.comment);
				listView.setAdapter(this.adapter);

				this.isNewComment = true;
				break;
			default:

				break;
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			bool = true;
			if (getIntent() != null) {
				Bundle b = getIntent().getExtras();
				// When opened with a "showpicture" extra, back reuses the launching intent to go
				// to PhotoList and clear the activities above it; execution still goes on to the
				// result handling below.
				if (b != null && b.getString("showpicture") != null) {
					Intent intent = getIntent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(ActivityListComment.this, PhotoList.class);
					startActivity(intent);
					finish();
				}
			}

			// 如果添加了评论，则需要将新评论带回上一界面
			if (!this.isNewComment) {
				finish();
			} else {
				this.isNewComment = false;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putSerializable("comment", this.comment);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				// 注意finish一定要在setResult后面。否则传不出数据
				finish();
			}
		}
			break;
		}
		// Only the back key is reported as handled; other keys return false.
		return bool;
	}

}
