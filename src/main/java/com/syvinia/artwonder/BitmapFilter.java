/*
 * Blurs bitmaps in two ways. applyFilter shrinks the image, softens it by blending diagonally
 * shifted half-opacity copies (softenBitmap), enlarges it back, and softens it once more by one
 * pixel. stackBlur is a separate in-place blur that slides a triangular-weighted window across the
 * pixel array, first along rows and then down columns. No state is kept between calls; each method
 * works only on its arguments.
 */
package com.syvinia.artwonder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapFilter {

	/**
	 * Finalizers are run first, then two collection requests follow; all three are hints the
	 * runtime may ignore.
	 */
	public static void collectGarbage() {

		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}
	
	/**
	 * The source is left untouched and result starts as a copy of it. For each offset from passes
	 * down to 1, result is drawn onto temp at about half opacity, over temp's earlier content, and
	 * temp is then drawn opaque back onto result, shifted diagonally in all four directions.
	 * passes is truncated to int, so 3.7 gives offsets 3, 2, 1 (twelve blends), and zero or less
	 * returns an unblurred copy.
	 */
	private Bitmap softenBitmap(Bitmap source, float passes) {
		int width = source.getWidth();
		int height = source.getHeight();
		Paint paint = new Paint();
		paint.setAlpha(127);
		Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(temp);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas resultCanvas = new Canvas(result);
		resultCanvas.drawBitmap(source, 0.0F, 0.0F, null);
		// The exit test sits at the top of the loop, so temp is recycled on every path out.
		for (int offset = (int)passes;; offset--) {
			if (offset <= 0) {
				temp.recycle();
				temp = null;
				break;
			}
			tempCanvas.drawBitmap(result, 0.0F, 0.0F, paint);
			resultCanvas.drawBitmap(temp, -offset, -offset, null);
			tempCanvas.drawBitmap(result, 0.0F, 0.0F, paint);
			resultCanvas.drawBitmap(temp, -offset, offset, null);
			tempCanvas.drawBitmap(result, 0.0F, 0.0F, paint);
			resultCanvas.drawBitmap(temp, offset, offset, null);
			tempCanvas.drawBitmap(result, 0.0F, 0.0F, paint);
			resultCanvas.drawBitmap(temp, offset, -offset, null);
		}
		return result;
	}

	/**
	 * The new size is truncated: 641 pixels at 50 percent becomes 320, and doubling that gives
	 * 640, so a round trip can lose a pixel. Bilinear filtering is used only when enlarging.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, float percent) {
		Bitmap scaled;
		float factor = (float) (percent / 100.0D);
		float newWidth = bitmap.getWidth() * factor;
		float newHeight = factor * bitmap.getHeight();
		if (percent > 100.0F)
			scaled = Bitmap.createScaledBitmap(bitmap,
					(int) newWidth, (int) newHeight, true);
		else
			scaled = Bitmap.createScaledBitmap(bitmap,
					(int) newWidth, (int) newHeight, false);
		return scaled;
	}

	/**
	 * Returns null when radius is below 1, not the input. Otherwise it overwrites the bitmap's
	 * pixels through setPixels, which needs a mutable bitmap, and returns that same bitmap.
	 */
	public Bitmap stackBlur(Bitmap bitmap, int radius) {
		if (radius >= 1) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			int widthMax = width - 1;
			int heightMax = height - 1;
			int size = width * height;
			// div is the window length; radius 2 gives 5.
			int div = radius + radius + 1;
			int[] reds = new int[size];
			int[] greens = new int[size];
			int[] blues = new int[size];
			int[] minIndex = new int[Math.max(width, height)];
			int halfDiv = div + 1 >> 1;
			// divSum is (radius+1) squared, which equals the sum of the triangular weights; radius
			// 2 gives weights 1,2,3,2,1 summing to 9 = 3*3.
			int divSum = halfDiv * halfDiv;
			// lookup table dividing a weighted sum by the total weight
			int[] divTable = new int[divSum * 256];
			for (int n = 0; n < divSum * 256; n++) {
				// The table covers weighted sums from 0 to 255*divSum and turns each into its
				// average, so no division is needed per pixel.
				divTable[n] = n / divSum;
			}
			// A circular buffer of div RGB entries holding the pixels currently in the window.
			int[][] stack = new int[div][3];
			int radiusPlusOne = radius + 1;
			int rowStart = 0;
			int pixelIndex = 0;

			// horizontal pass
			for (int y = 0; y < height; y++) {
				int redInSum = 0;
				int greenInSum = 0;
				int blueInSum = 0;
				int redOutSum = 0;
				int greenOutSum = 0;
				int blueOutSum = 0;
				int redSum = 0;
				int greenSum = 0;
				int blueSum = 0;
				// Positions left of column 0 clamp to column 0, so the edge pixel is repeated.
				// Entries at n<=0 (the centre included) go to the out sums and entries at n>0 go
				// to the in sums.
				for (int n = -radius; n <= radius; n++) {
					int pixel = pixels[Math.min(widthMax, Math.max(n, 0)) + pixelIndex];
					int[] entry = stack[n + radius];
					entry[0] = (0xff0000 & pixel) >> 16;
					entry[1] = (0xff00 & pixel) >> 8;
					entry[2] = pixel & 0xff;
					int weight = radiusPlusOne - Math.abs(n);
					redSum += entry[0] * weight;
					greenSum += entry[1] * weight;
					blueSum += weight * entry[2];
					if (n > 0) {
						redInSum += entry[0];
						greenInSum += entry[1];
						blueInSum += entry[2];
					} else {
						redOutSum += entry[0];
						greenOutSum += entry[1];
						blueOutSum += entry[2];
					}
				}
				int stackPointer = radius;
				// Each step writes the average, lowers the weight of the trailing half by
				// subtracting outSum, swaps the oldest entry for the pixel entering at x+radius+1
				// (clamped to the last column), and adds inSum. The new centre then moves from the
				// in sums to the out sums.
				for (int x = 0; x < width; x++) {
					// These row-blurred channels are the input to the vertical pass.
					reds[pixelIndex] = divTable[redSum];
					greens[pixelIndex] = divTable[greenSum];
					blues[pixelIndex] = divTable[blueSum];
					redSum -= redOutSum;
					greenSum -= greenOutSum;
					blueSum -= blueOutSum;
					// This slot holds the pixel leaving the window and is reused for the entering
					// one.
					int[] entry = stack[(stackPointer - radius + div) % div];
					redOutSum -= entry[0];
					greenOutSum -= entry[1];
					blueOutSum -= entry[2];
					// The clamped source column depends only on x, so it is computed during the
					// first row and reused for every later row.
					if (y == 0) {
						minIndex[x] = Math.min(x + radius + 1, widthMax);
					}
					int pixel = pixels[minIndex[x] + rowStart];
					entry[0] = (0xff0000 & pixel) >> 16;
					entry[1] = (0xff00 & pixel) >> 8;
					entry[2] = pixel & 0xff;
					redInSum += entry[0];
					greenInSum += entry[1];
					blueInSum += entry[2];
					redSum += redInSum;
					greenSum += greenInSum;
					blueSum += blueInSum;
					stackPointer = (stackPointer + 1) % div;
					entry = stack[stackPointer];
					redOutSum += entry[0];
					greenOutSum += entry[1];
					blueOutSum += entry[2];
					redInSum -= entry[0];
					greenInSum -= entry[1];
					blueInSum -= entry[2];
					pixelIndex++;
				}
				rowStart += width;
			}

			// vertical pass
			for (int x = 0; x < width; x++) {
				int blueInSum = 0;
				// Starts radius rows above the top; Math.max clamps those reads to row 0, so the
				// top row is repeated.
				int rowOffset = -radius * width;
				int redInSum = 0;
				int blueOutSum = 0;
				int greenOutSum = 0;
				int redOutSum = 0;
				int blueSum = 0;
				int greenSum = 0;
				int redSum = 0;
				int greenInSum = 0;
				for (int n = -radius; n <= radius; n++) {
					int sourceIndex = Math.max(0, rowOffset) + x;
					int[] entry = stack[n + radius];
					entry[0] = reds[sourceIndex];
					entry[1] = greens[sourceIndex];
					entry[2] = blues[sourceIndex];
					int weight = radiusPlusOne - Math.abs(n);
					redSum = reds[sourceIndex] * weight + redSum;
					greenSum = greens[sourceIndex] * weight + greenSum;
					blueSum = blues[sourceIndex] * weight + blueSum;
					if (n > 0) {
						redInSum += entry[0];
						greenInSum += entry[1];
						blueInSum += entry[2];
					} else {
						redOutSum += entry[0];
						greenOutSum += entry[1];
						blueOutSum += entry[2];
					}
					if (n < heightMax) {
						rowOffset += width;
					}
				}
				int targetIndex = x;
				int stackPointer = radius;
				for (int y = 0; y < height; y++) {
					// Alpha is kept from the original pixel; only RGB are replaced.
					pixels[targetIndex] = 0xff000000 & pixels[targetIndex]
							| divTable[redSum] << 16 | divTable[greenSum] << 8 | divTable[blueSum];
					redSum -= redOutSum;
					greenSum -= greenOutSum;
					blueSum -= blueOutSum;
					int[] entry = stack[(stackPointer - radius + div) % div];
					redOutSum -= entry[0];
					greenOutSum -= entry[1];
					blueOutSum -= entry[2];
					if (x == 0) {
						// Stored as a row offset (row times width), computed during the first
						// column and reused for all others.
						minIndex[y] = Math.min(y + radiusPlusOne, heightMax) * width;
					}
					int sourceIndex = minIndex[y] + x;
					entry[0] = reds[sourceIndex];
					entry[1] = greens[sourceIndex];
					entry[2] = blues[sourceIndex];
					redInSum += entry[0];
					greenInSum += entry[1];
					blueInSum += entry[2];
					redSum += redInSum;
					greenSum += greenInSum;
					blueSum += blueInSum;
					stackPointer = (stackPointer + 1) % div;
					entry = stack[stackPointer];
					redOutSum += entry[0];
					greenOutSum += entry[1];
					blueOutSum += entry[2];
					redInSum -= entry[0];
					greenInSum -= entry[1];
					blueInSum -= entry[2];
					targetIndex += width;
				}
			}
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		}
		return null;
	}

	public Bitmap applyFilter(Bitmap bitmap, int amount, int mode) {
		Bitmap outBitmap;
		// About 60 percent of amount: 10 gives 10 - 4 = 6, and 5 gives 5 - round(2.0) = 3.
		int radius = (int) (amount - Math.round(amount * 0.4));

		outBitmap = null;

		switch (mode) {
			case 0: {

				// Because softening happens at half size, each offset spans twice as many pixels
				// once the image is doubled again; the final one-pixel pass smooths the
				// enlargement.
				outBitmap = softenBitmap(scaleBitmap(softenBitmap(scaleBitmap(bitmap, 50.0F), radius), 200.0F), 1.0F);

				break;
			}
			case 1: {

				outBitmap = softenBitmap(scaleBitmap(softenBitmap(scaleBitmap(bitmap, 25.0F), radius), 400.0F), 1.0F);

				break;
			}
			// Any mode other than 0 or 1 returns null.
			default:
				break;

		}

		return outBitmap;

	}
}
