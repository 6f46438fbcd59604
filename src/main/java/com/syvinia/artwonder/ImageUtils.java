/*
 * Holds shared helpers: the screen size bucket, asset listing and decoding, bitmap recycling and
 * the point transform used for hit tests. Its static fields act as app-wide globals that every
 * activity reads and writes, such as blurLevel, which Welcome loads from and saves to preferences.
 */
package com.syvinia.artwonder;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageUtils {
	public static String adUnitId = "ca-app-pub-0000000000000000/0000000000";

	public static int getScreenLayout(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * Returns null when the asset path can't be listed, else a new list with one name per entry.
	 */
	public static ArrayList listAssets(Context context, String path) {
		AssetManager mgr = context.getAssets();
		String[] fileNames = null;
		try {
			fileNames = mgr.list(path);
		} catch (IOException e) {
			return null;
		}

		ArrayList result = new ArrayList(1);
		for (String file : fileNames)
			result.add(file);
		return result;
	}

	public static int groupItemWidth = 0;
	public static int filterItemWidth = 0;
	public static int reservedHeight = 85;

	public static int selectionCounter = 0;
	public static int minGroupItemWidth = 90;
	public static int groupItemPadding = 5;
	public static boolean backgroundApplied = false;
	public static Bitmap cachedBitmap = null;
	public static int blurLevel = 3;

	public static String backgroundPath = null;

	public static String shapePath = null;

	public static int lastListId = -1;

	/**
	 * Decodes at the asset's own pixel size (inScaled off) into a mutable bitmap, and yields null
	 * when opening fails.
	 */
	public Bitmap loadBitmap(Context context, String name) {
		Bitmap result = null;
		try {
			InputStream inputStream = context.getAssets().open(name);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inScaled = false;
			opts.inPurgeable = true;
			opts.inMutable = true;
			result = BitmapFactory.decodeStream(inputStream, null, opts);
			inputStream.close();
		} catch (IOException e) {
			// ignore
		}
		return result;

	}

	public void recycleBitmap(Bitmap bmp) {
		System.gc();
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		System.gc();
	}

	/**
	 * Scales (x, y) toward (xc, yc) by scaleFactor, then rotates it angle degrees about that
	 * centre; e.g. angle 90, scale 1, point (1, 0) and centre (0, 0) give (0, 1).
	 */
	public float[] rotatePoint(float angle, float scaleFactor, float x, float y, float xc, float yc) {
		float xNew, yNew;
		float[] result = new float[2];

		double radians = (Math.PI * angle) / 180;
		xNew = xc + scaleFactor * (x - xc);
		yNew = yc + scaleFactor * (y - yc);
		result[0] = (float) ((xNew - xc) * Math.cos(radians) - (yNew - yc) * Math.sin(radians) + xc);
		result[1] = (float) (Math.cos(radians) * (yNew - yc) + (xNew - xc) * Math.sin(radians) + yc);
		return result;
	}
}
