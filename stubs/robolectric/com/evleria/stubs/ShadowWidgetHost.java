/*
 * Stand-in for the home screen that hosts the traffic widget: Robolectric's AppWidgetManager, plus
 * the update of every placed instance of a provider (updateAppWidget(ComponentName, RemoteViews)),
 * which TIWidget.pushUpdate uses and Robolectric's own shadow leaves to the absent system service.
 * Tests that place a widget name it in @Config(shadows = ...).
 */
package com.evleria.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
