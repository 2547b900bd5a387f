/*
 * Shows one FAQ entry. The caller passes a "position" int, and positions 0 to 10 load the question
 * and answer strings numbered one higher into the caption and body views; any other position
 * leaves the layout's own text.
 */
package com.evleria.navi;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class Anwsers extends NavitoActivity{
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uianwsers);
		 TextView tvc=(TextView) findViewById(R.id.caption);
		 TextView tvcontent=(TextView) findViewById(R.id.answers);
		// getExtras is null when the intent carries no extras, so callers must pass "position"; a
		// missing key reads as 0 and shows the first entry.
		Bundle bundle=getIntent().getExtras();
		int i=bundle.getInt("position");
		// E.g. position 3 shows ui_problems_4 with ui_answers_4.
		switch(i){
			case 0:
				tvc.setText(getString(R.string.ui_problems_1));
				tvcontent.setText(getString(R.string.ui_answers_1));
				break;
			case 1:
				tvc.setText(getString(R.string.ui_problems_2));
				tvcontent.setText(getString(R.string.ui_answers_2));
				break;
			case 2:
				tvc.setText(getString(R.string.ui_problems_3));
				tvcontent.setText(getString(R.string.ui_answers_3));
				break;
			case 3:
				tvc.setText(getString(R.string.ui_problems_4));
				tvcontent.setText(getString(R.string.ui_answers_4));
				break;
			case 4:
				tvc.setText(getString(R.string.ui_problems_5));
				tvcontent.setText(getString(R.string.ui_answers_5));
				break;
			case 5:
				tvc.setText(getString(R.string.ui_problems_6));
				tvcontent.setText(getString(R.string.ui_answers_6));
				break;
			case 6:
				tvc.setText(getString(R.string.ui_problems_7));
				tvcontent.setText(getString(R.string.ui_answers_7));
				break;
			case 7:
				tvc.setText(getString(R.string.ui_problems_8));
				tvcontent.setText(getString(R.string.ui_answers_8));
				break;
			case 8:
				tvc.setText(getString(R.string.ui_problems_9));
				tvcontent.setText(getString(R.string.ui_answers_9));
				break;
			case 9:
				tvc.setText(getString(R.string.ui_problems_10));
				tvcontent.setText(getString(R.string.ui_answers_10));
				break;
			case 10:
				tvc.setText(getString(R.string.ui_problems_11));
				tvcontent.setText(getString(R.string.ui_answers_11));
				break;
			default:
				break;
		}

	}
}
