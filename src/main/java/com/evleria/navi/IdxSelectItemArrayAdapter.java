package com.evleria.navi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class IdxSelectItemArrayAdapter extends BaseAdapter{ 
	 private ArrayList<IdxSelectItem> items; 
	 private ArrayList<IdxSelectItemView> itemViews;
	 private Context context; 
	 private boolean isFirst=true; 
	 
	 /**
	  * Keeps the items and also the latest view built for each position.
	  */
	 public IdxSelectItemArrayAdapter(Context c){ 
	  this.context = c; 
	  items = new ArrayList<IdxSelectItem>();
	  itemViews=new ArrayList<IdxSelectItemView>();
	 } 
	 /**
	  * Indexed by list position; holds the latest view that getView built for that position.
	  */
	 public IdxSelectItemView getView(int id){
	  return itemViews.get(id);
	 }
	 /**
	  * convertView is never reused, so every call builds a new view and stores it in itemViews
	  * at its position, replacing any older view for that position.
	  */
	 public View getView(int position, View convertView, ViewGroup parent) { 
	  IdxSelectItem item = items.get(position); 
	  IdxSelectItemView v = new IdxSelectItemView(context,item.idx,item.itemName,item.resid,item.color); 
	  while(itemViews.size()<=position) itemViews.add(null);
	  itemViews.set(position, v);
	  // Only the first view ever built gets the fade and slide-in animation.
	  if(isFirst){ //第一次就动画
	   //AnimationSet思路
	   AnimationSet set = new AnimationSet(true); 
	     
	      Animation animation = new AlphaAnimation(0, 1); 
	      animation.setDuration(50); 
	      set.addAnimation(animation); 

	      // Slides the view down from one full height above its place.
	      animation = new TranslateAnimation( 
	        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, 
	        Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0 
	      ); 
	      animation.setDuration(100); 
	      set.addAnimation(animation); 

	      // 0.5f delays each child by half of the animation's duration.
	      LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f); 
	      v.setLayoutAnimation(controller); //动画通过LayoutAnimationController作用在子视图上
	      
	   isFirst=false;
	  }
	  
	  return v;   
	 }
	  
	 public void addItem(IdxSelectItem item) { 
	 items.add(item); 
	 } 
	 
	 public void updItem(int sid,IdxSelectItem item) { 
		items.set(sid, item); 
	 } 
	 
	public int getCount() { 
	  return items.size(); 
	 } 
	 
	 public Object getItem(int position) { 
	  return items.get(position); 
	 } 
	 
	 public long getItemId(int position) { 
	  // The row position doubles as the id.
	  return position; 
	 } 

	}
