package com.syvinia.artwonder;

/**
 * Puts ImageUtils' per-edit state back to its starting values, so each edit starts clean. The
 * settings (blur level, item widths, qualities) are kept.
 */
public class AppInitializer {

	public static void initialize() {
		ImageUtils.selectionCounter = 0;
		ImageUtils.filterApplied = false;
		ImageUtils.cachedBitmap = null;
		ImageUtils.pendingPath = null;
		ImageUtils.pendingName = null;
		ImageUtils.lastSelection = -1;
	}
}
