/*
 * Drives a home-screen widget showing traffic information. A system update only starts TIService
 * with the TIWidgetAction extra set to 1. Views reach the widget solely through the static
 * pushUpdate, which asks buildUpdate for one of three RemoteViews (idle, loading or playing) and
 * applies it to the given widget ids or to every instance. Each builder fills in text and status
 * icons, then wires its buttons to PendingIntents that start TIService with a distinguishing
 * extra, so every tap is handled by the service rather than by this class.
 */
package com.evleria.maplet.trafinfo;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;

import com.evleria.navi.R;

public class TIWidget extends AppWidgetProvider {
	/**
	 * Request codes for the PendingIntents below. All of them target TIService, and PendingIntent
	 * matching ignores extras, so each button needs its own code to keep its intent separate. With
	 * one shared code, FLAG_UPDATE_CURRENT would overwrite every button's extras with the last one
	 * built. INTENT_GOTOAPP is reused by three views that all carry the same GotoApp extra.
	 */
	private static final int INTENT_START = 2;
	private static final int INTENT_SETTING = 3;
	private static final int INTENT_CHNPREV = 4;
	private static final int INTENT_CHNNEXT = 5;
	private static final int INTENT_BGMUSIC = 6;
	private static final int INTENT_GOTOAPP = 7;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// The service is started with TIWidgetAction 1 and no views are built here, so the widget
		// only changes once something calls pushUpdate.
		Intent intent = new Intent(context, TIService.class);
		intent.putExtra("TIWidgetAction",1);
		context.startService(intent);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
	
	/**
	 * Returns true when the manager reports at least one placed instance of this provider, and
	 * false when the id array is empty.
	 */
	public static boolean hasInstances(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TIWidget.class));
		return appWidgetIds.length > 0;
	}

	public static void pushUpdate(Context context, int[] appWidgetIds, RadioState state, String channelName, boolean isRunning, int trafIndex, String trafInfo, boolean loading,boolean isGPSOK,boolean isNETOK,boolean soundOn,boolean bgMusic) {
		// A null id array updates every instance of this provider, a non-null array updates only
		// those ids, and an empty array updates none.
		RemoteViews views = buildUpdate(context, state, channelName, isRunning, trafIndex, trafInfo, loading, isGPSOK, isNETOK,soundOn,bgMusic);
		AppWidgetManager gm = AppWidgetManager.getInstance(context);
		if(appWidgetIds != null) {
			gm.updateAppWidget(appWidgetIds, views);
		}
		else {
			gm.updateAppWidget(new ComponentName(context, TIWidget.class), views);
		}
	}

	private static RemoteViews buildUpdate(Context context, RadioState state, String channelName, boolean isRunning, int trafIndex, String trafInfo, boolean loading, boolean isGPSOK, boolean isNETOK,boolean soundOn,boolean bgMusic) {
		
		// When isRunning is false the idle view is used whatever the state. When running, LOADING
		// gives the loading view, PLAYNOMAL the playing view and any other state the idle view.
		// For example, isRunning true with LOADING and loading false yields the tiwidget_loading
		// layout.
		RemoteViews views = null;
		if (isRunning)
		{
			switch (state) 
			{
				case LOADING:
					views = getLoadingView(context, trafInfo, loading, channelName, isGPSOK, isNETOK,bgMusic);
					break;
				
				case PLAYNOMAL:
					views = getPlayingView(context, channelName, isRunning, trafIndex, trafInfo, isGPSOK, isNETOK,soundOn,bgMusic);
					break;
					
				default:
					views = getIdleView(context, channelName, isGPSOK, isNETOK);
					break;
			}
		}
		else
		{
			views = getIdleView(context, channelName, isGPSOK, isNETOK);
		}
		
		return views;
	}
	
	private static void setOnClickStartBtnListener(Context context, RemoteViews views)
	{
		// Start button sends TIWidgetAction 3 on the same key that onUpdate sets to 1, so the
		// service tells the two apart by value.
		Intent onStartClickIntent = new Intent(context, TIService.class);
		onStartClickIntent.putExtra("TIWidgetAction", 3);
        PendingIntent onStartClickPendingIntent = PendingIntent.getService(context, INTENT_START, onStartClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ti_btn_start, onStartClickPendingIntent);  	
	}
	
	private static void setOnClickSettingBtnListener(Context context, RemoteViews views)
	{
		// Setting button sends its own WidgetSetting key instead of TIWidgetAction, so the service
		// can tell it apart by key alone.
		Intent goappClickIntent = new Intent(context, TIService.class);
		goappClickIntent.putExtra("WidgetSetting", 1);
        PendingIntent pendingIntent = PendingIntent.getService(context, INTENT_SETTING, goappClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ti_btn_setting, pendingIntent);
	}
	
	private static void setOnClickRadioControlListener(Context context, RemoteViews views)
	{
		// Previous and next both use the channelChanged key, with 1 for the left button and 2 for
		// the right. Because they differ only in that value, they need the separate request codes
		// INTENT_CHNPREV and INTENT_CHNNEXT to stay distinct PendingIntents.
		Intent goappClickIntent_left = new Intent(context, TIService.class);
		goappClickIntent_left.putExtra("channelChanged", 1);
		PendingIntent pendingIntent = PendingIntent.getService(context, INTENT_CHNPREV, goappClickIntent_left, PendingIntent.FLAG_UPDATE_CURRENT);
        
		Intent goappClickIntent_right = new Intent(context, TIService.class);
		goappClickIntent_right.putExtra("channelChanged", 2);
		PendingIntent pendingIntent2 = PendingIntent.getService(context, INTENT_CHNNEXT, goappClickIntent_right, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ti_btn_left, pendingIntent);
        views.setOnClickPendingIntent(R.id.ti_btn_right, pendingIntent2);
	
        // Music button sends bgMusic 1; its on or off image is chosen by the loading and playing
        // builders, not here.
        Intent goappClickIntent_music = new Intent(context, TIService.class);
        goappClickIntent_music.putExtra("bgMusic", 1);
        PendingIntent pendingIntent3 = PendingIntent.getService(context, INTENT_BGMUSIC , goappClickIntent_music, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ti_btn_music, pendingIntent3);
	}

	private static RemoteViews getIdleView(Context context, String channelName, boolean isGPSOK, boolean isNETOK) {			
		// The channel text is replaced only when the name is non-null; otherwise the layout's own
		// text stays. A missing GPS or network fix shows the _off drawables, whereas the other two
		// views use _l. The music image is left as the layout defines it.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.tiwidget_idle);
		
		if (channelName != null)
			views.setTextViewText(R.id.trafinfo_channel, channelName);
		
		if (isGPSOK)
			views.setImageViewResource(R.id.ti_gps, R.drawable.tti_gps_on);
		else
			views.setImageViewResource(R.id.ti_gps, R.drawable.tti_gps_off);
		
		if (isNETOK)
			views.setImageViewResource(R.id.ti_net, R.drawable.tti_net_on);
		else
			views.setImageViewResource(R.id.ti_net, R.drawable.tti_net_off);
		
		setOnClickRadioControlListener(context, views);
		setOnClickStartBtnListener(context, views);
		setOnClickSettingBtnListener(context, views);
		
		// Tapping ti_log sends GotoApp 1; the loading and playing views attach the same intent to
		// their main text view instead.
		Intent goappClickIntent = new Intent(context, TIService.class);
		goappClickIntent.putExtra("GotoApp", 1);
        PendingIntent pendingIntent = PendingIntent.getService(context, INTENT_GOTOAPP, goappClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ti_log, pendingIntent);
	
		return views;
	}

	private static RemoteViews getLoadingView(Context context, String trafInfo, boolean loading, String channelName, boolean isGPSOK, boolean isNETOK, boolean bgMusic) {
		RemoteViews views = null;
		
		// A true loading flag selects the tiwidget_running layout and false selects
		// tiwidget_loading. The same text, icons and click targets are then set on whichever was
		// chosen.
		if (loading)
			views = new RemoteViews(context.getPackageName(), R.layout.tiwidget_running);
		else
			views = new RemoteViews(context.getPackageName(), R.layout.tiwidget_loading);
		
		// trafInfo is shown as plain text here, while the playing view parses it as HTML.
		views.setTextViewText(R.id.tiloadingtext, trafInfo);
		
		if (channelName != null)
			views.setTextViewText(R.id.trafinfo_channel, channelName);
		
		if (isGPSOK)
			views.setImageViewResource(R.id.ti_gps, R.drawable.tti_gps_on);
		else
			views.setImageViewResource(R.id.ti_gps, R.drawable.tti_gps_l);
		
		if (isNETOK)
			views.setImageViewResource(R.id.ti_net, R.drawable.tti_net_on);
		else
			views.setImageViewResource(R.id.ti_net, R.drawable.tti_net_l);

		// The on selector is used when bgMusic is true and the plain selector when it is false;
		// the playing view applies the same rule.
		if(bgMusic)
			views.setImageViewResource(R.id.ti_btn_music, R.drawable.btn_music_on_selector);
		else
			views.setImageViewResource(R.id.ti_btn_music, R.drawable.btn_music_selector);
		
		setOnClickRadioControlListener(context, views);
		setOnClickStartBtnListener(context, views);
		setOnClickSettingBtnListener(context, views);	
		
		Intent goappClickIntent = new Intent(context, TIService.class);
		goappClickIntent.putExtra("GotoApp", 1);
        PendingIntent pendingIntent = PendingIntent.getService(context, INTENT_GOTOAPP, goappClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.tiloadingtext, pendingIntent);
	
		return views;
	}

	private static RemoteViews getPlayingView(Context context, String channelName, boolean isRunning, int trafIndex, String trafInfo, boolean isGPSOK, boolean isNETOK,boolean soundOn,boolean bgMusic) {		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.tiwidget);
		// buildUpdate only calls this when running, so this branch is always taken from there.
		// With false, only the click handlers would be set on the bare layout.
		if (isRunning)
		{
			// A trafIndex from 0 to 5 turns that many leading stars red and leaves the rest green;
			// for example, 3 gives stars 1 to 3 red and stars 4 and 5 green. Any other value
			// matches no case, so the stars keep the images the tiwidget layout defines.
			switch (trafIndex) {
				case 0:
					views.setImageViewResource(R.id.ti_star_1, R.drawable.tti_star_green);
					views.setImageViewResource(R.id.ti_star_2, R.drawable.tti_star_green);
					views.setImageViewResource(R.id.ti_star_3, R.drawable.tti_star_green);
					views.setImageViewResource(R.id.ti_star_4, R.drawable.tti_star_green);
					views.setImageViewResource(R.id.ti_star_5, R.drawable.tti_star_green);
					break;
				case 1:
					views.setImageViewResource(R.id.ti_star_1, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_2, R.drawable.tti_star_green);
					views.setImageViewResource(R.id.ti_star_3, R.drawable.tti_star_green);
					views.setImageViewResource(R.id.ti_star_4, R.drawable.tti_star_green);
					views.setImageViewResource(R.id.ti_star_5, R.drawable.tti_star_green);
					break;
				case 2:
					views.setImageViewResource(R.id.ti_star_1, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_2, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_3, R.drawable.tti_star_green);
					views.setImageViewResource(R.id.ti_star_4, R.drawable.tti_star_green);
					views.setImageViewResource(R.id.ti_star_5, R.drawable.tti_star_green);
					break;
				case 3:
					views.setImageViewResource(R.id.ti_star_1, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_2, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_3, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_4, R.drawable.tti_star_green);
					views.setImageViewResource(R.id.ti_star_5, R.drawable.tti_star_green);
					break;
				case 4:
					views.setImageViewResource(R.id.ti_star_1, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_2, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_3, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_4, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_5, R.drawable.tti_star_green);
					break;
				case 5:
					views.setImageViewResource(R.id.ti_star_1, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_2, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_3, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_4, R.drawable.tti_star_red);
					views.setImageViewResource(R.id.ti_star_5, R.drawable.tti_star_red);
					break;
			}
			
			// Parsed as HTML so that markup in the traffic text is rendered as styled text.
			views.setTextViewText(R.id.titrafinfotext, Html.fromHtml(trafInfo));
			
			// Unlike the other two views, a null channel name is replaced by a fixed default
			// channel label rather than left as the layout text.
			if (channelName != null)
				views.setTextViewText(R.id.trafinfo_channel, channelName);
			else
				views.setTextViewText(R.id.trafinfo_channel, "频道1-默认频道");
				
			if (isGPSOK)
				views.setImageViewResource(R.id.ti_gps, R.drawable.tti_gps_on);
			else
				views.setImageViewResource(R.id.ti_gps, R.drawable.tti_gps_l);
			
			if (isNETOK)
				views.setImageViewResource(R.id.ti_net, R.drawable.tti_net_on);
			else
				views.setImageViewResource(R.id.ti_net, R.drawable.tti_net_l);
			
			if (soundOn)
				views.setImageViewResource(R.id.ti_sound, R.drawable.tti_sound_on);
			else
				views.setImageViewResource(R.id.ti_sound, R.drawable.tti_sound_l);
			
			if(bgMusic)
				views.setImageViewResource(R.id.ti_btn_music, R.drawable.btn_music_on_selector);
			else
				views.setImageViewResource(R.id.ti_btn_music, R.drawable.btn_music_selector);

		}
		
		// Listeners are attached whether or not isRunning holds, so the buttons still send their
		// intents on an unfilled layout.
		setOnClickStartBtnListener(context, views);
		setOnClickSettingBtnListener(context, views);
		setOnClickRadioControlListener(context, views);
		
		// The traffic text sends GotoApp 1, sharing request code INTENT_GOTOAPP with the GotoApp
		// targets of the other views.
		Intent goappClickIntent = new Intent(context, TIService.class);
		goappClickIntent.putExtra("GotoApp", 1);
        PendingIntent pendingIntent = PendingIntent.getService(context, INTENT_GOTOAPP, goappClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.titrafinfotext, pendingIntent);
	
		return views;
	}
}
