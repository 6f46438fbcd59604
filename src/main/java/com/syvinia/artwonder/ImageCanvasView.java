/*
 * Custom view that draws an image either directly or, when a background is applied, as a repeating
 * tile of ImageUtils.cachedBitmap masked by the image's alpha. It shares state through static
 * ImageUtils fields. setBackground stores the background, optionally blurred, in cachedBitmap, and
 * updateShader must then build the shader from it. backgroundApplied chooses the draw path.
 * layoutBitmap must follow setmBitmap, because it reads the bitmap's size.
 */
package com.syvinia.artwonder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;

/**
 * Draws the current bitmap at posX/posY and scaleFactor. When ImageUtils.backgroundApplied is set, it
 * draws the repeating background shader instead, masked by the bitmap's alpha.
 */
public class ImageCanvasView extends View {

	private ImageUtils imageUtils;
	private BitmapShader shader = null;
	/**
	 * Size of the current bitmap, set by layoutBitmap; onDraw also scales around its centre.
	 */
	private int viewWidth;
	private int viewHeight;
	private float posX;
	private float posY;
	private float scaleFactor = 1f;
	private Bitmap bitmap;
	private Paint paint;

	@SuppressLint("NewApi")
	public ImageCanvasView(Context context) {
		super(context);

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		init();
	}

	private void init() {
		this.imageUtils = new ImageUtils();

		paint = new Paint();
	}

	/**
	 * With no cached background, the old shader stays on the paint. The stroke width becomes the
	 * tile's width.
	 */
	public void updateShader() {
		if (ImageUtils.cachedBitmap != null) {
			shader = new BitmapShader(ImageUtils.cachedBitmap, Shader.TileMode.REPEAT,
					Shader.TileMode.REPEAT);
			paint.setStrokeWidth(ImageUtils.cachedBitmap.getWidth());
			paint.setShader(shader);
		}
	}

	/**
	 * setmBitmap must come first. Portrait example: a 1080x1920 parent and a 960x960 bitmap give
	 * posX 60, posY 480 and scale 1.125.
	 */
	public void layoutBitmap(int parentWidth, int parentHeight,
			boolean landscape) {
		this.viewWidth = bitmap.getWidth();
		this.viewHeight = bitmap.getHeight();

		if (!landscape) {
			// fit
			this.posX = (parentWidth - viewWidth) / 2.0f;
			this.posY = (parentHeight - viewHeight) / 2.0f;
			this.scaleFactor = (float) parentWidth / viewWidth;
		} else {
			// The bitmap height is scaled to the shorter parent side minus ImageUtils.reservedHeight.
			// For example, (1080 - 100) / 960 ≈ 1.02.
			this.scaleFactor = (float) (Math.min(parentWidth, parentHeight) - ImageUtils.reservedHeight)
					/ (float) viewHeight;
			// Landscape takes the longer parent side as the width: a 1920x1080 parent and a
			// 960x960 bitmap give posX 480 and posY 60.
			this.posX = (Math.max(parentWidth, parentHeight) - viewWidth) / 2.0f;
			this.posY = (Math.min(parentWidth, parentHeight) - viewHeight) / 2.0f;
		}
	}

	/**
	 * Only stores the background; updateShader must run before drawing uses it. The old
	 * cachedBitmap is not recycled here; the load tasks recycle it first.
	 */
	public void setBackground(int blur, Bitmap image) {
		if (blur == 0) {
			ImageUtils.cachedBitmap = image;
		} else {
			ImageUtils.cachedBitmap = (new BitmapFilter()).applyFilter(image, blur, 0);
			System.gc();
		}
	}

	public void releaseBitmap() {
		imageUtils.recycleBitmap(this.bitmap);
	}

	/**
	 * Without a background this returns this.bitmap itself. Otherwise it returns a new 960x960 bitmap
	 * of shader fill, kept under the bitmap's area only where this.bitmap has alpha (DST_IN).
	 */
	public Bitmap getBackgroundShaderedBitmap() {
		if (!ImageUtils.backgroundApplied)
			return this.bitmap;

		Bitmap shaderedBitmap = Bitmap.createBitmap(960, 960,
				Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(shaderedBitmap);
		tempCanvas.drawRect(0, 0, 960.0f, 960.0f, paint);

		Paint paintDst = new Paint();
		paintDst.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		tempCanvas.drawBitmap(shaderedBitmap, 0, 0, paint);
		// DST_IN keeps the fill only where this.bitmap has alpha, scaled by that alpha, over the
		// area the bitmap covers.
		tempCanvas.drawBitmap(this.bitmap, 0, 0, paintDst);
		paintDst.setXfermode(null);

		return shaderedBitmap;
	}

	public Bitmap getmBitmap() {
		return bitmap;
	}

	public int getmHeight() {
		return viewHeight;
	}

	public float getmPosX() {
		return posX;
	}

	public float getmPosY() {
		return posY;
	}

	public float getmScaleFactor() {
		return scaleFactor;
	}

	public int getmWidth() {
		return viewWidth;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.translate(posX, posY);
		// The pivot uses integer division, so a width of 961 scales around 480.
		canvas.scale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);

		if (!ImageUtils.backgroundApplied) {
			canvas.drawBitmap(this.bitmap, 0, 0, paint);
		} else {
			// The same masking as getBackgroundShaderedBitmap, rebuilt as a new 960x960 bitmap on
			// every draw.
			Bitmap shaderedBitmap = Bitmap.createBitmap(960, 960,
					Bitmap.Config.ARGB_8888);
			Canvas tempCanvas = new Canvas(shaderedBitmap);
			tempCanvas.drawRect(0, 0, 960.0f, 960.0f, paint);

			Paint paintDst = new Paint();
			paintDst.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			tempCanvas.drawBitmap(shaderedBitmap, 0, 0, paint);
			tempCanvas.drawBitmap(this.bitmap, 0, 0, paintDst);
			paintDst.setXfermode(null);

			canvas.drawBitmap(shaderedBitmap, 0, 0, new Paint());
		}

		setDrawingCacheEnabled(true);
	}

	/**
	 * Leaves position and scale unchanged; call layoutBitmap after setting a new bitmap.
	 */
	public void setmBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Lasts only until the next layoutBitmap, which recomputes the scale.
	 */
	public void setmScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}
}
