/*
 * Row views cached in a list row's tag; title is null for rows without text.
 */
package com.syvinia.artwonder;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	public TextView title;
	public ImageView image;
}
