package com.syvinia.artwonder;

import android.view.View;

/**
 * Click handler for show_Button: Main.showShapeTab(false) loads the shapes on the first press and
 * toggles the shape list while it is current.
 */
class ToggleClickListener implements View.OnClickListener {

	final Main main;

	ToggleClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		main.showShapeTab(false);
	}
}
