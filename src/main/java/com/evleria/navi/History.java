/*
 * Lists recent places from the local database and passes the chosen one on according to the
 * "action" extra. onCreate fills poiList in the same order as the adapter rows, so a clicked
 * position indexes poiList directly, and every click first stores that place in MainInfo. With no
 * places, a single placeholder row is shown, and the menu and clicks do nothing. The menu asks
 * whether to delete all history, then relaunches this screen with the same extras so it shows the
 * emptied list.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.navi.obj.PoiBase;
import com.evleria.navi.obj.PoiInDB;

import java.util.Vector;

public class History extends NavitoListActivity{

	private OpDB db=new OpDB(this);
	private Vector<PoiInDB> colVec;
	private String[] nameList=null;
	private PoiBase[] poiList = null; 
	private String action;
	/**
	 * Slot number from the "id" extra, passed to saveSpec for setSpec; it is not the id argument
	 * of a click.
	 */
	private int id;
	private final int DIALOG_DEL=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// Without these extras, action stays null: the plain layout is used, and a click only
		// stores the place.
		if(bundle!=null&&bundle.containsKey("action"))
		{
			action=bundle.getString("action");
			id=bundle.getInt("id");
		}
		if(action!=null&&action.equals("setAround"))
		{
			setContentView(R.layout.uithreelist);
			int pixwidth=this.getResources().getDisplayMetrics().widthPixels;
			TextView title = (TextView) findViewById(R.id.main_title);
		    title.setText("查找周边设施");
		    // 2 is Configuration.ORIENTATION_LANDSCAPE; each title then takes half the screen
		    // width less 10 px, e.g. (800 − 10) / 2 = 395.
		    if(this.getResources().getConfiguration().orientation==2)
				  title.setWidth((pixwidth-10)/2); 
		    TextView title2 = (TextView) findViewById(R.id.second_title);
			title2.setText("第一步：在什么地方查找周边设施？");
			if(this.getResources().getConfiguration().orientation==2)
			  title2.setWidth((pixwidth-10)/2);
			TextView title3 = (TextView) findViewById(R.id.third_title);
			title3.setText("     从近期地点记录中设定地点");
		}else
		{
			setContentView(R.layout.uisinglelist);
			TextView title = (TextView) findViewById(R.id.title);
		    title.setText("近期地点记录");
		}
		colVec=db.getColList(false);
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		// poiList keeps only the name and coordinates; the address is shown in the row but not put
		// into the PoiBase.
		if(colVec.size()>0)
		{
			nameList=new String[colVec.size()];
			poiList=new PoiBase[colVec.size()];
			for(int i=0;i<colVec.size();i++) {
				nameList[i]=colVec.get(i).poi.name;
				poiList[i]=new PoiBase(colVec.get(i).poi.name,null,null,colVec.get(i).poi.x,colVec.get(i).poi.y);
				adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon), colVec.get(i).poi.name, colVec.get(i).poi.address, false));
			}
		}else
		{
			//空数据
			adapter.addItem(new SelectItem(null, "        暂无", null, false));
		}	      	
		setListAdapter(adapter);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no menu while the list holds only the placeholder row.
		if(colVec.size()==0)
		{
			return false;
		}else
		{
		  super.onCreateOptionsMenu(menu);
		  menu.add(0,0,0,"删除全部");
		  return true;
		}
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem aMenuItem) {
		if(colVec.size()==0)
		{
			return false;
		}else
		{	
		   // Every menu item opens the delete confirmation; showDialog builds it once through
		   // onCreateDialog and reuses it.
		   showDialog(DIALOG_DEL); 
           return super.onOptionsItemSelected(aMenuItem);
		}
	}
	@Override
	protected void onListItemClick(ListView l,View v, int position, long id) {
		if(colVec.size()==0)
		{
			
		}else
		{
			// Set before the action check, so the place is stored even when no screen follows.
			MainInfo.GetInstance().setPoiBase(poiList[position]);
			super.onListItemClick(l, v, position, id);
			Class c=null;
			Bundle bundle=null;
			Intent intent;
			if(action==null)
				return;
			// Dereferences action; opening this screen without an "action" extra has already
			// returned above when an item is clicked.
			if(action.equals("setSpec"))
			{
			  c=Collection.class;	
			  OpDB db = new OpDB(this);
			  db.saveSpec(poiList[position], this.id);     
		    }else if(action.equals("setPro"))
		    {
		    	// setPro returns result code 1 to the caller; the chosen place travels through
		    	// MainInfo, not through the result.
		    	setResult(1);
		    	finish();
		    }
		    else if(action.equals("setNavi"))
		    {
		      bundle=new Bundle();
	          bundle.putString("entry", "navi");
	          c=Poi_action.class;
	        }
			// For an action other than setSpec or setNavi, c stays null and no activity is started.
			if(c!=null)
			{
			   intent=new Intent();
			   if(bundle!=null)
				   intent.putExtras(bundle);
			   intent.setClass(this,c);
			   // Clears any activities above an existing instance of the target in the task.
			   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   startActivity(intent);
			}	
		}	
	}	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_DEL:
            dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ui_lefticon)
                .setTitle("删除")
                .setMessage("是否删除全部地点?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                	   OpDB opdb=new OpDB(History.this);
		        	   opdb.onExecSQL("delete from history");
		        	   Intent intent = new Intent();
					   intent.setClass(History.this, History.class);
					   intent.putExtras(History.this.getIntent());
					   // The relaunch reloads the list from the database; FORWARD_RESULT passes
					   // any result the new instance sets to this instance's caller, after which
					   // this one finishes.
					   intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
					   startActivity(intent);
					   History.this.finish();
               }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {               
                    /* User clicked Cancel */
               }
                })
                .create();
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
}
