package com.syvinia.artwonder;

import android.graphics.ColorMatrix;

/**
 * Colour matrices for effects 1-6 of FilterNameLister: Desert, The past, Saturation, Contrast,
 * Autumn and Polaroid. Offsets are in 0-255 units.
 */
public class ColorMatrixFactory {

	// Desert: warm and slightly faded, blue held back.
	public ColorMatrix firstFilterMatrix() {
		return new ColorMatrix(new float[] {
				1.1f, 0.1f, 0, 0, 20,
				0.05f, 1.0f, 0, 0, 10,
				0, 0, 0.7f, 0, 0,
				0, 0, 0, 1, 0 });
	}

	// The past: sepia.
	public ColorMatrix secondFilterMatrix() {
		return new ColorMatrix(new float[] {
				0.393f, 0.769f, 0.189f, 0, 0,
				0.349f, 0.686f, 0.168f, 0, 0,
				0.272f, 0.534f, 0.131f, 0, 0,
				0, 0, 0, 1, 0 });
	}

	// Saturation: colours twice as strong.
	public ColorMatrix thirdFilterMatrix() {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(2f);
		return matrix;
	}

	// Contrast: 1.5 times about mid grey.
	public ColorMatrix fourthFilterMatrix() {
		return new ColorMatrix(new float[] {
				1.5f, 0, 0, 0, -64,
				0, 1.5f, 0, 0, -64,
				0, 0, 1.5f, 0, -64,
				0, 0, 0, 1, 0 });
	}

	// Autumn: orange and red up, green and blue down.
	public ColorMatrix fifthFilterMatrix() {
		return new ColorMatrix(new float[] {
				1.2f, 0, 0, 0, 15,
				0, 0.85f, 0, 0, 0,
				0, 0, 0.5f, 0, 0,
				0, 0, 0, 1, 0 });
	}

	// Polaroid: channels pushed apart, a touch of blue, slightly darker.
	public ColorMatrix sixthFilterMatrix() {
		return new ColorMatrix(new float[] {
				1.438f, -0.062f, -0.062f, 0, -8,
				-0.122f, 1.378f, -0.122f, 0, 13,
				-0.016f, -0.016f, 1.483f, 0, -5,
				0, 0, 0, 1, 0 });
	}
}
