/*
 * Cancelling the dialog it is attached to clears the flag marking the track-info dialog as
 * showing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class AltProgressCancelListener
	implements android.content.DialogInterface.OnCancelListener
{
	final Radio116826 radio;

	AltProgressCancelListener(Radio116826 radio)
	{
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
