/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text, using the
 * activity as the toast's context.
 */
package com.brivitro.classic;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
	final Radio116814 radio;
	
	TrackInfoErrorRunnable( Radio116814 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog( 3 );
		Toast toast = Toast.makeText( radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG );
		toast.show();
	}
}
