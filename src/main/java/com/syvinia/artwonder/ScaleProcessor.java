package com.syvinia.artwonder;

import android.graphics.Bitmap;

/**
 * Scales every bitmap to the fixed width and height given here. The aspect ratio is not kept.
 */
class ScaleProcessor implements com.a.a.b.g.a {

	final Main main;

	private final int width;
	private final int height;

	ScaleProcessor(Main main, int width, int height) {
		this.main = main;
		this.width = width;
		this.height = height;
	}

	@Override
	public Bitmap a(final Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
