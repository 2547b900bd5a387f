/*
 * Shows a list of eleven help questions read from string resources, and opens Anwsers with the
 * tapped row's index. When the list first lays out, each row fades in and slides down from above
 * into place. LayoutAnimationController staggers the rows so they appear one after another.
 */
package com.evleria.navi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

public class Problems extends NavitoActivity {

	/**
	 * The list view from the uiproblems layout; it gets the adapter, the layout animation and the
	 * click listener.
	 */
	private ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uiproblems);
	
		// Row order follows the numbered strings, so ui_problems_1 is position 0 and
		// ui_problems_11 is position 10; this index is what the click passes on.
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),
				getString(R.string.ui_problems_1), null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),
				getString(R.string.ui_problems_2), null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),
				getString(R.string.ui_problems_3), null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),
				getString(R.string.ui_problems_4), null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),
				getString(R.string.ui_problems_5), null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),
				getString(R.string.ui_problems_6), null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),
				getString(R.string.ui_problems_7), null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),
				getString(R.string.ui_problems_8), null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),
				getString(R.string.ui_problems_9), null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),
				getString(R.string.ui_problems_10), null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon),
				getString(R.string.ui_problems_11), null, false));

		lv = (ListView) findViewById(R.id.problemslist);
		lv.setAdapter(adapter);
		
		// Passing true makes the fade and the slide share one interpolator.
		AnimationSet set = new AnimationSet(true);  
		  
		// Fades each row from fully transparent to opaque over 50 ms.
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);
        
        
        // Moves each row from one of its own heights above its place (-1.0 relative to self) down
        // to its place over 100 ms.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);
        
        
        // The delay is a fraction of the animation's duration: the set's duration is its longest
        // child, 100 ms, so each row starts 0.5 × 100 = 50 ms after the one before, and row 3
        // starts at 150 ms.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        lv.setLayoutAnimation(controller);
	
        
        // 响应列表项点击，通过Bundle传递所选位置
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            	// The index is sent to Anwsers under the key "position".
            	Bundle bundle = new Bundle();
        		bundle.putInt("position", position);
        		Intent myIntent = new Intent();
        		myIntent.putExtras(bundle);
        		myIntent.setClass(Problems.this, Anwsers.class);   
            	Problems.this.startActivity(myIntent);
            }
        });

	}

}
