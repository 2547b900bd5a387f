/*
 * Builds one list row in code: an optional thumbnail on the left, a single-line marquee text in
 * the middle, and, only when a GPS or upload flag is set, a right-aligned column with the GPS and
 * upload icons. The text width is capped from the screen width so that the text leaves room for
 * the thumbnail and one status icon. A false flag hides its icon with INVISIBLE, so the column
 * keeps its size either way. All children are created once in the constructor.
 */
package com.evleria.ugc.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.navi.R;

/**
 * listView显示图象和信息的视图类，此视图是listview的一 项。左边的imageview显示图象，
 * 中间的TextView显示信息，右边的两个imageview显示状态（GPS、已上传）。
 */
public class LocalPhotoItemView extends LinearLayout {

	public LocalPhotoItemView(Context context, Bitmap bitmap, String text,boolean hasGPS, boolean isUploaded) {

		super(context);
		leafImage = new ImageView(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);// 垂直居中;

		String info = text;
		if (bitmap != null) {
			ImageView presIm = new ImageView(context);
			presIm.setImageBitmap(bitmap);
			presIm.setPadding(0, 2, 5, 2);
			addView(presIm, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		// Width left for the text. For example, a 480 px screen, an 80 px bitmap and a 32 px GPS
		// icon give 480-10=470, then 470-80-10=380, then 380-32=348.
		int displayWidth = context.getResources().getDisplayMetrics().widthPixels - 10;
		if (bitmap != null)
			displayWidth = displayWidth -  bitmap.getWidth() - 10;
		displayWidth = displayWidth - context.getResources().getDrawable(R.drawable.uiphotogps).getIntrinsicWidth();
		TextView leftUp = new TextView(context);				
		leftUp.setText(info);
		leftUp.setTextSize(20);
		leftUp.setMaxWidth(displayWidth);
		leftUp.setSingleLine();
		// MARQUEE only scrolls while the view is selected, so long text otherwise shows cut off at
		// the max width.
		leftUp.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		leftUp.setHeight(ITEMHEIGHT);
		leftUp.setGravity(Gravity.CENTER_VERTICAL);//垂直居中;
		addView(leftUp, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));	

		
		// With neither flag set, no status column is added and the text is the last child.
		if(hasGPS || isUploaded)
		{
			LinearLayout relRightLayout = new LinearLayout(context); //右侧状态布局
			relRightLayout.setOrientation(HORIZONTAL);
			relRightLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			LinearLayout LinearLayout2 = new LinearLayout(context);
			LinearLayout2.setOrientation(VERTICAL);
			
			ImageView image1 = new ImageView(context);
			image1.setImageResource(R.drawable.uiphotogps);
			image1.setPadding(0, 2, 5, 2);
			LinearLayout2.addView(image1, new LinearLayout.LayoutParams(context
					.getResources().getDrawable(R.drawable.uiphotoupload)
					.getIntrinsicWidth(), context.getResources().getDrawable(
					R.drawable.uiphotoupload).getIntrinsicHeight()));
			
			ImageView image = new ImageView(context);
			image.setImageResource(R.drawable.uiphotoupload);
			image.setPadding(0, 2, 5, 2);
			LinearLayout2.addView(image, new LinearLayout.LayoutParams(context
					.getResources().getDrawable(R.drawable.uiphotoupload)
					.getIntrinsicWidth(), context.getResources().getDrawable(
					R.drawable.uiphotoupload).getIntrinsicHeight()));
	
			
			// INVISIBLE rather than GONE keeps the icon's space, so the rows line up.
			if(!hasGPS)
				image1.setVisibility(INVISIBLE);
			if(!isUploaded)
				image.setVisibility(INVISIBLE);
			
			relRightLayout.addView(LinearLayout2); 
			// FILL_PARENT gives the column the remaining width, and its RIGHT gravity then pushes
			// the icons to the right edge.
			addView(relRightLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
	}

	ImageView leafImage;
	/**
	 * Fixed height in pixels set on the text cell.
	 */
	private final int ITEMHEIGHT = 90;// 单行高
}
