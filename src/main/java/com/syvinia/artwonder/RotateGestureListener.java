/*
 * Callbacks for rotation: begin decides whether to track, rotate reports each move, end closes.
 */
package com.syvinia.artwonder;

public interface RotateGestureListener {

	boolean onRotate(RotateGestureDetector detector);

	boolean onRotateBegin(RotateGestureDetector detector);

	void onRotateEnd(RotateGestureDetector detector);
}
