/*
 * Shows a saved image whose file path arrives in the IMAGE_DATA extra, sized to the screen height,
 * with share and view buttons and an ad unless the screen is xlarge. A loading failure and the
 * back key both return to Welcome, and onDestroy releases the bitmap and the ad.
 */
package com.syvinia.artwonder;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syvinia.layout.ChildViewSizer;

public class Results extends Activity {
	String imagePath;
	Bitmap bitmap;
	ImageView imageView;
	private AdView adView;

	private void initToolbar() {
		ChildViewSizer toolSizer = new ChildViewSizer();
		final LinearLayout layout = (LinearLayout) findViewById(R.id.result_tool);
		if (layout != null)
			toolSizer.equalizeChildWidths(layout);
	}

	/**
	 * CLEAR_TOP reuses a Welcome already in the stack and drops what lies above it; finish closes
	 * this screen too.
	 */
	private void returnToWelcome() {
		Intent intent = new Intent(Results.this, Welcome.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results);

		AppInitializer.initialize();

		imageView = (ImageView) findViewById(R.id.imageToShow);

		Button shareButton = (Button) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new ShareClickListener(this));

		Button viewButton = (Button) findViewById(R.id.viewButton);
		viewButton.setOnClickListener(new ViewClickListener(this));

		imagePath = getIntent().getStringExtra("IMAGE_DATA");

		System.gc();
		try {
			// decodeFile yields null for an unreadable file, so the getWidth call below throws and
			// the catch handles it like any other failure.
			bitmap = BitmapFactory.decodeFile(imagePath);
			DisplayMetrics metrics;
			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int reqHeight = metrics.heightPixels;
			// Keeps the aspect ratio at full screen height; e.g. a 1000x500 bitmap on a 1920 px
			// tall screen gets a width of 3840 px.
			int reqWidth = (bitmap.getWidth() * reqHeight) / bitmap.getHeight();
			imageView.getLayoutParams().width = reqWidth;
			imageView.getLayoutParams().height = reqHeight;
			imageView.setImageBitmap(bitmap);

			Toast.makeText(this, getString(R.string.photo_saved) + " " + imagePath, Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			Toast.makeText(this, getString(R.string.could_not_load), Toast.LENGTH_SHORT).show();
			returnToWelcome();
		}
		boolean hideads = (ImageUtils.getScreenLayout(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		if (!hideads) {
			adView = (AdView) findViewById(R.id.adView);

			if (adView != null) {
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}
		initToolbar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the ImageView first so it never draws the bitmap after it is recycled.
		if (imageView != null)
			imageView.setImageDrawable(null);
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}

		if (adView != null)
			adView.destroy();
		AppInitializer.initialize();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToWelcome();
		}
		// Back still goes on to default handling after the redirect.
		return super.onKeyDown(keyCode, event);
	}
}
