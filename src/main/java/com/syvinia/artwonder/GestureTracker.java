/*
 * Base for touch gesture detectors: onTouch masks the action and sends it to onInactiveAction
 * until a subclass sets tracking, then to onActiveAction. Subclasses store a copy of the gesture's
 * starting event in firstEvent. updateDeltas keeps a copy of the latest event plus both pressures
 * and the elapsed time, and reset recycles both copies.
 */
package com.syvinia.artwonder;

import android.content.Context;
import android.view.MotionEvent;

@SuppressWarnings("FieldCanBeLocal")
public abstract class GestureTracker {
	protected float firstPressure;
	protected MotionEvent firstEvent;
	protected final Context context;
	protected MotionEvent lastEvent;
	protected float lastPressure;
	protected boolean tracking;
	protected long timeDelta;

	protected void reset() {
		if (firstEvent != null) {
			firstEvent.recycle();
			firstEvent = null;
		}
		if (lastEvent != null) {
			lastEvent.recycle();
			lastEvent = null;
		}
		tracking = false;
	}

	public GestureTracker(Context context) {
		this.context = context;
	}

	protected abstract void onInactiveAction(int action, MotionEvent event);

	/**
	 * Returns true for every event, whether or not a gesture is tracked.
	 */
	public boolean onTouch(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		if (!tracking) {
			onInactiveAction(action, event);

		} else {
			onActiveAction(action, event);
		}
		return true;
	}

	protected abstract void onActiveAction(int action, MotionEvent event);

	/**
	 * firstEvent must already be set, since its time and pressure are read; timeDelta is measured
	 * from that event, not from the previous move.
	 */
	protected void updateDeltas(final MotionEvent event) {
		final MotionEvent first = firstEvent;
		if (lastEvent != null) {
			lastEvent.recycle();
			lastEvent = null;
		}
		lastEvent = MotionEvent.obtain(event);
		timeDelta = event.getEventTime() - first.getEventTime();
		lastPressure = event.getPressure(event.getActionIndex());
		firstPressure = first.getPressure(first.getActionIndex());
	}
}
