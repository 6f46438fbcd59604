/*
 * Click handler that switches Main to its effect tab; the clicked view is not used.
 */
package com.syvinia.artwonder;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

	final Main main;

	ResetClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		main.showEffectTab();
	}
}
