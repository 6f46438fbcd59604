/*
 * Draws a decorative frame around an image. renderFrame places the processed bitmap at (6,6) on a
 * new 960x960 bitmap and draws the frame from a corner bitmap and an edge tile bitmap, both of
 * which must be set first through the setters. Style 0, which renderFrame selects, draws tiled
 * edges and four rotated corners; style 1 strokes lines with a repeating shader. The paints,
 * matrices and shaders are fields rebuilt by initPaints on each draw, and every placement helper
 * depends on them, so the helpers only work after that call.
 */
package com.syvinia.artwonder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

public class ShaderHelper {
	// corner and border mode stuff
	private BitmapShader cornerShader;
	private Matrix cornerMatrix = null;
	private Paint borderPaint;

	private ImageUtils imageUtils = null;

	private Bitmap cornerBitmap;
	private Bitmap tileBitmap;
	private Paint tilePaint;

	private BitmapShader tileShader;

	private Matrix tileMatrix = null;
	private Context context;

	private int width;
	private int height;

	private int style; //0 corner, 1 solid

	public ShaderHelper(Context context){
	
		this.context = context;
		imageUtils = new ImageUtils();
	}

	/**
	 * With CLAMP tiling, anything outside the bitmap takes its edge pixels, so the drawRect that
	 * follows must cover exactly the corner's rectangle.
	 */
	private void placeCornerRot0(float myX, float myY) {

		cornerMatrix.setTranslate(myX, myY);

		cornerShader.setLocalMatrix(cornerMatrix);
		borderPaint.setShader(cornerShader);
	}

	private void drawFrame(Canvas canvas) {

		initPaints();

		if (style == 0) {
			drawCorners(canvas);
		} else if (style == 1) {
			drawLines(canvas);
		}
	}

	/**
	 * Steps across by tile width from startX toward endX and cuts the last tile to the remaining
	 * space. With a 60-wide corner, a 100-wide tile and 960 for the size, endX is 900, tiles start
	 * at 60 through 860, and the last one fills 40. mirror turns each tile 180 degrees about its
	 * centre for the bottom edge.
	 */
	private void drawHorizontalEdge(Canvas canvas, float startX, float startY,
			boolean mirror) {

		float tileWidth = tileBitmap.getWidth();
		float tileHeight = tileBitmap.getHeight();

		float edgeWidth = tileWidth > tileHeight ? tileHeight : tileWidth;
		float endX = this.height - this.cornerBitmap.getWidth();

		this.tilePaint.setStrokeWidth(edgeWidth);

		// A new shader is made on each call and stored in the shared tileShader field.
		this.tileShader = new BitmapShader(tileBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);

		while (startX < endX) {

			this.tileMatrix.setTranslate(startX, startY);

			if (mirror) {
				this.tileMatrix.preRotate(180, tileWidth / 2, tileHeight / 2);
			}

			this.tileShader.setLocalMatrix(this.tileMatrix);
			this.tilePaint.setShader(tileShader);

			float fillTile = tileWidth;
			if (startX + fillTile > endX) {

				fillTile = endX - startX;

			}

			canvas.drawRect(startX, startY, startX + fillTile, startY
					+ tileHeight, tilePaint);

			startX += tileWidth;

		}

	}

	/**
	 * New paint and matrix objects are made on each draw. Style 0 reads cornerBitmap and style 1
	 * reads tileBitmap, so the matching bitmap must already be set.
	 */
	private void initPaints() {
		this.borderPaint = new Paint();
		this.cornerMatrix = new Matrix();
		this.borderPaint.setStyle(Paint.Style.FILL);

		this.tilePaint = new Paint();
		this.tileMatrix = new Matrix();
		this.tilePaint.setStyle(Paint.Style.FILL);

		if (style == 0) {
			this.borderPaint.setStrokeWidth(cornerBitmap.getHeight());
			cornerShader = new BitmapShader(cornerBitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
		} else if (style == 1) {
			this.borderPaint.setStrokeWidth(tileBitmap.getHeight());
			this.tilePaint.setStrokeWidth(tileBitmap.getHeight());
		}

	}

	/**
	 * The turn is about the corner's centre, so a square corner bitmap stays inside the same
	 * rectangle.
	 */
	private void placeCornerRot90(float myX, float myY) {

		cornerMatrix.setTranslate(myX, myY);

		cornerMatrix.preRotate(90, (float) cornerBitmap.getWidth() / 2,
				(float) cornerBitmap.getHeight() / 2);

		cornerShader.setLocalMatrix(cornerMatrix);
		borderPaint.setShader(cornerShader);

	}

	/**
	 * Edges are drawn before corners, so each corner is painted over the ends of the edges next to
	 * it.
	 */
	private void drawCorners(Canvas canvas) {
		// edges
		drawHorizontalEdge(canvas, cornerBitmap.getWidth(), 0, false);
		drawHorizontalEdge(canvas, cornerBitmap.getWidth(), height
				- tileBitmap.getHeight(), true);
		// The left edge is turned -90 degrees and the right edge +90, so the tile's top side faces
		// outward on both.
		drawVerticalEdge(canvas, 0, cornerBitmap.getHeight(), true);
		drawVerticalEdge(canvas, width - tileBitmap.getHeight(),
				cornerBitmap.getHeight(), false);

		// corners
		placeCornerRot0(0, 0);
		canvas.drawRect(0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight(),
				borderPaint);

		placeCornerRot90(width - cornerBitmap.getWidth(), 0);
		canvas.drawRect(width - cornerBitmap.getWidth(), 0, width,
				cornerBitmap.getHeight(), borderPaint);

		placeCornerRot180(width - cornerBitmap.getWidth(), height
				- cornerBitmap.getHeight());
		canvas.drawRect(width - cornerBitmap.getWidth(), height
				- cornerBitmap.getHeight(), width, height, borderPaint);

		placeCornerRot270(0, height - cornerBitmap.getHeight());
		canvas.drawRect(0, height - cornerBitmap.getHeight(), cornerBitmap
				.getWidth(), height, borderPaint);

	}

	private void drawVerticalEdge(Canvas canvas, float startX, float startY,
			boolean mirror) {

		float tileWidth = tileBitmap.getWidth();
		float tileHeight = tileBitmap.getHeight();
		float edgeWidth = tileWidth > tileHeight ? tileHeight : tileWidth;
		float endY = this.height - this.cornerBitmap.getHeight();

		this.tilePaint.setStrokeWidth(edgeWidth);

		this.tileShader = new BitmapShader(tileBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);

		while (startY < endY) {

			// The offset puts the rotated tile back in place. A 100x20 tile turned about its
			// centre spans x 40..60 and y -40..60, so shifting by (-40, +40) lines its corner up
			// with (startX, startY).
			this.tileMatrix.setTranslate(startX - (tileWidth - tileHeight) / 2,
					startY + (tileWidth - tileHeight) / 2);

			if (mirror) {
				this.tileMatrix.preRotate(-90, tileWidth / 2, tileHeight / 2);
			} else {
				this.tileMatrix.preRotate(90, tileWidth / 2, tileHeight / 2);
			}

			this.tileShader.setLocalMatrix(this.tileMatrix);
			this.tilePaint.setShader(tileShader);

			// Once rotated, the tile's width runs vertically, so it sets the step and the clipped
			// length.
			float fillTile = tileWidth;
			if (startY + fillTile > endY) {

				fillTile = endY - startY;

			}

			canvas.drawRect(startX, startY, startX + tileHeight, startY
					+ fillTile, tilePaint);

			startY += tileWidth;

		}

	}

	// solid frame stuff

	private void initRepeatShader() {
		// Style 1 uses a REPEAT shader, so one stroke can run the whole side without placing each
		// tile.
		this.borderPaint.setStrokeWidth(tileBitmap.getHeight());

		this.cornerShader = new BitmapShader(tileBitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		this.borderPaint.setShader(cornerShader);

	}

	private void placeCornerRot180(float myX, float myY) {

		this.cornerMatrix.setTranslate(myX, myY);

		cornerMatrix.preRotate(180, (float) cornerBitmap.getWidth() / 2,
				(float) cornerBitmap.getHeight() / 2);

		this.cornerShader.setLocalMatrix(this.cornerMatrix);
		this.borderPaint.setShader(this.cornerShader);

	}

	private void drawLines(Canvas canvas) {
		// edges
		initRepeatShader();
		// The horizontal lines are centred half a tile height in from the top and bottom and reach
		// half a tile width past the right side.
		canvas.drawLine(0, ((float) tileBitmap.getHeight() / 2),
				(float) width + (float) tileBitmap.getWidth() / 2,
				(float) tileBitmap.getHeight() / 2, borderPaint);
		canvas.drawLine(0,
				(float) height - (float) tileBitmap.getHeight() / 2,
				(float) width + (float) tileBitmap.getWidth() / 2, (float) height
						- (float) tileBitmap.getHeight() / 2, borderPaint);

		initRotatedTile();

		canvas.drawLine((float) tileBitmap.getWidth() / 2,
				tileBitmap.getHeight(), (float) tileBitmap.getWidth() / 2,
				height - tileBitmap.getHeight(), borderPaint);
		canvas.drawLine(width - (float) tileBitmap.getWidth() / 2,
				tileBitmap.getHeight(),
				width - (float) tileBitmap.getWidth() / 2, height
						- tileBitmap.getHeight(), borderPaint);

	}

	private void initRotatedTile() {
		this.borderPaint.setStrokeWidth(tileBitmap.getHeight());

		// The pivot uses integer division, so a 25-pixel-high tile turns about y 12. The matrix
		// comes from initPaints, so this rotation starts from identity on each draw.
		this.cornerMatrix.preRotate(90, tileBitmap.getWidth() / 2,
				tileBitmap.getHeight() / 2);

		this.cornerShader.setLocalMatrix(this.cornerMatrix);
		this.borderPaint.setShader(this.cornerShader);

	}

	private void placeCornerRot270(float myX, float myY) {

		this.cornerMatrix.setTranslate(myX, myY);

		cornerMatrix.preRotate(270, (float) cornerBitmap.getWidth() / 2,
				(float) cornerBitmap.getHeight() / 2);

		this.cornerShader.setLocalMatrix(this.cornerMatrix);
		this.borderPaint.setShader(this.cornerShader);

	}

	/**
	 * Output is always 960x960. processedBitmap is passed to recycleBitmap after drawing, so
	 * callers must not use it afterwards. On a final render the result goes into
	 * ImageUtils.cachedBitmap and null is returned.
	 */
	public Bitmap renderFrame(Bitmap processedBitmap, boolean isFinalRender) {

		this.width = 960;
		this.height = 960;

		Bitmap resultBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
			
		Canvas canvas = new Canvas(resultBitmap);
		style = 0;

		canvas.drawBitmap(processedBitmap, 6.0F, 6.0F, new Paint());

		this.drawFrame(canvas);
		BitmapFilter.collectGarbage();
		imageUtils.recycleBitmap(processedBitmap);

		if (isFinalRender){
			
			ImageUtils.cachedBitmap = resultBitmap;
			resultBitmap = null;

		}
		
		return resultBitmap;
	}

	public void release(){
		
		this.cornerShader = null;
		this.cornerMatrix = null;
		this.tileMatrix = null;
			
		this.borderPaint = null;
	
		// With style -1, drawFrame draws no frame until renderFrame sets the style again.
		this.style = -1;
		
		if (this.imageUtils != null){
			
		
			// Both bitmaps are handed to recycleBitmap, so new ones must be set before another
			// render.
			this.imageUtils.recycleBitmap(cornerBitmap);
			this.imageUtils.recycleBitmap(tileBitmap);

		}
		
		System.gc();
		
	}

	public void setCornerBitmap(Bitmap aBitmap) {
		// The reference is stored as given and is later passed to recycleBitmap by release.
		cornerBitmap = aBitmap;
		
	}

	public void setTileBitmap(Bitmap aBitmap) {
		
		tileBitmap = aBitmap;
	}
	
}
