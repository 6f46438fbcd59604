/*
 * Adds two-pointer state to GestureTracker. updateDeltas records the vector from pointer 0 to
 * pointer 1 in the gesture's first event (prevDeltaX/Y) and in the current event (deltaX/Y), for
 * subclasses to compare. isTouchingEdge reports whether either pointer lies within the system edge
 * slop of the display border, using pointerX/pointerY to estimate the second pointer's screen
 * position.
 */
package com.syvinia.artwonder;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoFingerGesture
extends GestureTracker
{
    protected float deltaX;
    protected float deltaY;
    private float lastScale;
    private float lastSpan;
    private final float edgeSlop;
    private float maxX;
    private float maxY;
    protected float prevDeltaX;
    protected float prevDeltaY;

    public TwoFingerGesture(Context context)
    {
      super(context);
      // The slop is in pixels, already scaled for the screen density.
      this.edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /**
     * The pointer's position on screen: the view's offset (raw minus view coordinate) plus its
     * position in the view. Returns 0 when the event has no pointer at pointerIndex, which
     * isTouchingEdge counts as outside the left slop.
     */
    protected static float pointerX(MotionEvent event, int pointerIndex)
    {
      float f = 0.0F;
      float offsetX = event.getRawX() - event.getX();
      if (pointerIndex < event.getPointerCount())
        f = offsetX + event.getX(pointerIndex);
      return f;
    }

    /**
     * Vertical counterpart of pointerX; a missing pointer gives 0, which isTouchingEdge counts as
     * above the top slop.
     */
    protected static float pointerY(MotionEvent event, int pointerIndex)
    {
      float f = 0.0F;
      float offsetY = event.getRawY() - event.getY();
      if (pointerIndex < event.getPointerCount())
        f = offsetY + event.getY(pointerIndex);
      return f;
    }

    @Override
    protected void updateDeltas(MotionEvent event)
    {
      super.updateDeltas(event);
      this.lastScale = -1.0F;
      this.lastSpan = -1.0F;
      // Both the first event and the current event must contain at least two pointers, since index
      // 1 is read from each.
      MotionEvent first = this.firstEvent;
      float firstX0 = first.getX(0);
      float firstY0 = first.getY(0);
      float firstX1 = first.getX(1);
      float firstY1 = first.getY(1);
      // Pointers at (100,200) and (300,250) give a vector of (200,50).
      this.prevDeltaX = (firstX1 - firstX0);
      this.prevDeltaY = (firstY1 - firstY0);
      float x0 = event.getX(0);
      float y0 = event.getY(0);
      float x1 = event.getX(1);
      float y1 = event.getY(1);
      this.deltaX = (x1 - x0);
      this.deltaY = (y1 - y0);
    }

    protected boolean isTouchingEdge(MotionEvent event)
    {
      DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
      // A 1080-pixel-wide display with a 24-pixel slop gives maxX 1056; maxX and maxY are
      // recomputed on each call, so rotation or resizing is picked up.
      this.maxX = (-this.edgeSlop + displayMetrics.widthPixels);
      this.maxY = (-this.edgeSlop + displayMetrics.heightPixels);
      float rawX = event.getRawX();
      float rawY = event.getRawY();
      float secondX = pointerX(event, 1);
      float secondY = pointerY(event, 1);
      // The first pointer is checked with the event's raw coordinates and the second with
      // pointerX/pointerY.
      boolean firstOutside = (rawX < edgeSlop) || (rawY < edgeSlop) || (rawX > maxX) || (rawY > maxY);
      boolean secondOutside = (secondX < edgeSlop) || (secondY < edgeSlop) || (secondX > maxX) || (secondY > maxY);
      // The result is true when either pointer lies inside the slop band or beyond the screen.
      return firstOutside || secondOutside;
    }
}
