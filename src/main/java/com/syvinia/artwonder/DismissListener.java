/*
 * Click handler that saves the skip checkbox state as the string "true" or "false" under
 * skipMessage in the private lighttouchartwonder preferences, then cancels the dialog and asks the
 * activity to exit.
 */
package com.syvinia.artwonder;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class DismissListener implements View.OnClickListener {

	final Welcome activity;
	private final CheckBox skipBox;
	private final Dialog dialog;

	DismissListener(Welcome activity, CheckBox skipBox, Dialog dialog) {

		this.activity = activity;
		this.skipBox = skipBox;

		this.dialog = dialog;

	}

	@Override
	public void onClick(View view) {
		String skip = "false";

		if (skipBox.isChecked()) {
			skip = "true";
		}
		
		SharedPreferences prefs = activity.getSharedPreferences(
				"lighttouchartwonder", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString("skipMessage", skip);
		// commit writes synchronously, so the value is stored before the activity exits.
		e.commit();

		dialog.cancel();
		activity.exitApp();

	}

}
