/*
 * Backs a list of numbered waypoint slots, each a PojItem shown as a PojItemView with an add or
 * delete button. Tapping delete turns the slot back into a placeholder and removes the point from
 * the map addons and the navigation path. Tapping add fills the slot from the map centre, unless
 * the same point already exists. isChanged becomes true after any successful change, so callers
 * can tell whether the list was edited.
 */
package com.evleria.navi.maper.panels;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.MapPointEx;
import com.evleria.navi.MainInfo;
import com.evleria.navi.R;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

/*
 * 途经点适配器
 */
public class PojAdapter extends BaseAdapter {
	private ArrayList<PojItem> list;
	private Context context;
	private boolean isChanged;
	/**
	 * Prefix for slot titles: slot id gets itemName + (id + 1), so slot 0 is shown as number 1.
	 */
	private String itemName;
	
	public void setItemName(String itemName){
		this.itemName = itemName;
	}
	
	public boolean isChanged(){
		return isChanged;
	}
	
	public PojAdapter(Context ctx){
		context = ctx;
		list = new ArrayList<PojItem>();
		isChanged = false;
		itemName = "途经点";
	}
	
	@Override
	public int getCount(){
		return list.size();
	}
	
	@Override
	public Object getItem( int position){
		return list.get(position);
	}
	
	@Override
	public long getItemId( int position){
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row view is built on every call and convertView is not reused, so each row
		// reflects the item's current hasDel.
		final PojItem item = list.get(position);
		final PojItemView view = new PojItemView(context,item.getDrawable(),
				item.getItemName(),item.getDescribeName(),item.getResid(),item.getColor(),item.isHasDel());
		final Button button = view.getButton();
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if( item.isHasDel() ){
					button.setBackgroundResource(R.drawable.ui_poj_add);
					deleteItem(position);
					isChanged = true;
					// Path data is removed by the same position index that the slot uses.
					MainInfo.GetInstance().GetVNavi().VNInterfaceDeletePathData(position);
				}else{
					button.setBackgroundResource(R.drawable.ui_poj_del);
					if( addItem(position) ){
						isChanged = true;
					}else{
						Toast.makeText(button.getContext(), "设置途经点失败，已存在该途经点", 500).show();
					}
					
				}
				// Rebuilds the rows from the updated list, which replaces the background set above
				// with the one the item now calls for.
				notifyDataSetChanged();
			}
		});
		return view;
	}

	public void addItem( PojItem item){
		list.add(item);
	}
	
	public void updItem( int id, PojItem item){
		list.set(id, item);
	}
	
	/**
	 * Replaces the slot with a placeholder that has no background (resid -1), black text and an
	 * add button, then removes point id from the map addons.
	 */
	public void deleteItem( int id){
		updItem( id, new PojItem(context,context.getResources().getDrawable(R.drawable.ui_lefticon),
				itemName+(id+1),"未设置",-1,Color.BLACK,false));
		MainInfo.GetInstance().GetMapAddons().deleteOnePoj( id);
	}
	
	public boolean addItem(int id){		
		MapCoordinate coor = new MapCoordinate();
		// The new waypoint is whatever point lies at the map centre when add is tapped.
		MainInfo.GetInstance().GetMap().MapGetCenter(coor);
		// This local list holds the map points at the centre, not the adapter's rows.
		ArrayList<MapPointEx> list = MainInfo.GetInstance().GetMap()
										.MapGetMapPointInfo(coor.x, coor.y).getPointList();
		String name = null;
		String address = MainInfo.GetInstance().GetMap()
		.MapGetMapPointInfo(coor.x, coor.y).getAddress();
		if( address == null || address.trim().equals("") ){
			address = "地图点选地点";
		}
		// The name comes from the first map point there; an empty or blank name or address falls
		// back to a fixed label.
		if( list != null && list.size() > 0 ){
			name = list.get(0).m_pName;
		}
		if( name == null || name.trim().equals("") ){
			name = "地图点选地点";
		}
		PoiBase poi = new PoiBase(name,address,coor.x,coor.y);
		boolean bl;
		// A duplicate point leaves the slot unchanged and returns false, which makes the caller
		// show a toast.
		if(MainInfo.GetInstance().GetMapAddons().existPoj( poi )){
			bl = false;
		}else
		{
			// The slot is updated first; then the path and the map addons get the point at the
			// same index.
			updItem(id,new PojItem(context,context.getResources().getDrawable(R.drawable.ui_lefticon),itemName+(id+1),name,
					-1,Color.BLACK,true));
			MainInfo.GetInstance().GetVNavi().VNInterfaceLoadPathData(coor,id);
			MainInfo.GetInstance().GetMapAddons().updOnePoj(poi,id);				
			bl = true;			
		}
		return bl;
	}
	

}
