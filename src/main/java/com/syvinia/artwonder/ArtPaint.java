package com.syvinia.artwonder;

import android.graphics.Paint;

/**
 * Paint for drawing bitmaps and frame parts.
 */
public class ArtPaint extends Paint {
}
