/*
 * Returns the display names of the ten image filters, resolved from string resources against the
 * given context's current locale, in a fixed order that begins with the original-image entry.
 */
package com.syvinia.artwonder;

import android.content.Context;

public class FilterNameLister {

	protected String[] getFilterNames(Context context) {

		String[] filterTitles;
		String filter_Original = context.getString(R.string.filter_Original);
		String filter_Desert = context.getString(R.string.filter_Desert);
		String filter_Thepast = context.getString(R.string.filter_Thepast);
		String filter_Saturation = context
				.getString(R.string.filter_Saturation);
		String filter_Contrast = context.getString(R.string.filter_Contrast);
		String filter_Autumn = context.getString(R.string.filter_Autumn);
		String filter_Polaroid = context.getString(R.string.filter_Polaroid);
		String filter_Sunset = context.getString(R.string.filter_Sunset);
		String filter_Eventide = context.getString(R.string.filter_Eventide);
		String filter_Sunrise = context.getString(R.string.filter_Sunrise);

		// A new array is built on each call, so changes a caller makes to it do not affect later
		// calls.
		filterTitles = new String[] { filter_Original, filter_Desert,
				filter_Thepast, filter_Saturation, filter_Contrast,
				filter_Autumn, filter_Polaroid, filter_Sunset, filter_Eventide,
				filter_Sunrise };

		return filterTitles;

	}

}
