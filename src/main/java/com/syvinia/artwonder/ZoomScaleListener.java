/*
 * A pinch listener that multiplies the view's scaleFactor by each step's factor, so steps compound
 * (1.1 twice gives 1.21), then asks the view to redraw.
 */
package com.syvinia.artwonder;

import android.view.ScaleGestureDetector;

class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

	final ImageView2 view;

	ZoomScaleListener(ImageView2 view){
		super();
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector ) {

		view.scaleFactor *= detector.getScaleFactor();
		view.invalidate();
		return true;
	}
}
