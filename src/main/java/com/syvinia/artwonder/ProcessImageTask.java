/*
 * Background task that has Main load the selected shape item off the UI thread. Then, on the UI
 * thread, it replaces the preview with Main.currentBitmap and hides the progress shown in
 * onPreExecute.
 */
package com.syvinia.artwonder;

import android.os.AsyncTask;

class ProcessImageTask extends AsyncTask<Void, Void, Void> {

	final Main main;

	ProcessImageTask(Main main) {
		this.main = main;
	}

	protected Void processImage(Void... params) {
		System.gc();

		main.loadItem(main.shapeSelectedIndex);

		return null;
	}

	protected void finishProcess(Void v) {
		main.removePreview();

		main.showPreview(main.currentBitmap);

		main.hideProgress();
		System.gc();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return processImage(params);
	}

	@Override
	protected void onPostExecute(Void v) {
		finishProcess(v);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		main.showProgress(R.string.downloading);
	}
}
