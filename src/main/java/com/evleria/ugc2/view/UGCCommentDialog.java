/*
 * Builds a plain dialog in code: a text box of at least three lines above two equally wide
 * buttons. It passes the trimmed text to the caller's callback when the user submits.
 */
package com.evleria.ugc2.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 发表评论: a box for the comment's text; "发表" hands the text to the caller, "取消" closes.
 */
public class UGCCommentDialog extends Dialog
{
	public interface Iexcute
	{
		void excute(String comment);
	}

	public UGCCommentDialog(Context context, final Iexcute iexcute)
	{
		super(context);
		setTitle("发表评论");
		final EditText edit = new EditText(context);
		edit.setMinLines(3);
		Button submit = new Button(context);
		submit.setText("发表");
		Button cancel = new Button(context);
		cancel.setText("取消");
		LinearLayout buttons = new LinearLayout(context);
		// A width of 0 with a weight of 1 for each button splits the row evenly between the two.
		buttons.addView(submit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(buttons);
		setContentView(root);
		submit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The dialog is dismissed first, then the callback gets the trimmed text, which
				// may be empty. The box is cleared afterwards, so showing this dialog again shows
				// no old text.
				dismiss();
				iexcute.excute(edit.getText().toString().trim());
				edit.setText("");
			}
		});
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
}
