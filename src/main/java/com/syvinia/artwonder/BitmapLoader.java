/*
 * Decodes images into memory-limited bitmaps and resolves content Uris to file paths through
 * MediaStore queries. loadBitmap decodes in two passes, bounds first and then pixels at a
 * power-of-two sample size, and then rotates by the orientation MediaStore reports for the Uri.
 * The Uri queries need the Context passed to the constructor. Decode failures, including running
 * out of memory, give null rather than an exception.
 */
package com.syvinia.artwonder;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BitmapLoader {

	/**
	 * Used for every ContentResolver query; the no-argument constructor leaves it null.
	 */
	private Context context;
	public final int defaultSampleSize = 1;
	public final long unsetValue = -111111;
	private int mode = 0;

	public BitmapLoader() {
	}

	public BitmapLoader(Context context) {
		this.context = context;
	}

	private Bitmap decodeBitmap(final Activity activity, final Uri imageUri, String imagePath) {
		Bitmap b = null;

		try {
			System.gc();

			int scale = defaultSampleSize;

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth and outHeight and allocates no pixels.
			options.inJustDecodeBounds = true;

			// A non-empty local path without "https:" is decoded from the file; otherwise the Uri
			// is opened through the activity's resolver.
			if (imagePath != null && !imagePath.equals("")
					&& !imagePath.contains("https:"))
				BitmapFactory.decodeFile(imagePath, options);
			else {
				InputStream stream = activity.getContentResolver()
						.openInputStream(imageUri);
				BitmapFactory.decodeStream(stream, null, options);
				// The bounds pass consumes this stream, so the pixel pass below opens a new one.
				stream.close();
			}

			int outWidth = options.outWidth;
			int outHeight = options.outHeight;

			// halve the sample size until one side fits within 948 pixels
			if (outHeight > 948 || outWidth > 948) {
				// Doubling stops once either side divided by scale is 948 or less; for 4000x3000,
				// scale goes 1, 2, 4, because 3000 / 4 = 750.
				while (outHeight / scale > 948 && outWidth / scale > 948) {
					scale *= 2;
				}
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;

			System.gc();

			if (imagePath != null && !imagePath.equals("")
					&& !imagePath.contains("https:")) {
				b = BitmapFactory.decodeFile(imagePath, options);
			} else {
				InputStream stream = activity.getContentResolver()
						.openInputStream(imageUri);
				try {
					b = BitmapFactory.decodeStream(stream, null, options);
				} finally {
					stream.close();
				}
			}
		} catch (Exception e) {
			b = null;
		} catch (OutOfMemoryError e) {
			freeMemory();
			b = null;
		}

		return b;
	}

	public Bitmap loadBitmap(final Activity activity, final Uri imageUri,
			String path, boolean rotateAllowed) {
		Bitmap b = null;
		int rotation = 0;

		b = decodeBitmap(activity, imageUri, path);

		if (b != null) {
			// Any exception while reading the orientation, such as a Uri without that column,
			// leaves rotation at 0.
			try {
				String[] orientationColumn = { MediaStore.Images.Media.ORIENTATION };
				Cursor cur = context.getContentResolver().query(imageUri,
						orientationColumn, null, null, null);
				int orientation = 0;
				if (cur != null && cur.moveToFirst()) {
					orientation = cur.getInt(cur
							.getColumnIndex(orientationColumn[0]));
				}
				if (cur != null)
					cur.close();

				rotation = orientation;
			} catch (Exception e) {
			}

			int bitmapWidth = b.getWidth();
			int bitmapHeight = b.getHeight();
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			// createBitmap recomputes the bounds after rotating, so 90 or 270 degrees swap width
			// and height.
			b = Bitmap.createBitmap(b, 0, 0, bitmapWidth, bitmapHeight,
					matrix, true);
		}

		return b;
	}

	/**
	 * Returns the DATA column of the Uri's first row; getColumnIndexOrThrow throws if the provider
	 * has no such column.
	 */
	public String getPathFromUri(Uri uri) {
		if (uri == null)
			return "";

		String fileName;

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection,
				null, null, null);

		// Without a cursor, the result is the Uri's own path part.
		if (cursor == null)
			return uri.getPath();

		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		if (!cursor.moveToFirst()) {
			cursor.close();
			return "";
		}

		if (cursor.getCount() == 0)
			return "";

		fileName = cursor.getString(column_index);
		cursor.close();

		return fileName;
	}

	/**
	 * Returns null if the folder cannot be listed; otherwise returns the names in the order
	 * AssetManager gives them.
	 */
	public ArrayList listAssets(Context context, String folder) {
		AssetManager am = context.getAssets();

		ArrayList arrayList = null;

		String[] list;
		try {
			list = am.list(folder);
		} catch (IOException e) {
			return arrayList;
		}

		arrayList = new ArrayList(1);

		for (String f : list) {
			arrayList.add(f);
		}

		return arrayList;
	}

	/**
	 * Runs pending finalizers before asking for collection; both calls are only requests to the
	 * runtime.
	 */
	public void freeMemory() {
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}

	/**
	 * Get a file path from a Uri. The id after the last ':' of the first
	 * column is looked up in the external MediaStore images and its _data
	 * field is returned.
	 * 
	 * @param uri
	 *            The Uri to query.
	 */
	public String getMediaPath(Uri uri) {
		// A null Uri and an empty first query both give "". A missing cursor gives uri.getPath().
		// No cursor or no row for the id from the image store gives "" too.
		if (uri == null)
			return "";

		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);

		if (cursor == null)
			return uri.getPath();

		if (!cursor.moveToFirst()) {
			cursor.close();
			return "";
		}

		if (cursor.getCount() == 0)
			return "";

		String document_id = cursor.getString(0);
		// For a first column such as "image:42" this keeps "42"; with no ':' lastIndexOf returns
		// -1 and the whole string is kept.
		document_id = document_id.substring(document_id.lastIndexOf(":") + 1);

		cursor.close();

		cursor = context.getContentResolver()
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
						MediaStore.Images.Media._ID + " = ? ",
						new String[] { document_id }, null);
		if (cursor == null)
			return "";

		String path = "";
		if (cursor.moveToFirst())
			path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();

		return path;
	}
}
