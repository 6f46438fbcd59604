/*
 * Button click handler that asks Main to confirm exiting; the clicked view is not used.
 */
package com.syvinia.artwonder;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

	final Main main;

	ActionClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		main.confirmExit();
	}
}
