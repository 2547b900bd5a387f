/*
 * Builds one search-result row in code: an icon on the left, a text column (name, area, address,
 * phone) in the middle, and on the right a detail button above a star rating. For comment-enabled
 * POIs the constructor starts GetPoiCommentsAsyncTask, whose reply to a local Handler sets or
 * hides the rating. Tapping the button opens PoiBrowseDetail with the POI and the current rating.
 * getMapId packs coordinates into a grid-cell ID that is sent with that request.
 */
package com.evleria.navi.results;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.navi.Constant;
import com.evleria.navi.FontSizeManager;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.obj.PoiBase;
import com.evleria.personal.AmountTools;
import com.evleria.ugc.poi.GetPoiCommentsAsyncTask;
import com.evleria.ugc.poi.PoiBrowseDetail;
import com.evleria.ugc.poi.PoiCommentItem;

public class ListResultItemView extends LinearLayout {
	
	public ListResultItemView(final Context context, Drawable drawable, String itemName, String address, 
							  String area, String tel, boolean bIsPoiComment, final PoiBase poi) {
		super(context);
		RelativeLayout rl = new RelativeLayout(context);
		rl.setGravity(Gravity.CENTER_VERTICAL);
		
		// IDs 100 and 200 let the text column be placed RIGHT_OF the icon and LEFT_OF the right
		// column below.
		final int leftId = 100;
	   	ImageView iconImage = new ImageView(context);
	   	iconImage.setId(leftId);
		RelativeLayout.LayoutParams leftIcon_para = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		leftIcon_para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftIcon_para.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(iconImage, leftIcon_para);
		
		final int rightId = 200;
		LinearLayout right = new LinearLayout(context);
		right.setId(rightId);
		right.setOrientation(LinearLayout.VERTICAL);
		right.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout btn_ll = new LinearLayout(context);
		btn_ll.setOrientation(LinearLayout.HORIZONTAL);
		final ImageButton comment_tv = new ImageButton(context);
		// Kept unfocusable so the list row itself can still take focus and clicks.
		comment_tv.setFocusable(false);
		comment_tv.setBackgroundResource(R.drawable.poi_detail_selector);
		btn_ll.addView(comment_tv);
		
		new OpDB(context);
		final RatingBar Rbtn = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
		Rbtn.setContentDescription("评论");
		Rbtn.setNumStars(5);
		// Display only: the value comes from the comment lookup, not from the user.
		Rbtn.setClickable(false);
		@SuppressLint("HandlerLeak")
		Handler m_Handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.obj!=null && msg.obj.equals("commentNum"))
				{
					// msg.what is divided by 8 and capped at 5 stars: 20 gives 2.5, while 48 gives
					// 6 and shows as 5. A message not tagged "commentNum" hides the bar instead.
					if(msg.what/8.0f>5.0f)
						Rbtn.setRating(5);
					else
						Rbtn.setRating(msg.what/8.0f);
				}
				else
					Rbtn.setVisibility(View.GONE);				
			}
		};

		// The lookup runs only for comment-enabled rows with a POI; otherwise no message arrives
		// and the rating stays at 0.
		if (bIsPoiComment && poi != null) {
			PoiCommentItem m_PoiItem = new PoiCommentItem();
			m_PoiItem.setPoiName(poi.name);
			m_PoiItem.setX(poi.x);
			m_PoiItem.setY(poi.y);
			String[] getCityInfo = MainInfo.GetInstance().getNaviControler().getCityInfo(poi.x, poi.y);
			if (getCityInfo != null) {
				// The first city-info entry must be a decimal integer, or parseInt throws
				// NumberFormatException.
				m_PoiItem.setCity(Integer.parseInt(getCityInfo[0]));
			}

			m_PoiItem.setImsi(Constant.imsi);

			AmountTools tools = new AmountTools();
			// A null registered name falls back to the fixed anonymous label.
			m_PoiItem.setNickName(tools.getRegisterName() == null ? "匿名" : tools.getRegisterName());
			m_PoiItem.setLocalId(poi.id);
			m_PoiItem.setMapId(getMapId(poi.x, poi.y));
			
			GetPoiCommentsAsyncTask task=new GetPoiCommentsAsyncTask(context, m_Handler);
			task.execute(null, m_PoiItem, 1);

		}
		right.addView(btn_ll);
		
		LinearLayout Rbtn_ll = new LinearLayout(context);
		Rbtn_ll.addView(Rbtn);
		right.addView(Rbtn_ll);
		MarginLayoutParams right_mp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
		right_mp.setMargins(0, 0, 10, 0);  
		RelativeLayout.LayoutParams right_para = new RelativeLayout.LayoutParams(right_mp);
	    right_para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		right_para.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addView(right, right_para);
		
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView itemNameText = new TextView(context);
		itemNameText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		TextView areaText = new TextView(context);
		areaText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		textLayout.addView(itemNameText);
		textLayout.addView(areaText);
		
		// A POI with id 0 gets no click listener and a hidden right column, even though its rating
		// lookup above may still run.
		if(bIsPoiComment && poi != null && poi.id!=0)
		{
			comment_tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent();
					
					intent.putExtra("poi", poi);
					// The rating is read at click time, so it is 0 if the lookup has not answered
					// yet.
					intent.putExtra("rate_count", Rbtn.getRating());
					intent.setClass(context, PoiBrowseDetail.class);
					context.startActivity(intent);
				}
			});
		}
		else
			right.setVisibility(View.GONE);
		
		rl.setBackgroundResource(R.drawable.listview_bg);
		
		if(drawable!=null)
		{
			iconImage.setImageDrawable(drawable);
			iconImage.setPadding(10, 0, 5, 0);
		}
		textLayout.setPadding(30, 15, 10, 15);		
		
		itemNameText.setTextColor(Color.BLACK);
		itemNameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		itemNameText.setText(itemName);
		itemNameText.setTextSize(FontSizeManager.LARGESIZE);
		// A blank or whitespace-only area hides its view; a blank address or phone below gets no
		// view at all.
		if(area!=null && !area.trim().equals(""))
		{
			areaText.setText(area);
			areaText.setTextColor(Color.GRAY);
			areaText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			areaText.setTextSize(FontSizeManager.MIDDLESIZE);
		}
		else
			areaText.setVisibility(View.GONE);
		
		
		if(address!=null && !address.trim().equals(""))
		{
			TextView addressText = new TextView(context);
			addressText.setText(address);
			addressText.setTextColor(Color.GRAY);
			addressText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			addressText.setTextSize(FontSizeManager.MIDDLESIZE);
			textLayout.addView(addressText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    	
	    }
		if(tel!=null && !tel.trim().equals(""))
		{
			TextView telText = new TextView(context);
			telText.setText(tel);
			telText.setTextColor(Color.GRAY);
			telText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			telText.setTextSize(FontSizeManager.MIDDLESIZE);
			textLayout.addView(telText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    	
	    }
		// Spanning from the icon to the right column keeps long text from overlapping either.
		RelativeLayout.LayoutParams text_para = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);		
		text_para.addRule(RelativeLayout.RIGHT_OF,leftId);
		text_para.addRule(RelativeLayout.LEFT_OF,rightId);
	    rl.addView(textLayout, text_para);
	    
	    this.addView(rl);
	}
	public static long getMapId(long maplon,long maplat)
    {
       // The offsets make coordinates non-negative before dividing into cells 20000 units wide and
       // 10000 high. For (0, 0): lonind = 32400, latind = 32400, and mapid = 32400 × 65536 + 32400
       // = 2123398800.
       long lonind = (maplon + 648000000) / 20000;
       long latind = (maplat + 324000000) / 10000;
       // latind occupies the low 16 bits and stays below 65536 for lat up to 324000000 (giving
       // 64800), so it does not spill into lonind.
       long mapid  = (lonind<<16) + latind;
       
        return mapid;                                
    }
}
