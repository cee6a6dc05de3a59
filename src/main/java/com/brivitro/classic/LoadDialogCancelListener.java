/*
 * Clears showingTrackInfo when the attached dialog is cancelled, matching what
 * LoadDialogClickListener does on a button press.
 */
package com.brivitro.classic;

import android.content.DialogInterface;

final class LoadDialogCancelListener implements DialogInterface.OnCancelListener
{
	final Radio116814 radio;
	
	LoadDialogCancelListener( Radio116814 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public final void onCancel( DialogInterface dialog )
	{
		radio.showingTrackInfo = false;
	}
}
