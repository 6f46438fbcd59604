package com.syvinia.artwonder;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

class OpenMarketListener implements View.OnClickListener {

	final Welcome activity;
	private final CheckBox skipBox;
	private final Dialog dialog;

	OpenMarketListener(Welcome activity, CheckBox skipBox, Dialog dialog) {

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
		// The preference is committed before the store is launched, so the choice is kept even if
		// the launch fails.
		e.commit();

		try {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse("market://details?id=" + activity.getPackageName()));
			activity.startActivity(goToMarket);
			dialog.dismiss();
		} catch (ActivityNotFoundException e1) {
			Toast.makeText(activity,
					activity.getString(R.string.not_found_google_play),
					Toast.LENGTH_SHORT).show();
		}
		dialog.dismiss();
	}

}
