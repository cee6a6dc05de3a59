/*
 * Any button click on the dialog clears Radio116827's showingTrackInfo flag; the button value is
 * ignored.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener {
	ClearFlagClickListener(Radio116827 activity) {
		radio = activity;
	}
			
	@Override
	public void onClick(DialogInterface dialog, int button) {
		radio.showingTrackInfo = false;
	}
				
	private final Radio116827 radio;

}
