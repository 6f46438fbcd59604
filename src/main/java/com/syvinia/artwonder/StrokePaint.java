package com.syvinia.artwonder;

import android.graphics.Paint;

/**
 * Paint for view layers and their outlines.
 */
public class StrokePaint extends Paint {
}
