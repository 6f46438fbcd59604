/*
 * Background task that turns the picked image (Main.imageUri and imagePath) into the background.
 * It decodes the image, squares it with Main.scaleToSquare, stores it as the shared cached
 * background, blurred by ImageUtils.blurLevel, and renders a frame. State 1 makes the UI thread
 * rebuild the shader and redraw. -1 shows a could-not-load toast.
 */
package com.syvinia.artwonder;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

class LoadSourceTask extends AsyncTask<Void, Void, Integer> {

	final Main main;

	LoadSourceTask(Main main) {
		this.main = main;
	}

	protected Integer loadSourceImage(Void... params) {
		System.gc();

		BitmapLoader bitmapLoader = new BitmapLoader(main);

		int state = -1;
		final Bitmap b = bitmapLoader
				.loadBitmap(main, main.imageUri, main.imagePath,
						main.app.isFromGallery());

		if (b != null) {
			System.gc();

			// The old cached background is recycled before setBackground replaces it.
			main.imageUtils.recycleBitmap(ImageUtils.cachedBitmap);
			Bitmap scaledBitmap = main.scaleToSquare(b);

			ImageUtils.backgroundApplied = true;
			// No asset path is kept for this background, unlike the asset backgrounds in
			// LoadSelectedTask.
			ImageUtils.backgroundPath = null;

			main.editableImageView
					.setBackground(ImageUtils.blurLevel, scaledBitmap);

			main.shaderHelper.renderFrame(ImageUtils.cachedBitmap,
					true);

			state = 1;

			System.gc();
		}

		return state;
	}

	protected void showResult(Integer state) {
		main.hideProgress();
		System.gc();

		if (state == 1) {
			if (main.editableImageView != null) {
				main.editableImageView.updateShader();
				main.editableImageView.invalidate();
			}
		} else {
			Toast.makeText(main,
					main.getString(R.string.could_not_load),
					Toast.LENGTH_SHORT).show();
		}

		System.gc();
	}

	@Override
	protected Integer doInBackground(Void... v) {
		return loadSourceImage(v);
	}

	@Override
	protected void onPostExecute(Integer v) {
		showResult(v);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		main.showProgress(R.string.downloading);
	}
}
