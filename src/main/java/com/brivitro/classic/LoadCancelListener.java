/*
 * When the attached dialog is cancelled, it interrupts the running load task, clears the pending
 * track-info item and the task, and removes dialog 3.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener
{
	final Radio116814 radio;
	
	LoadCancelListener( Radio116814 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel( DialogInterface dialog )
	{
		// With no load task present, cancelling the dialog does nothing.
		if ( radio.loadTask != null )
		{
			radio.loadTask.cancel( true );
			Radio116814.clearTrackInfoItem( radio );
			Radio116814.clearLoadTask( radio );
			radio.removeDialog( 3 );
		}
	}
}
