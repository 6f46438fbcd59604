/*
 * A Runnable that, when run, gives the view a ScaleGestureDetector wired to ZoomScaleListener and
 * a RotateGestureDetector wired to ViewScaleListener, replacing whatever detectors were in those
 * fields.
 */
package com.syvinia.artwonder;

import android.content.Context;
import android.view.ScaleGestureDetector;

class ColorLoader implements Runnable{

	final ImageView2 view;
	private final Context context;

	ColorLoader(ImageView2 view, Context context) {

		this.view = view;
		this.context = context;
	}

	@Override
	public void run() {

		//zoom detector
		view.scaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener(view));

		//rotate detector
		view.rotateDetector = new RotateGestureDetector(context, new ViewScaleListener(view));
	}
}
