package com.syvinia.artwonder;

import android.view.View;

/**
 * Click handler that forwards to Main.onSaveClick.
 */
class RefreshClickListener implements View.OnClickListener {

	final Main main;

	RefreshClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		main.onSaveClick();
	}
}
