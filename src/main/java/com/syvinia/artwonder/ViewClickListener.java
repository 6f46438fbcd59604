package com.syvinia.artwonder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Click handler that opens the saved image in a viewer.
 */
class ViewClickListener implements View.OnClickListener {

	final Results results;

	ViewClickListener(Results results) {
		this.results = results;
	}

	@Override
	public void onClick(View v) {
		Intent view = new Intent(Intent.ACTION_VIEW);
		// Data and type are set in one call because setData clears the type and setType clears the
		// data.
		view.setDataAndType(Uri.fromFile(new File(results.imagePath)), "image/*");
		results.startActivity(view);
	}
}
