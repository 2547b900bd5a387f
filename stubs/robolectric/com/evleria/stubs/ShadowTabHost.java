/*
 * The phone's own TabHost for the tabbed screens (photo centre, photo details): Robolectric's
 * TabHost shadow keeps tabs in a list of its own and never puts their indicators into the
 * TabWidget, which those screens read back (getTabWidget().getChildAt(i)), and its TabSpec shadow
 * asks the content factory for a null tag, and its TabActivity shadow hands out a TabHost of its
 * own instead of the layout's. These shadows have no implementations of their own, so the
 * framework's TabHost, TabSpec and TabActivity run as on a phone; the TabActivity one is this
 * project's Activity shadow, so that removeDialog dismisses there too.
 */
package com.evleria.stubs;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpec {
	}

	@Implements(TabActivity.class)
	public static class ShadowTabActivity extends ShadowActivity {
	}
}
