/*
 * Empty AlertDialog subclass that only forwards the context.
 */
package com.evleria.ugc.photo;

import android.app.AlertDialog;
import android.content.Context;

public class PositionAlert extends AlertDialog {

	protected PositionAlert(Context context) {
		super(context);
	}
}
