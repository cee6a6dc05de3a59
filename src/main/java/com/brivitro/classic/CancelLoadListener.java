/*
 * Cancelling the dialog stops Radio116826's pending track-info task, clears the task and item, and
 * removes dialog 3; a null task makes it a no-op.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
	CancelLoadListener(Radio116826 activity) {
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

	private final Radio116826 radio;

}
