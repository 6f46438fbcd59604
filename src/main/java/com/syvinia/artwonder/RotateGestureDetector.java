/*
 * Turns two-finger moves into rotation callbacks: a second finger down starts a gesture unless
 * isTouchingEdge holds, in which case begin waits for a move where it no longer does. While
 * tracking, moves report to onRotate, and the gesture ends on a finger up or a cancel.
 */
package com.syvinia.artwonder;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector extends TwoFingerGesture {
	private final RotateGestureListener listener;
	private boolean rotating;

	public RotateGestureDetector(Context context, RotateGestureListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void reset() {
		super.reset();
		rotating = false;
	}

	@Override
	protected void onInactiveAction(int action, MotionEvent event) {
		switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
				reset();
				firstEvent = MotionEvent.obtain(event);
				timeDelta = 0;
				updateDeltas(event);
				// Here rotating is true while begin is deferred, not while the fingers turn.
				rotating = isTouchingEdge(event);

				if (!rotating) {
					tracking = listener.onRotateBegin(this);
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				if (!rotating) {
					// nothing special, just turn loose
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (rotating) {
					rotating = isTouchingEdge(event);

					if (!rotating) {
						tracking = listener.onRotateBegin(this);
					}
				}
				break;
		}
	}

	/**
	 * Gives degrees from the previous delta to the current one; e.g. previous (1, 0) and current
	 * (0, 1) give 0 - 90 = -90.
	 */
	public float getRotationAngle() {
		double prevRadians = Math.atan2(prevDeltaY, prevDeltaX);
		double radians = Math.atan2(deltaY, deltaX);

		return (float) ((prevRadians - radians) * 180 / Math.PI);
	}

	@Override
	protected void onActiveAction(int action, MotionEvent event) {
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				updateDeltas(event);
				// Moves are skipped once pressure falls to 67% of the starting press or less; when
				// onRotate returns true, this event becomes the new reference.
				if ((lastPressure / firstPressure) > 0.67f) {
					if (listener.onRotate(this)) {
						firstEvent.recycle();
						firstEvent = MotionEvent.obtain(event);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:

				updateDeltas(event);

				if (!rotating) {
					listener.onRotateEnd(this);
				}
				reset();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (!rotating) {
					listener.onRotateEnd(this);
				}
				reset();
				break;
		}
	}

}
