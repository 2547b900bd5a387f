/*
 * Shows a settings screen with three check boxes whose states are read from and written to the
 * OpDB settings store, where a stored 0 means on and any other value means off. onCreate builds
 * the preference tree first, so the check box fields exist before their states and click listeners
 * are set. The third box opens a single-choice distance dialog; the chosen index is saved under
 * "kmtx" and decides whether "resttip" is on. Turning that box off, or dismissing the dialog,
 * restarts this activity so the boxes are redrawn from the stored values.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Window;

public class SecurityDriver extends PreferenceActivity {

	CheckBoxPreference parentCheckBoxPref1;
	CheckBoxPreference parentCheckBoxPref2;
	CheckBoxPreference parentCheckBoxPref3;

	/**
	 * Dialog choices; the index, not the text, is what gets stored under "kmtx", and index 5 is
	 * the entry that turns the rest reminder off.
	 */
	private String[] kilometers = { "50KM", "80KM", "120KM", "160KM", "220KM", "禁用" };
	/**
	 * Index of the selected entry in kilometers; loaded from "kmtx" just before the dialog is
	 * shown and changed by each tap in the list.
	 */
	private int kilometer = 0;

	private boolean isMonitor = false;
	private boolean isLineDr = false;
	private boolean isRestTip = false;
	private boolean isFirst = true;

	private OpDB op;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is added, so this precedes
		// setPreferenceScreen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Builds the hierarchy and assigns the three check box fields; the setChecked and listener
		// calls below would hit null fields if this moved after them.
		setPreferenceScreen(createPreferenceHierarchy());
		
		// 获取配置信息
		op = new OpDB(SecurityDriver.this);
		// Only a stored 0 turns a flag on; for example getSetting("monitor") returning 1 leaves
		// the camera box unchecked.
		if (op.getSetting("monitor") == 0) {
			isMonitor = true;
		}
		if(op.getSetting("zhixingmonitor")==0)
			isLineDr=true;
		if(op.getSetting("resttip")==0)
			isRestTip=true;
		op = new OpDB(SecurityDriver.this);

		parentCheckBoxPref1.setChecked(isMonitor);
		parentCheckBoxPref2.setChecked(isLineDr);
		parentCheckBoxPref3.setChecked(isRestTip);

		parentCheckBoxPref1
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {

						// The check box toggles itself before the click listener runs, so
						// isChecked already gives the new state.
						if (parentCheckBoxPref1.isChecked()) {
							isMonitor = true;
						} else {
							isMonitor = false;
						}

						// Writes the inverted encoding: checked stores 0, unchecked stores 1.
						op.updSetting("monitor",
								isMonitor ? 0 : 1);
						return true;
					}
				});

		parentCheckBoxPref2
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {

						if (parentCheckBoxPref2.isChecked()) {
							isLineDr = true;
						} else {
							isLineDr = false;
						}

						op.updSetting("zhixingmonitor",
								isLineDr ? 0 : 1);
						return true;
					}
				});

		parentCheckBoxPref3
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {

						if (parentCheckBoxPref3.isChecked()) {

							// Loads the saved distance index before showDialog, because the dialog
							// is built with this value as its preselected item.
							kilometer = op.getSetting("kmtx");
							// 创建前先取数据库值
							showDialog(0);

						} else {
							isRestTip = false;
							// Unchecking stores index 5, the same index the dialog treats as off,
							// and then stores 1 under "resttip".
							op.updSetting("kmtx", 5);
							op.updSetting("resttip",
									isRestTip ? 0 : 1);
							// Relaunches this activity with FLAG_ACTIVITY_CLEAR_TOP so the screen
							// is rebuilt from the stored settings.
							Intent intent = new Intent();
							intent.setClass(SecurityDriver.this,
									SecurityDriver.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						return true;
					}
				});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only id 0 is handled; any other id leaves dialog null.
		switch (id) {
		case 0: {

			AlertDialog alertDialog = new AlertDialog.Builder(
					SecurityDriver.this).setTitle("防疲劳驾驶提醒")
					.setSingleChoiceItems(kilometers, kilometer,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Copies the tapped position into kilometer, so only positions
									// 0 through 5 change it; nothing is saved until the positive
									// button is pressed.
									switch (whichButton) {
									case 0:
										kilometer = 0;
										break;
									case 1:
										kilometer = 1;
										break;
									case 2:
										kilometer = 2;
										break;
									case 3:
										kilometer = 3;
										break;
									case 4:
										kilometer = 4;
										break;
									case 5:
										kilometer = 5;
										break;
									}
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									op
											.updSetting("kmtx",
													kilometer);

									// Example: picking index 2 stores kmtx=2 and resttip=0 and
									// leaves the box checked; picking index 5 stores kmtx=5 and
									// resttip=1 and unchecks the box.
									if (kilometer == 5) {
										isRestTip = false;
									} else {
										isRestTip = true;
									}

									op.updSetting("resttip",
											isRestTip ? 0 : 1);

									parentCheckBoxPref3
											.setChecked(isRestTip);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									
									// The third box already shows as checked while the dialog is
									// open, so cancelling restarts the activity to put it back to
									// the stored state.
									Intent intent = new Intent();
									intent.setClass(SecurityDriver.this,
											SecurityDriver.class);
									intent
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							})
					.setOnCancelListener(
							new android.content.DialogInterface.OnCancelListener() {

								// Cancelling with the back key or by touching outside takes the
								// same restart path as the negative button.
								public void onCancel(DialogInterface dialog) {
									Intent intent = new Intent();
									intent.setClass(SecurityDriver.this,
											SecurityDriver.class);
									intent
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							}).create();
			dialog = alertDialog;

			break;
		}
		}
		return dialog;
	}

	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		// Inline preferences
		PreferenceCategory prefAttrsCat = new PreferenceCategory(this);
		// The category row uses this custom layout instead of the default category header.
		prefAttrsCat.setLayoutResource(R.layout.uisecuritydriver);
		root.addPreference(prefAttrsCat);
		{

			parentCheckBoxPref1 = new CheckBoxPreference(this);
			parentCheckBoxPref1.setTitle("摄像头提示");
			prefAttrsCat.addPreference(parentCheckBoxPref1);

			parentCheckBoxPref2 = new CheckBoxPreference(this);
			parentCheckBoxPref2.setTitle("直行提醒");
			prefAttrsCat.addPreference(parentCheckBoxPref2);

			parentCheckBoxPref3 = new CheckBoxPreference(this);
			parentCheckBoxPref3.setTitle("防疲劳驾驶提醒");
			prefAttrsCat.addPreference(parentCheckBoxPref3);
		}

		root.addPreference(prefAttrsCat);

		return root;
	}
}
