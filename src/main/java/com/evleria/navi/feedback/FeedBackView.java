/*
 * A LinearLayout that only stores its creating Context and adds no views or behaviour.
 */
package com.evleria.navi.feedback;

import android.content.Context;
import android.widget.LinearLayout;

public class FeedBackView extends LinearLayout {

	private Context mContext = null;
	
	
	public FeedBackView(Context  context) {
		super(context);
		mContext = context;
	}
		

}
