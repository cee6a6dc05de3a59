package com.brivitro.classic;

import android.content.DialogInterface;

final class CancelLoadDialogListener implements DialogInterface.OnCancelListener {
	CancelLoadDialogListener(Radio116827 activity) {
		pRoot = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Returns early when there is no task; otherwise the task is cancelled, interrupting it if
		// running, before the state is cleared.
		if (pRoot.trackInfoTask == null) return;
		pRoot.trackInfoTask.cancel(true);
        pRoot.trackInfoTask = null;
        pRoot.trackInfoItem = null; 
        pRoot.removeDialog(3);
	}

	private final Radio116827 pRoot;

}
