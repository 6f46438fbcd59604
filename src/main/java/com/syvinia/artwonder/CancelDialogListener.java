/*
 * Dialog button handler that cancels the dialog and then returns Main to its welcome screen.
 */
package com.syvinia.artwonder;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final Main main;

	CancelDialogListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		main.openWelcome();
	}

}
