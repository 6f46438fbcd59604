/*
 * A rotation listener that subtracts each reported angle from the view's rotateDegree, so the
 * turns add up over the gesture; returning true marks the event as handled.
 */
package com.syvinia.artwonder;

class ViewScaleListener extends RotateGestureListenerAdapter {

	final ImageView2 view;

	ViewScaleListener(ImageView2 view){
		super();
		this.view = view;
	}

	@Override
	public boolean onRotate(RotateGestureDetector detector ) {

		view.rotateDegree = view.rotateDegree - detector.getRotationAngle();
		return true;
	}
}
