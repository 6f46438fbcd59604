package com.syvinia.artwonder;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads the chosen image and adds it to Main's frame as a centred ImageView2. A null result shows
 * a toast and returns to the welcome screen.
 */
class LoadArtworkTask extends AsyncTask<Void, Void, Bitmap> {
	final Main main;

	LoadArtworkTask(Main main) {
		this.main = main;
	}

	protected Bitmap loadArtwork(Void... params) {
		return new BitmapLoader(main).loadBitmap(main,
				main.imageUri, main.imagePath, main.app.isFromGallery());
	}

	protected void showArtwork(Bitmap b) {
		main.hideProgress();

		if (b != null) {
			int width = b.getWidth();
			int height = b.getHeight();
			// Scales the image to the screen width. For example, 1080 / 540 gives 2.0.
			float scaleFactor = (float) main.screenWidth / width;

			float x = 0;
			float y = 0;

			// landscapeLocked swaps the screen axes. ImageUtils.reservedHeight is taken off the
			// vertical space, so with a height of 1920, reservedHeight 100 and an 800-high image, y =
			// (1920 - 100 - 800) / 2 = 510.
			if (!main.landscapeLocked) {
				x = (main.screenWidth - width) / 2.0f;
				y = (main.screenHeight - ImageUtils.reservedHeight - height) / 2.0f;
			} else {
				x = (main.screenHeight - width) / 2.0f;
				y = (main.screenWidth - ImageUtils.reservedHeight - height) / 2.0f;
			}

			main.stickerView = new ImageView2(main, b,
					main.stickerViewId, scaleFactor);
			main.stickerView.attach(main, 5);
			main.stickerView.setmPosX(x);
			main.stickerView.setmPosY(y);
			main.frameLayout.addView(main.stickerView);

			main.toggleItemList(false);

			// The banner ad is requested only on screens that are not extra large, and only when the
			// layout contains the ad view.
			if (ImageUtils.getScreenLayout(main) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				main.adView = (AdView) main.findViewById(R.id.adView);

				if (main.adView != null) {
					AdRequest adRequest = new AdRequest.Builder().build();
					main.adView.loadAd(adRequest);
				}
			}
		} else {
			Toast.makeText(main,
					main.getString(R.string.could_not_load),
					Toast.LENGTH_SHORT).show();
			main.openWelcome();
		}
	}

	@Override
	protected Bitmap doInBackground(Void... v) {
		return loadArtwork(v);
	}

	@Override
	protected void onPostExecute(Bitmap b) {
		showArtwork(b);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		main.showProgress(R.string.downloading);
	}
}
