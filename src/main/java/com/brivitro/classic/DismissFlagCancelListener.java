/*
 * Cancelling the dialog clears Radio116827's showingTrackInfo flag, the same reset that
 * ClearFlagClickListener gives a button click.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
	DismissFlagCancelListener(Radio116827 activity) {
		radio = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
	
	private final Radio116827 radio;

}
