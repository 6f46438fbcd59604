/*
 * Image loader post-processing step that resizes each decoded bitmap, with filtering, to the fixed
 * width and height given at construction; the aspect ratio is not kept.
 */
package com.syvinia.artwonder;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

class ScaleProcessor implements BitmapProcessor {

	final Main main;

	private final int width;
	private final int height;

	ScaleProcessor(Main main, int width, int height) {
		this.main = main;
		this.width = width;
		this.height = height;
	}

	@Override
	public Bitmap process(final Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
