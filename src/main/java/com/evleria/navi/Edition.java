/*
 * Shows an about screen listing the app's version name and the versions of the map, navigation,
 * route and search engines, all read from the MainInfo singleton. If the package lookup fails, the
 * app version stays empty. If any engine query throws, the screen falls back to showing only the
 * app version.
 */
package com.evleria.navi;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class Edition extends NavitoActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because the platform requires window features to be set
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不设置标题
		setContentView(R.layout.uiabout);
		TextView tv = (TextView)findViewById(R.id.about);
		TextView tvTitle = (TextView)findViewById(R.id.title);
		PackageManager pm = this.getPackageManager();
 		String soft_edition_id = "";
		try{ 
 			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);  
 			soft_edition_id = pi.versionName; 
 		} catch (NameNotFoundException e) { 
 			e.printStackTrace();  
 		} 
		tvTitle.setText("版本信息");
		try{
			 String serNo = MainInfo.GetInstance().GetMap().getCensorCode();
			 // A fixed fallback is shown when the map reports no censor code.
			 if (serNo == null) serNo = "GS(2010)1412";
			
			 StringBuffer buffer = new StringBuffer();
			 buffer.append("软件版本：").append(soft_edition_id)
			 	   .append("\n\n地图版本：").append(MainInfo.GetInstance().GetMap().getDataVersion()) 
				   .append("\n\n地图引擎：").append(MainInfo.GetInstance().GetMap().getMapEngineVersion())
				   .append("\n\n导航引擎：").append(MainInfo.GetInstance().GetVNavi().getVNaviVersion())
				   .append("\n\n路线引擎：").append(MainInfo.GetInstance().GetMap().getPathEngineVersion())   
				   .append("\n\n搜索引擎：").append(MainInfo.GetInstance().GetMap().getPOIEngineVersion())
				   .append("\n\n审图号\t\t：").append(serNo);
						
		   	// The product number line is added only when the map reports one.
		   	if (MainInfo.GetInstance().GetMap().getISBNCode()!=null){
		   		buffer.append("\n\n产品号\t\t：").append(MainInfo.GetInstance().GetMap().getISBNCode());
	        }
		   
		   tv.setText(buffer.toString());
		}
		catch(Exception e){
			StringBuffer buffer = new StringBuffer();
			buffer.append("软件版本：").append(soft_edition_id);
			tv.setText(buffer.toString());
		}
	}

}
