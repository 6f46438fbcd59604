// Stand-in for the Sileria toolkit's row layout params: Gallery casts each child's params to
// Gallery.LayoutParams, so these extend them.
package com.sileria.android.view;

import android.widget.Gallery;

public class h extends Gallery.LayoutParams {

	public h(int width, int height) {
		super(width, height);
	}
}
