/*
 * Background task that applies the background chosen in Main's list. Index 0 clears the
 * background. Any other index loads that item's asset, blurs it as needed, stores it as the shared
 * cached background and renders a frame, all on the worker thread. The result code tells the UI
 * thread what to refresh: 1 shows the plain preview, 2 rebuilds the shader and redraws, and -1 (no
 * editable view) only hides the progress.
 */
package com.syvinia.artwonder;

import android.graphics.Bitmap;
import android.os.AsyncTask;

class LoadSelectedTask extends AsyncTask<Void, Void, Integer> {

	final Main main;

	LoadSelectedTask(Main main) {
		this.main = main;
	}

	protected Integer loadSelectedImage(Void... params) {
		System.gc();

		int state = -1;

		if (main.backgroundSelectedIndex == 0) {
			state = 1;
			ImageUtils.backgroundApplied = false;
			ImageUtils.backgroundPath = null;
		} else if (main.editableImageView != null) {

			if (main.itemsByPosition != null) {
				ItemInfo item = (ItemInfo) main.itemsByPosition
						.get(main.backgroundSelectedIndex);

				if (item != null) {
					Bitmap image = main.imageUtils.loadBitmap(main,
							item.assetPath);

					if (image != null) {
						ImageUtils.backgroundApplied = true;
						ImageUtils.backgroundPath = item.assetPath;

						// The old cached background is recycled before setBackground replaces it.
						main.imageUtils.recycleBitmap(ImageUtils.cachedBitmap);
						main.editableImageView.setBackground(ImageUtils.blurLevel,
								image);

						main.shaderHelper.renderFrame(
								ImageUtils.cachedBitmap, true);
					}
				}
			}

			// 2 is returned even when the item or its bitmap is missing, so the view is refreshed
			// with the old background.
			state = 2;
		}

		return state;
	}

	protected void finishLoad(Integer v) {
		System.gc();

		if (v == 1) {
			main.imageUtils.recycleBitmap(ImageUtils.cachedBitmap);
			main.showPreview(main.currentBitmap);
		} else if (v == 2) {
			main.editableImageView.updateShader();
			main.editableImageView.invalidate();
		}

		main.hideProgress();
		System.gc();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return loadSelectedImage(params);
	}

	@Override
	protected void onPostExecute(Integer v) {
		finishLoad(v);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		main.showProgress(R.string.downloading);
	}
}
