// Stand-in for the Sileria toolkit's horizontal list, which no registry serves: the framework's
// Gallery does the work of a horizontally scrolling AdapterView.
package com.sileria.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class HorzListView extends Gallery {

	public HorzListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
