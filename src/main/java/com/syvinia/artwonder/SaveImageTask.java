/*
 * Exports the edited image. In the background it renders the editable view through Main, saves the
 * result to the gallery under a timestamped title, and starts the Results activity with the saved
 * path. Back on the UI thread it clears exportStarted, hides the progress and finishes Main.
 */
package com.syvinia.artwonder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

class SaveImageTask extends AsyncTask<Void, Void, Void> {

	final Main main;

	SaveImageTask(Main main) {
		this.main = main;
	}

	@SuppressLint("SimpleDateFormat")
	protected Void saveImage(Void... params) {
		System.gc();

		final Bitmap b = main.renderResult(main.editableImageView,
				main.landscapeLocked);

		// The title has one-second resolution, so two saves within the same second get the same
		// title.
		String title = "IMG_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
						.toString();
		String path = main.saveBitmapToGallery(b, title,
				main.getContentResolver());

		Intent resultsIntent = new Intent(main, Results.class);
		resultsIntent.putExtra("IMAGE_DATA", path);
		main.startActivity(resultsIntent);

		System.gc();

		return null;
	}

	protected void finishSave(Void v) {
		super.onPostExecute(v);
		main.exportStarted = false;
		main.hideProgress();
		main.finish();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return saveImage(params);
	}

	@Override
	protected void onPostExecute(Void v) {
		finishSave(v);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		main.showProgress(R.string.please_wait);
	}
}
