/*
 * Click handler that switches Main to its background tab; the clicked view is not used.
 */
package com.syvinia.artwonder;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {

	final Main main;

	ApplyClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		main.showBackgroundTab();
	}
}
