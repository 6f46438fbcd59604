/*
 * Dialog button handler that has Main save the image; an exception from saving is only printed and
 * is not rethrown.
 */
package com.syvinia.artwonder;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {

	final Main main;

	ConfirmDialogListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			main.saveImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
