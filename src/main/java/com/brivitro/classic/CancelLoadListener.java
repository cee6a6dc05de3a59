package com.brivitro.classic;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
	CancelLoadListener(Radio116826 activity) {
		pRoot = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// With no track info task running, return before anything is cancelled or dialog 3 is
		// removed.
		if (pRoot.trackInfoTask == null) return;
		pRoot.trackInfoTask.cancel(true);
		pRoot.trackInfoTask = null;
		pRoot.trackInfoItem = null;
		pRoot.removeDialog(3);
	}

	private final Radio116826 pRoot;

}
