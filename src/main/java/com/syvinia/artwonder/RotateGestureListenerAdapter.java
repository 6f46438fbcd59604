/*
 * Does nothing but accepts every gesture start; returning false from onRotate keeps the detector's
 * starting event as the reference.
 */
package com.syvinia.artwonder;

public class RotateGestureListenerAdapter implements RotateGestureListener {

	@Override public boolean onRotate(RotateGestureDetector detector) {
		return false;
	}

	@Override public boolean onRotateBegin(RotateGestureDetector detector) {
		return true;
	}

	@Override public void onRotateEnd(RotateGestureDetector detector) {}

}
