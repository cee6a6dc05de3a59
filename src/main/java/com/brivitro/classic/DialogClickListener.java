/*
 * Any button press on the dialog it is attached to clears the flag marking the track-info dialog
 * as showing.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class DialogClickListener
	implements android.content.DialogInterface.OnClickListener
{
	final Radio116825 radio;

	DialogClickListener(Radio116825 radio)
	{
		this.radio = radio;
	}

	public final void onClick(DialogInterface dialog, int i)
	{
		radio.showingTrackInfo = false;
	}
}
