package com.syvinia.artwonder;

import android.view.View;

/**
 * Click handler that calls Main.toggleItemList with false.
 */
class ToggleClickListener implements View.OnClickListener {

	final Main main;

	ToggleClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		main.toggleItemList(false);
	}
}
