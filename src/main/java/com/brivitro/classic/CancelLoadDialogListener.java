/*
 * When the dialog is cancelled, this cancels Radio116827's running track-info task, forgets the
 * task and its item, and removes dialog 3; with no task it does nothing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class CancelLoadDialogListener implements DialogInterface.OnCancelListener {
	CancelLoadDialogListener(Radio116827 activity) {
		radio = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask == null) return;
		radio.trackInfoTask.cancel(true);
        radio.trackInfoTask = null;
        radio.trackInfoItem = null; 
        radio.removeDialog(3);
	}

	private final Radio116827 radio;

}
