/*
 * Clears showingTrackInfo whenever any button of the attached dialog is pressed; the which
 * argument is not read.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class LoadDialogClickListener implements DialogInterface.OnClickListener
{
	final Radio116814 radio;
	
	LoadDialogClickListener( Radio116814 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		radio.showingTrackInfo = false;
	}
}
