/*
 * Draws one bitmap that the user can drag and that pinch and rotate detectors can scale and turn,
 * placed by posX/posY, rotateDegree and scaleFactor about the image centre. attach must run before
 * drawing, since it creates both paints and, in mode 0, applies filter 1. onTouchEvent feeds
 * scaleDetector and rotateDetector, so both must be assigned before touches arrive. A touch counts
 * as a hit by mapping it back through the rotation and scale, and each hit can raise
 * selectionIndex from the shared ImageUtils.selectionCounter.
 */
package com.syvinia.artwonder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

@SuppressLint("ViewConstructor")
public class ImageView2 extends View {
	private Activity hostActivity;
	private Bitmap image;
	private Paint imagePaint;
	private DashPathEffect dashEffect;
	private float touchX, touchY;
	public float posX = 150;
	public float posY = 300;
	// the pointer that currently moves the image
	private int activePointerId = -1;
	private int imageWidth;
	private int imageHeight;
	private int viewId;
	private int bgColor = -1;
	ScaleGestureDetector scaleDetector;
	RotateGestureDetector rotateDetector;
	float scaleFactor = 1;
	float rotateDegree = 0;

	private Paint strokePaint;
	/**
	 * Set by attach: 0 gets a white frame and filter 1, 5 draws no frame, and other values get a
	 * transparent frame unless selected.
	 */
	private int viewMode = 0;
	private boolean selected = false;
	private String labelText = "";
	private int textStyleIndex = 0;
	private int textColor = 0;

	private boolean state = false;

	private float scaleX = 1.0f;

	private float scaleY = 1.0f;

	private boolean masked = false;
	private ImageUtils imageUtils;

	public int selectionIndex = 0;

	public ImageView2(Context context, Bitmap bitmap, int id, float scaleFactor) {
		super(context);
		image = bitmap;
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();
		viewId = id;
		this.scaleFactor = scaleFactor;
		imageUtils = new ImageUtils();
	}

	private void initPaints(Context context) {
		// Posts a ColorLoader to the UI thread, then builds both paints; setupPaint must follow
		// because it configures strokePaint.
		hostActivity.runOnUiThread(new ColorLoader(this, context));
		bgColor = hostActivity.getResources().getColor(R.color.bg_color);
		strokePaint = new Paint();
		imagePaint = new Paint();
		setupPaint();
	}

	private void setupPaint() {
		strokePaint.setAntiAlias(true);
		strokePaint.setFilterBitmap(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		dashEffect = new DashPathEffect(new float[]{4, 8}, 0);
	}

	/**
	 * Recycles the bitmap, but image keeps the reference, so the view must not draw it afterwards.
	 */
	public void releaseImage() {
		if (imageUtils != null)
			imageUtils.recycleBitmap(image);
	}

	/**
	 * Index 0 swaps in a plain Paint, dropping any filter; 1 to 6 each set one factory matrix; 7
	 * to 9 chain two matrices with postConcat, so the first one listed applies first. Other
	 * indices leave the paint as is but still redraw.
	 */
	public void applyColorFilter(int i) {
		ColorMatrixFactory colorMatrixFactory = new ColorMatrixFactory();
		ColorMatrix colorMatrix = new ColorMatrix();
		switch (i) {
			case 0:
				imagePaint = new Paint();
				break;
			case 1:
				imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrixFactory.firstFilterMatrix()));
				break;
			case 2:
				imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrixFactory.secondFilterMatrix()));
				break;
			case 3:
				imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrixFactory.thirdFilterMatrix()));
				break;
			case 4:
				imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrixFactory.fourthFilterMatrix()));
				break;
			case 5:
				imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrixFactory.fifthFilterMatrix()));
				break;
			case 6:
				imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrixFactory.sixthFilterMatrix()));
				break;
			case 7:
				colorMatrix.postConcat(colorMatrixFactory.fifthFilterMatrix());
				colorMatrix.postConcat(colorMatrixFactory.thirdFilterMatrix());
				imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

				break;
			case 8:
				colorMatrix.postConcat(colorMatrixFactory.fourthFilterMatrix());
				colorMatrix.postConcat(colorMatrixFactory.fifthFilterMatrix());
				imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
				break;
			case 9:
				colorMatrix.postConcat(colorMatrixFactory.sixthFilterMatrix());
				colorMatrix.postConcat(colorMatrixFactory.fifthFilterMatrix());
				imagePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
				break;
		}
		invalidate();
	}

	public void attach(Activity activity, int mode) {
		hostActivity = activity;
		viewMode = mode;
		initPaints(activity);
		if (viewMode == 0)
			applyColorFilter(1);
	}

	public Paint getPaint() {
		return imagePaint;
	}

	public boolean getState() {
		return state;
	}

	public String getText() {
		return labelText;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getTextStyleIndex() {
		return textStyleIndex;
	}

	public int getViewId() {
		return viewId;
	}

	public int getmHeight() {
		return imageHeight;
	}

	public Bitmap getmImage() {
		return image;
	}

	public float getmPosX() {
		return posX;
	}

	public float getmPosY() {
		return posY;
	}

	public float getmRotateDegree() {
		return rotateDegree;
	}

	public float getmScaleFactor() {
		return scaleFactor;
	}

	public int getmWidth() {
		return imageWidth;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// While masked, fills with the background colour and draws nothing of the image.
		if (masked)
			canvas.drawColor(bgColor);
		else {
			// The order matters: move to the image's position, then rotate and scale about its
			// centre, so the bitmap turns in place rather than around the view origin.
			canvas.translate(posX, posY);
			canvas.rotate(rotateDegree, imageWidth / 2, imageHeight / 2);
			canvas.scale(scaleFactor, scaleFactor, imageWidth / 2, imageHeight / 2);
			canvas.scale(scaleX, scaleY, imageWidth / 2.0f, imageHeight / 2.0f);

			canvas.drawBitmap(image, 0, 0, imagePaint);
			// The frame is yellow dashed 3 px when selected, solid white 5 px in mode 0, and
			// transparent otherwise; the transparent case keeps whatever stroke width was last
			// set.
			if (viewMode != 5) {

				if (selected) {
					strokePaint.setColor(Color.YELLOW);
					strokePaint.setPathEffect(dashEffect);
					strokePaint.setStrokeWidth(3);
				} else {
					strokePaint.setPathEffect(null);
					if (viewMode == 0) {
						strokePaint.setColor(Color.WHITE);
						strokePaint.setStrokeWidth(5);
					} else
						strokePaint.setColor(Color.TRANSPARENT);
				}
				canvas.drawRect(0, 0, imageWidth, imageHeight, strokePaint);
			}

			canvas.restore();
			setDrawingCacheEnabled(true);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Let the ScaleGestureDetector inspect all events.
		scaleDetector.onTouchEvent(ev);
		rotateDetector.onTouch(ev);
		boolean result = false;

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = ev.getX();
				final float y = ev.getY();

				touchX = x;
				touchY = y;

				activePointerId = ev.getPointerId(0);
				// Undoes rotation and scale about the image centre so the unrotated rectangle test
				// works; e.g. scale 2, no rotation, a 200x200 image at (100, 100): touch (390,
				// 200) maps to (295, 200), inside, while (410, 200) maps to (305, 200), outside.
				float[] p = imageUtils.rotatePoint(rotateDegree * -1, 1 / scaleFactor, x, y, posX + imageWidth / 2, posY
						+ imageHeight / 2);
				// Returning true only on a hit means a view that misses doesn't get the rest of
				// this gesture.
				if (p[0] >= posX && p[0] <= posX + imageWidth && p[1] >= posY && p[1] <= posY + imageHeight) {
					selected = true;
					result = true;
					// Takes the next counter value unless this view already holds the highest;
					// with counter 3 and index 1, the counter becomes 4 and the index 4. At
					// counter 0 a first hit changes nothing.
					if (selectionIndex < ImageUtils.selectionCounter) {
						ImageUtils.selectionCounter++;
						selectionIndex = ImageUtils.selectionCounter;
					}
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);
				// No dragging while a pinch is running, but touchX/touchY still update below, so
				// the image doesn't jump when the pinch ends.
				if (!scaleDetector.isInProgress()) {
					final float dx = x - touchX;
					final float dy = y - touchY;

					posX += dx;
					posY += dy;

					invalidate();
				}
				selected = true;
				touchX = x;
				touchY = y;

				break;
			}
			case MotionEvent.ACTION_UP:
				setFocusable(false);
				activePointerId = -1;
				break;

			case MotionEvent.ACTION_CANCEL: {
				activePointerId = -1;
				selected = false;
				break;
			}

			// If the lifted finger was the dragging one, hands over to the other of the first two
			// pointers and rebases the touch point on it, so the next move doesn't jump.
			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = (ev.getAction() &
						MotionEvent.ACTION_POINTER_INDEX_MASK) >>
						MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {

					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					touchX = ev.getX(newPointerIndex);
					touchY = ev.getY(newPointerIndex);
					activePointerId = ev.getPointerId(newPointerIndex);
				}
				break;
			}
		} // switch
		invalidate();
		return result;
	}

	public void setMask(boolean mask) {
		this.masked = mask;
		if (mask) {
			invalidate();
		}
	}

	public void setRotateDegrees(float degrees) {
		rotateDegree += degrees;
		invalidate();
	}

	/**
	 * Adds a step to the scale and ignores steps that would make it negative; e.g. 0.1 plus -0.2
	 * is rejected, while 0.2 plus -0.2 gives 0.
	 */
	public void setScale(float percentage) {
		if (scaleFactor + percentage >= 0) {
			scaleFactor += percentage;
			invalidate();
		}
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public void setText(String text) {
		this.labelText = text;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextStyleIndex(int index) {
		this.textStyleIndex = index;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	/**
	 * Takes the new size for drawing and hit tests; the old bitmap isn't recycled here.
	 */
	public void setmImage(Bitmap image) {
		this.image = image;
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();
	}

	/**
	 * The position and scale setters don't invalidate, so their changes show at the next redraw.
	 */
	public void setmPosX(float posX) {
		this.posX = posX;
	}

	public void setmPosY(float posY) {
		this.posY = posY;
	}

	public void setmScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public void setmSelected(boolean selected) {
		this.selected = selected;
		invalidate();
	}

}
