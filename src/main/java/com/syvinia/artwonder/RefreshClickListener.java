package com.syvinia.artwonder;

import android.view.View;

/**
 * Click handler that forwards to Main.onRefreshClick.
 */
class RefreshClickListener implements View.OnClickListener {

	final Main main;

	RefreshClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		main.onRefreshClick();
	}
}
