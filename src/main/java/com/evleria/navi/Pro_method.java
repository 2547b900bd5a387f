/*
 * Offers two travel methods. A tap stores the row position through OpDB.saveMethod and opens route
 * settings dialog 281. A result code of 1 from a launched activity is passed back to this
 * activity's caller before finishing.
 */
package com.evleria.navi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.navi.maper.panels.DialogManager;

public class Pro_method extends NavitoListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uisinglelist);
		
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("行程方式");
		 
		// The row position saved on click is the method code: 0 for the first row, 1 for the
		// second.
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon), "自驾车", null, false));
		adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.ui_lefticon), "出租车", null, false));
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		OpDB opdb = new OpDB(this);
		opdb.saveMethod(position);
		// The dialog opens after the choice is stored, so it shows with the new method already
		// saved.
		showDialog(281);
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		switch(id)
		{
		case 281:
			dialog = DialogManager.onCreateDialog(this, id);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	@Override     
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
		// Only result code 1 is acted on; any other result keeps this list open.
		if(resultCode==1)
		{
			this.setResult(1);
			this.finish();
		}
		
	}
}
