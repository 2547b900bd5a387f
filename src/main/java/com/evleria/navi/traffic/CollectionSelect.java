/*
 * Lets the user pick one saved place and hands it back to the calling screen as an activity
 * result. onCreate reads the collection from OpDB and copies each entry's poi into myList. It then
 * finds the views, wires the listeners and attaches the adapter. The click handler and the adapter
 * both read myList by position, so the list must be filled before the adapter is set. A tap on a
 * row packs that place into the result and finishes; a tap on the tip text opens a dialog.
 */
package com.evleria.navi.traffic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.obj.PoiInDB;

import java.util.ArrayList;
import java.util.Vector;

public class CollectionSelect extends Activity {
	
	private static final String TAG = "CollectionSelect";
	/**
	 * Backing list shared by the row adapter and the click handler; its index equals the list view
	 * position.
	 */
	ArrayList<PoiBase> myList = null;
	private ListView lv;  
    private SelectItemListAdapter m_adapter;
    TextView tip = null;
    private static final int DIALOG_TIP = 1; 
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.selectdestination);
            
            myList = new ArrayList<PoiBase>();
            OpDB db = new OpDB(this);
            
            // getColList(true) may return null or an empty vector; either leaves myList empty, and
            // getCount then reports zero rows.
            Vector<PoiInDB> specVec = db.getColList(true);
            if(specVec != null && specVec.size()>0)
            {
            	for(PoiInDB p:specVec)
            	{
            		myList.add(p.poi);
            	}
            }
            
            // The views must be looked up before setListeners, which dereferences both lv and tip.
            getViews();
            setListeners();
            m_adapter = new SelectItemListAdapter(CollectionSelect.this);  
            lv.setAdapter( m_adapter );
    }
    
    private void getViews() {
    	lv = (ListView)findViewById(R.id.view2);
    	tip = (TextView)findViewById(R.id.view3);
    }
    
    private void setListeners() {
    	lv.setClickable(true);
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    		{
    			PoiBase poi;
    			// position indexes myList directly because the adapter shows myList in order, one
    			// row per entry.
    			poi = myList.get(position);

    			 Intent intent = new Intent();  
    	    	 Bundle bundle = new Bundle();  
    	    	 // x is sent under "lon" and y under "lat", so a place with x 1000 and y 2000
    	    	 // comes back as lon 1000 and lat 2000.
    	    	 bundle.putString("name", poi.name);
    	    	 bundle.putInt("lon", poi.x);
    	    	 bundle.putInt("lat", poi.y);
    	    	 intent.putExtras(bundle); 
    	    	 // setResult must come before finish so the caller receives RESULT_OK with these
    	    	 // extras.
    	    	 CollectionSelect.this.setResult(RESULT_OK, intent); 
    			
    			CollectionSelect.this.finish();
    		}
    	});
    	
    	tip.setOnClickListener(new View.OnClickListener() {
     		public void onClick(View v) {
     			showDialog(DIALOG_TIP);
     		}
     	});
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog returnedDialog = null;
		switch(id){
		   case DIALOG_TIP:
			   returnedDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.tuyutishi)
				.setMessage(R.string.tishishoucang)
				.setPositiveButton(R.string.ui_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						})
				.setNegativeButton(R.string.ui_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
			   break;
		}
		return returnedDialog;
    }
    
    private class SelectItemListAdapter extends BaseAdapter {  
		private Context context; 
		private LayoutInflater mInflater;
        public SelectItemListAdapter( Context ctx ) {  
                this.context= ctx;  
        		mInflater = LayoutInflater.from(context);
        }  
        /**
         * Both branches set the name and the tag, so a recycled row never keeps the previous
         * place; the tag holds that row's PoiBase.
         */
        public View getView(int position, View convertView, ViewGroup parent) {  
                
                if(convertView==null){  

                    convertView = mInflater.inflate(R.layout.list_item_text_image, null);  
                    String roadName = myList.get(position).name;
                    TextView btn_channel = (TextView)convertView.findViewById(R.id.channel_name);      
                    btn_channel.setText(roadName);  
                    convertView.setTag( myList.get(position) );  
                }
                else {  
	                TextView btn_channel = (TextView)convertView.findViewById(R.id.channel_name);
	                String name = myList.get( position ).name;
	                btn_channel.setText(name);  
	                convertView.setTag( myList.get( position ) );  
                }  
                return convertView;  
        } 
        public int getCount() {
        	// A null or empty list yields zero rows.
        	return (myList != null && myList.size()>0 ? myList.size() : 0);
        }

        public Object getItem(int position) {  
        	// Returns null instead of throwing for a null or empty list or a position at or past
        	// the end.
        	return (myList != null && myList.size()>0 && position<myList.size()? myList.get( position ) : null);  
        } 
        public long getItemId(int position) {  
        	// Row ids are plain positions, so they shift whenever myList changes.
        	return position;
        }  
    }
}
