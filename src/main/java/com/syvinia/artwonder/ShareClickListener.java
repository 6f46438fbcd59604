/*
 * Shares the image at results.imagePath: an ACTION_SEND intent typed image/jpeg carries the file
 * URI as EXTRA_STREAM and is started inside a chooser titled with the share string.
 */
package com.syvinia.artwonder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Click handler that shares the saved JPEG through a chooser.
 */
class ShareClickListener implements View.OnClickListener {

	/**
	 * The Results activity supplies the file path and the chooser title, and starts the intent.
	 */
	final Results results;

	ShareClickListener(Results results) {
		this.results = results;
	}

	@Override
	public void onClick(View v) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(results.imagePath)));
		results.startActivity(Intent.createChooser(share, results.getString(R.string.share)));
	}
}
