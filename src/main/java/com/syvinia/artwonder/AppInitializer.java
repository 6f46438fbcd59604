package com.syvinia.artwonder;

/**
 * Puts ImageUtils' per-edit state back to its starting values, so each edit starts clean. The
 * settings (blur level, item widths, reserved height) are kept.
 */
public class AppInitializer {

	public static void initialize() {
		ImageUtils.selectionCounter = 0;
		ImageUtils.backgroundApplied = false;
		ImageUtils.cachedBitmap = null;
		ImageUtils.backgroundPath = null;
		ImageUtils.shapePath = null;
		ImageUtils.lastListId = -1;
	}
}
