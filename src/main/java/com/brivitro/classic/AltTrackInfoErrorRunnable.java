/*
 * Closes progress dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class AltTrackInfoErrorRunnable
	implements Runnable
{
	final Radio116826 radio;

	AltTrackInfoErrorRunnable(Radio116826 radio)
	{
		this.radio = radio;
	}

	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
