package com.syvinia.artwonder;

/**
 * One entry of a tools list, keyed by index in Main.itemsByPosition. Filter entries have no
 * assetPath.
 */
class ItemInfo {
	public int index;
	public String name;
	public String thumbPath;
	public String assetPath;
}
