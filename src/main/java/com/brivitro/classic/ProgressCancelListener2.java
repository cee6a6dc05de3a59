/*
 * Cancelling the dialog it is attached to clears the flag marking the track-info dialog as
 * showing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class ProgressCancelListener2
	implements android.content.DialogInterface.OnCancelListener
{
	final Radio116825 radio;

	ProgressCancelListener2(Radio116825 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
